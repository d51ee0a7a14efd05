/*
 * Builds every server endpoint address the client calls as a public String constant, each made by
 * appending a fixed path to one base host. The base host is read once from the oaedu.host system
 * property when the class is initialized, so the property must be set before any constant here is
 * first touched; changing it later has no effect. Because that base is not a compile-time
 * constant, these fields are not inlined into callers and are all evaluated during class
 * initialization. UPLOAD_HOST is separate and stays null when its property is absent.
 */
package com.raldebex.oaedu.model;

//请求接口链接
public class HttpUrl {

	// 主机路由：系统属性 oaedu.host 可把全部接口指向另一台服务器
	private static final String URL = System.getProperty("oaedu.host",
			"https://oa.training-portal.example");
	// 七牛上传主机：系统属性 oaedu.upload.host（如 127.0.0.1:8080）；未设置时用七牛自己的上传主机
	public static final String UPLOAD_HOST = System.getProperty("oaedu.upload.host");

	// 登录注册页
	// 公共的登录注册接口
	public static final String MANAGER_LOGIN = URL
			+ "/index/applogin/companyloginpost";
	// 登出
	public static final String MANAGER_LOGOUT = URL
			+ "/index/applogout/companylogout";
	/**
	 * Pairs with MANAGER_LOGOUT; unlike most paths below, the login, logout and register paths
	 * carry no /client/0 suffix.
	 */
	public static final String PERSONAL_LOGOUT = URL
			+ "/index/applogout/userlogout";
	public static final String PERSONAL_LOGIN = URL
			+ "/index/applogin/userloginpost";
	/**
	 * Registration posts for the two account kinds; the CHECK_ constants below are separate
	 * checkPersonUsername and checkCompanyUsername endpoints, one per kind.
	 */
	public static final String REGISTER_MANAGER = URL
			+ "/index/applogin/companyregisterpost";
	public static final String REGISTER_PERSONAL = URL
			+ "/index/applogin/userregisterpost";
	public static final String CHECK_PERSONAL_REGISTER = URL
			+ "/index/applogin/checkPersonUsernamePost";
	public static final String CHECK_MANAGER_REGISTER = URL
			+ "/index/applogin/checkCompanyUsernamePost";

	// 忘记密码处
	public static final String SEND_CHECK_CODE = URL
			+ "/forgotpassword/sendcheckcodepost/client/0";
	// 管理员找回密码
	public static final String COMPANY_RESET_PASSWORD = URL
			+ "/forgotpassword/companyresetpasswordpost/client/0";
	// 学生找回密码
	public static final String USER_RESET_PASSWORD = URL
			+ "/forgotpassword/userresetpasswordpost/client/0";

	// get upload image info
	public static final String GET_UPLOAD_IMAGE_URI = URL
			+ "/index/login/privateurl";
	// 取服务器时间戳
	public static final String GET_SERVER_TIME_STAMPPOST = URL
			+ "/index/index/getservertimestamppost";
	// 获取七牛上传凭证
	public static final String GET_QINIU_UPTOKEN = URL
			+ "/index/index/uptokenpost";
	// 默认下载文件地址
	public static final String DEFAULT_DOWNLOAD_TRAIN_SYS = URL
			+ "/index/index/tempDown/type/培训制度";
	/**
	 * The three template-download addresses differ only in the final segment appended after
	 * /type/.
	 */
	public static final String DEFAULT_DOWNLOAD_TRAIN_AGREE = URL
			+ "/index/index/tempDown/type/培训协议";
	public static final String DEFAULT_DOWNLOAD_TRAIN_CREDIT = URL
			+ "/index/index/tempDown/type/员工培训学分管理制度";


	// 校园公告
	// 校园系统公告接口
	public static final String GET_LIST_INFORMATION = URL
			+ "/oa/companyinformation/listinformationpost/client/0";
	/**
	 * Announcement calls come in two families: companyinformation paths (list, get and set) and
	 * userinformation paths (list and get, with no set).
	 */
	public static final String COMPANY_GET_INFORMATION = URL
			+ "/oa/companyinformation/getinformationpost/client/0";
	public static final String SET_INFORMATION = URL
			+ "/oa/companyinformation/setinformationpost/client/0";
	public static final String STUDENT_GET_LIST_INFORMATION = URL
			+ "/oa/userinformation/listinformationpost/client/0";
	public static final String STUDENT_GET_INFORMATION = URL
			+ "/oa/userinformation/getinformationpost/client/0";

	// 公司基础信息
	public static final String GET_MANAGER_INFO = URL
			+ "/oa/companyuser/getuserinfopost/client/0";
	public static final String SET_MANAGER_INFO = URL
			+ "/oa/companyuser/setuserinfopost/client/0";
	public static final String GET_COMPANY_INFO = URL
			+ "/oa/companyinfo/infopost/client/0";

	// 制度
	public static final String GET_SYS_POST = URL
			+ "/oa/companysystem/getSysPost/client/0";
	/**
	 * Same getSysPost action as GET_SYS_POST, reached under usersystem instead of companysystem.
	 */
	public static final String STUDENT_GET_SYS_POST = URL
			+ "/oa/usersystem/getSysPost/client/0";

