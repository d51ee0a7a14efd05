/*
 * Intent keys and request and result codes for activities. The login-way values copy UserInfo's
 * mutable role codes at class initialization, so they are not compile-time constants.
 */
package com.raldebex.oaedu.model;

public class IntentControl {

	public static final String INTENT_DATA_LOGIN_WAY = "login_way"; // 登录方式的 Intent 键名

	public static final int INTENT_DATA_LOGIN_BY_MANAGER = UserInfo.USER_TYPE_MANAGER; // 从启动页传至登录页面的登录界面形式：管理员登录

	public static final int INTENT_DATA_LOGIN_BY_USER = UserInfo.USER_TYPE_PERSONAL; // 从启动页传至登录页面的登录界面形式：个人登录

	public static final int INTENT_ACTION_PICK = 1001; // 私有,启动文件管理器
	public static final int INTENT_IMAGE_CAPTURE = 1002; // 私有,启动拍照
	public static final int INTENT_RESULT_DONE = 101; // 定制onActivityResult 返回码

}
