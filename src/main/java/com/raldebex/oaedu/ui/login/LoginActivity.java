/*
 * Shows a login screen whose title and logo follow a login-way extra from the launching intent. It
 * checks that the user name is a non-empty e-mail address and the password is non-empty, then
 * posts both as JSON to one of two login URLs. When the reply's "code" is "1", it builds a
 * UserInfo from the entered credentials and the returned ids and token, saves it through
 * PreferencesUtils, and finishes with INTENT_RESULT_DONE. Registration is started for a result, so
 * a finished registration also closes this screen with the same result.
 */
package com.raldebex.oaedu.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.raldebex.oaedu.R;
import com.raldebex.oaedu.model.HttpUrl;
import com.raldebex.oaedu.model.IntentControl;
import com.raldebex.oaedu.model.UserInfo;
import com.raldebex.oaedu.ui.BaseActivity;
import com.raldebex.oaedu.utils.LogUtil;
import com.raldebex.oaedu.utils.PreferencesUtils;
import com.raldebex.oaedu.utils.StringUtils;
import com.raldebex.oaedu.utils.ToastUtil;
import com.raldebex.oaedu.utils.XHttpClient;
import com.raldebex.oaedu.widgets.ProgressDialogBar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private TextView mForgetPwd;
	private TextView mLogin;
	private TextView mRegister;

	private EditText mUserName;
	private EditText mPassword;

	/**
	 * Login way taken from the intent extra; it selects the title, logo and URL, and whether "uid"
	 * or "cid" becomes the user id.
	 */
	private int mLoginType = 0;

	private ImageView mLogo;
	protected Dialog progressDialogBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initTitle();
		// Read before initView, which picks the title and logo from it; a missing extra means
		// manager login.
		mLoginType = getIntent().getIntExtra(IntentControl.INTENT_DATA_LOGIN_WAY,
				IntentControl.INTENT_DATA_LOGIN_BY_MANAGER);
		initView();
	}

	private void initTitle() {
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("登录");
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.login_title);
		mLogo = (ImageView) findViewById(R.id.login_logo);
		// Two separate checks, so a value matching neither leaves the layout's own title and image
		// in place.
		if (mLoginType == IntentControl.INTENT_DATA_LOGIN_BY_MANAGER) {
			title.setText("企业管理员");
			mLogo.setImageResource(R.drawable.login_manager);
		}
		if (mLoginType == IntentControl.INTENT_DATA_LOGIN_BY_USER) {
			title.setText("个人用户");
			mLogo.setImageResource(R.drawable.login_user);
		}

		mUserName = (EditText) findViewById(R.id.login_name);
		mPassword = (EditText) findViewById(R.id.login_pwd);

		mForgetPwd = (TextView) findViewById(R.id.login_forget_pwd);
		mForgetPwd.setOnClickListener(this);
		mLogin = (TextView) findViewById(R.id.login_login);
		mRegister = (TextView) findViewById(R.id.login_register);
		mLogin.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		
		// Created once and reused by the start and finish callbacks of every login request.
		progressDialogBar = ProgressDialogBar.createDialog(LoginActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.login_login:
			login();
			break;
		case R.id.login_register:
			register();
			break;
		case R.id.login_forget_pwd:
			Intent it = new Intent(this, ForgetPasswordActivity.class);
			it.putExtra(IntentControl.INTENT_DATA_LOGIN_WAY, this.mLoginType);
			startActivity(it);
			break;
		default:
			break;
		}

	}

	private void login() {
		String name = mUserName.getText().toString();
		String pwd = mPassword.getText().toString();
		// Emptiness is checked first, so an empty name gets this message rather than the e-mail
		// format message.
		if (StringUtils.isEmpty2(name) || StringUtils.isEmpty2(pwd)) {
			ToastUtil.show("用户名或密码不能为空");
			return;
		}

		if (!StringUtils.isEmail(name)) {
			ToastUtil.show("用户名格式错误，请输入正确的邮箱号");
			return;
		}

		JSONObject data = new JSONObject();
		try {
			data.put("client", "0");
			data.put("username", name);
			data.put("password", pwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = "";
		// Compared against UserInfo.USER_TYPE_PERSONAL; any other value, including the manager
		// way, posts to the manager URL.
		if (mLoginType == UserInfo.USER_TYPE_PERSONAL) {
			url = HttpUrl.PERSONAL_LOGIN;
		} else {
			url = HttpUrl.MANAGER_LOGIN;
		}
		
		LogUtil.i("http_server", url);
		
		// 提交数据
		XHttpClient.apiPost(url, data.toString(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();

						// 开启进度条
						try {
							if (!progressDialogBar.isShowing()
									&& !isFinishing()) {
								progressDialogBar.show();
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();

						// 关闭进度条
						if (progressDialogBar.isShowing()) {
							progressDialogBar.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtil.show("连接出错");
					}

					@Override
					public void onSuccess(int statusCode, Header[] header,
							byte[] responseBody) {
						// The outer catch handles failures outside JSON parsing, such as a null
						// body passed to the String constructor.
						try {
							String data = new String(responseBody);
							LogUtil.i("http_server", data.toString());
							System.out.println("================     " + data.toString());
							try {
								JSONObject obj = new JSONObject(data);
								// optString returns "" when "code" is missing, so such a reply
								// takes the else branch and shows "msg", which is empty if absent.
								if (obj.optString("code").equals("1")) {
									UserInfo user_info = new UserInfo();
									user_info.setIs_login(true);
									user_info.setAuth_state(false);
									// name and pwd are the values captured from login(), so the
									// entered credentials are what gets saved, not server values.
									user_info.setUser_name(name);
									user_info.setUser_pwd(pwd);
									user_info.setUser_type(mLoginType);
									// Personal logins take the id from "uid" and every other way
									// takes it from "cid"; a missing key gives "".
									if (mLoginType == UserInfo.USER_TYPE_PERSONAL) {
										user_info.setUser_id(obj.optString("uid",
												""));
									} else {
										user_info.setUser_id(obj.optString("cid",
												""));
									}
									user_info.setUser_token(obj.optString(
											"token", ""));
									// optInt gives 0 when the key is missing or not numeric.
									user_info.setCompany_id(obj.optInt("companyid", 0));
									user_info.setJob_type(obj.optInt("jobType", 0));
									PreferencesUtils.saveUserInfo(
											LoginActivity.this, user_info);
									// LoginWelcomeActivity reacts to this result by opening
									// MainActivity.
									setResult(IntentControl.INTENT_RESULT_DONE);
									finish();
								} else {
									ToastUtil.show(obj.optString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtil.show("数据出错");
							}

						} catch (Exception e) {
							ToastUtil.show("数据出错");
						}
					}
				});
	}

	private void register() {
		// RegisterByManager_1 is started for either login way, and the way is forwarded as an
		// extra.
		Intent it = new Intent(this, RegisterByManager_1.class);
		it.putExtra(IntentControl.INTENT_DATA_LOGIN_WAY, this.mLoginType);
		startActivityForResult(it, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so any child returning INTENT_RESULT_DONE closes this
		// screen and passes the result up.
		if (resultCode == IntentControl.INTENT_RESULT_DONE) {
			setResult(IntentControl.INTENT_RESULT_DONE);
			finish();
		}
	}

}