	// 学员信息
	public static final String ADD_STUDENT = URL
			+ "/oa/companystudent/addbystunumpost/client/0";
	public static final String GET_STUDENT_LIST = URL
			+ "/oa/companystudent/liststudentpost/client/0";
	public static final String INDIVIDUAL_STUDENT = URL
			+ "/oa/companystudent/addbyemailpost/client/0";
	/**
	 * The student profile paths sit under /oa/user/, not under companystudent like the add and
	 * list calls above.
	 */
	public static final String GET_STUDENT_INFO = URL
			+ "/oa/user/getuserinfopost/client/0";
	public static final String GET_STUDENT_COMPANY_INFO = URL
			+ "/oa/user/companyinfopost/client/0";
	public static final String SET_STUDENT_INFO = URL
			+ "/oa/user/setuserinfopost/client/0";

	// 审批记录
	public static final String SET_AUTH_POST = URL
			+ "/oa/companyaprovalauth/setauthpost/client/0";// 给审核人员分配审批
	public static final String GET_AUTH_POST = URL
			+ "/oa/companyaprovalauth/getauthpost/client/0"; // 请求审查权限

	public static final String GET_ALL_PERSONAL_PLAN_LIST = URL
			+ "/oa/companyouttrain/listallpost/client/0";// 获取全部个人培训申请列表
	/**
	 * Resolves to exactly the same path as MANAGER_AUTHORIZATION further down, so both names post
	 * to one endpoint.
	 */
	public static final String COMPANY_PLAN_AUTHORIZATION = URL
			+ "/oa/companyaproval/authaprovalouttrainpost/client/0";// 管理员授权其他管理员审批个人培训申请
	public static final String APPROVAL_PERSONAL_PLAN = URL
			+ "/oa/companyaproval/aprovalouttrainpost/client/0";// 其他获得授权的管理员选择审批或驳回个人培训申请

	/**
	 * Internal plans go under companyintrain and personal ones under companyouttrain, while
	 * approval calls for both kinds go under companyaproval.
	 */
	public static final String MANAGER_ADD_COMPANY_PLAN = URL
			+ "/oa/companyintrain/setintrainpost/client/0";// 管理员填写生成内部培训计划
	public static final String MANAGER_ADD_PERSONAL_PLAN = URL
			+ "/oa/companyouttrain/setouttrainpost/client/0";// 管理员填写生成个人培训申请
	public static final String MANAGER_GET_COMPANY_PLAN_LIST = URL
			+ "/oa/companyintrain/listallpost/client/0";// 获取内部培训计划列表
	public static final String MANAGER_GET_PERSONAL_PLAN_LIST = URL
			+ "/oa/companyouttrain/listmypost/client/0";// 获取某个管理员的个人培训申请列表
	public static final String MANAGER_EXECUTABLE_MANAGE_PLAN = URL
			+ "/oa/companyintrain/excuteintrainpost/client/0";// 管理员为已经授权的内部培训填写反馈信息
	public static final String MANAGER_EXECUTABLE_PERSONAL_PLAN = URL
			+ "/oa/companyouttrain/excuteouttrainpost/client/0";// 获取可执行的个人培训申请记录
	/**
	 * Identical string to COMPANY_PLAN_AUTHORIZATION.
	 */
	public static final String MANAGER_AUTHORIZATION = URL
			+ "/oa/companyaproval/authaprovalouttrainpost/client/0";// 管理员授权其他管理员审批个人培训申请
	public static final String APPROVAL_COMPANY_PLAN = URL
			+ "/oa/companyaproval/aprovalintrainpost/client/0";// 其他获得授权的管理员选择审批或驳回公司培训申请
	public static final String MANAGER_VIEW_CREDIT = URL
			+ "/oa/companycredit/listcreditpost/client/0";// 查看学分
	public static final String MANAGER_VIEW_EXECUTABLE_STUDENTS = URL
			+ "/oa/companyintrain/liststudentpost/client/0";// 查看评论信息中的学员信息

	// 员工
	public static final String STUDENT_GET_PERSONAL_PLAN_LIST = URL
			+ "/oa/userouttrain/listouttrainpost/client/0";
	/**
	 * Student plan calls use userouttrain and userintrain paths, mirroring the companyouttrain and
	 * companyintrain ones behind the MANAGER_ constants.
	 */
	public static final String STUDENT_ADD_PERSONAL_PLAN = URL
			+ "/oa/userouttrain/setouttrainpost/client/0";
	public static final String STUDENT_GET_COMPANY_PLAN_LIST = URL
			+ "/oa/userintrain/listintrainpost/client/0";
	public static final String STUDENT_VIEW_CREDIT = URL
			+ "/oa/usercredit/listcreditpost/client/0";
	public static final String STUDENT_EXECUTABLE_PERSONAL_PLAN = URL
			+ "/oa/userouttrain/excuteouttrainpost/client/0";
	public static final String STUDENT_VIEW_EXECUTABLE_STUDENTS = URL
			+ "/oa/userintrain/liststudentpost/client/0";// 查看评论信息中的学员信息

	/**
	 * Feedback for internal plans goes to companyintrain; the outtrain counterpart is
	 * OUTTRAIN_EXCUTE_RESULT_POST at the end of the class.
	 */
	public static final String EXCUTE_RESULT_POST = URL
			+ "/oa/companyintrain/excuteResultPost/client/0";// 反馈评论

	// 意见反馈
	public static final String ADD_OPINION = URL + "/oa/opinion/addopinionpost";

	/**
	 * Mirrors EXCUTE_RESULT_POST under companyouttrain; the opinion address just above is one of
	 * the few without the /client/0 suffix.
	 */
	public static final String OUTTRAIN_EXCUTE_RESULT_POST = URL
			+ "/oa/companyouttrain/excuteResultPost/client/0";// 个人培训
																// 反馈评论

}
