/*
 * Holds one user's session state (login flag, credentials, token, role, permission, company and
 * job level) as a plain bean with one getter and setter per field. The two role codes are static
 * but not final, and IntentControl copies them when it loads.
 */
package com.raldebex.oaedu.model;

public class UserInfo {

	/**
	 * Not final: once IntentControl has loaded, changing these through the static setters leaves
	 * its copies at the old values.
	 */
	public static int USER_TYPE_PERSONAL = 0;
	public static int USER_TYPE_MANAGER = 1;

	private boolean is_login;
	private String user_name;
	private String user_pwd;
	private String user_id; // 用户id
	private String user_token;

	private int user_type; // 类别。0--普通员工； 1--管理员
	private boolean auth_state;// 权限。true--有权；false--无权
	private int company_id; // 企业id
	private int job_type; // 职务级别

	/**
	 * Leaves every field at its Java default (false, 0 or null), so user_type reads as 0, the
	 * personal code while USER_TYPE_PERSONAL keeps its initial value.
	 */
	public UserInfo() {
	}

	/**
	 * Copies each argument straight into its field with no checks; order matters because
	 * user_name, user_pwd, user_id and user_token are all Strings and swap silently.
	 */
	public UserInfo(boolean is_login, String user_name, String user_pwd,
			String user_id, String user_token, int user_type,
			boolean auth_state, int company_id, int job_type) {
		super();
		this.is_login = is_login;
		this.user_name = user_name;
		this.user_pwd = user_pwd;
		this.user_id = user_id;
		this.user_token = user_token;
		this.user_type = user_type;
		this.auth_state = auth_state;
		this.company_id = company_id;
		this.job_type = job_type;
	}

	public boolean isIs_login() {
		return is_login;
	}

	public void setIs_login(boolean is_login) {
		this.is_login = is_login;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_pwd() {
		return user_pwd;
	}

	public void setUser_pwd(String user_pwd) {
		this.user_pwd = user_pwd;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_token() {
		return user_token;
	}

	public void setUser_token(String user_token) {
		this.user_token = user_token;
	}

	public int getUser_type() {
		return user_type;
	}

	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}

	public boolean isAuth_state() {
		return auth_state;
	}

	public void setAuth_state(boolean auth_state) {
		this.auth_state = auth_state;
	}

	public int getCompany_id() {
		return company_id;
	}

	public void setCompany_id(int company_id) {
		this.company_id = company_id;
	}

	public int getJob_type() {
		return job_type;
	}

	public void setJob_type(int job_type) {
		this.job_type = job_type;
	}

	public static int getUSER_TYPE_PERSONAL() {
		return USER_TYPE_PERSONAL;
	}

	/**
	 * Changes the shared role code for every user at once; values already copied elsewhere keep
	 * the old code.
	 */
	public static void setUSER_TYPE_PERSONAL(int uSER_TYPE_PERSONAL) {
		USER_TYPE_PERSONAL = uSER_TYPE_PERSONAL;
	}

	public static int getUSER_TYPE_MANAGER() {
		return USER_TYPE_MANAGER;
	}

	public static void setUSER_TYPE_MANAGER(int uSER_TYPE_MANAGER) {
		USER_TYPE_MANAGER = uSER_TYPE_MANAGER;
	}

}
