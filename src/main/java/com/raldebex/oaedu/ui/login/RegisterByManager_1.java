/*
 * Runs the first registration step as two server calls. submit checks the email, the password
 * length and the confirmation locally, then posts a name check to the manager or personal check
 * URL. Only when that answer's code is "1" does next run. For a manager, next hands the entered
 * fields to RegisterByManager_2 and waits for its result. For a personal user it posts the full
 * registration and, on success, saves a logged-in UserInfo with the uid and token that come back.
 * One progress dialog is shown and dismissed around each request.
 */
package com.raldebex.oaedu.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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

/**
 * First registration step: account, password and phone. A manager goes on to
 * RegisterByManager_2; a personal user is registered here. Either way 101 is handed back once a
 * logged-in UserInfo is saved.
 */
public class RegisterByManager_1 extends BaseActivity implements View.OnClickListener {

	private EditText mAccount, mPwd, mPwdPre, mPhone, mVC;
	private int mLoginType = 0;
	protected Dialog progressDialogBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_user_info);
		// Without the extra this falls back to INTENT_DATA_LOGIN_BY_MANAGER; the value is later
		// tested against UserInfo.USER_TYPE_MANAGER to choose the manager path.
		mLoginType = getIntent().getIntExtra(IntentControl.INTENT_DATA_LOGIN_WAY,
				IntentControl.INTENT_DATA_LOGIN_BY_MANAGER);
		initTitle();
		initView();
	}

	private void initTitle() {
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("注册");
		TextView option = (TextView) findViewById(R.id.titlebar_option);
		option.setVisibility(View.VISIBLE);
		// Managers see 下一步 because they have a second screen; personal users see 完成 because they
		// are registered straight from this one.
		option.setText(mLoginType == UserInfo.USER_TYPE_MANAGER ? "下一步" : "完成");
		option.setOnClickListener(this);
	}

	private void initView() {
		mAccount = (EditText) findViewById(R.id.register_user_info_account);
		mPwd = (EditText) findViewById(R.id.register_user_info_password);
		mPwdPre = (EditText) findViewById(R.id.register_user_info_password_pre);
		mPhone = (EditText) findViewById(R.id.register_mobile_phone);
		mVC = (EditText) findViewById(R.id.register_user_info_verification_code);
		// The dialog is made once here and reused by every request this screen sends.
		progressDialogBar = ProgressDialogBar.createDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.titlebar_option:
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order and only the first failure is toasted: a valid email with a 5-character
	 * password shows 密码设置为6-18位 and never compares the confirmation. The password is not trimmed,
	 * so spaces count toward its 6-18 length, and the phone and code fields are not checked here.
	 */
	private void submit() {
		String name = mAccount.getText().toString().trim();
		String pwd = mPwd.getText().toString();
		if (!StringUtils.isEmail(name)) {
			ToastUtil.show("请输入正确的邮箱号");
		} else if (pwd.length() < 6 || pwd.length() > 18) {
			ToastUtil.show("密码设置为6-18位");
		} else if (!pwd.equals(mPwdPre.getText().toString())) {
			ToastUtil.show("两次输入的密码不一致");
		} else {
			JSONObject data = new JSONObject();
			try {
				// Only client and username go into the name check; the password, phone and code
				// are read again from the fields in next once the server accepts the name.
				data.put("client", "0");
				data.put("username", name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String url = mLoginType == UserInfo.USER_TYPE_MANAGER ? HttpUrl.CHECK_MANAGER_REGISTER
					: HttpUrl.CHECK_PERSONAL_REGISTER;
			post(url, data, false);
		}
	}

	/**
	 * Runs only after a successful name check and rereads all four fields, so text changed while
	 * the check was in flight is what gets sent.
	 */
	private void next() {
		String name = mAccount.getText().toString().trim();
		String pwd = mPwd.getText().toString();
		String phone = mPhone.getText().toString().trim();
		String vc = mVC.getText().toString().trim();
		if (mLoginType == UserInfo.USER_TYPE_MANAGER) {
			Intent intent = new Intent(this, RegisterByManager_2.class);
			intent.putExtra("login_name", name);
			intent.putExtra("login_pwd", pwd);
			intent.putExtra("user_phone", phone);
			intent.putExtra("v_code", vc);
			// Request code 0 is never examined; onActivityResult reacts only to the result code.
			startActivityForResult(intent, 0);
		} else {
			JSONObject data = new JSONObject();
			try {
				data.put("client", "0");
				data.put("username", name);
				data.put("password", pwd);
				data.put("cellPhone", phone);
				data.put("phoneVerify", vc);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// register=true makes the success handler save the login instead of calling next
			// again.
			post(HttpUrl.REGISTER_PERSONAL, data, true);
		}
	}

	/**
	 * Sends the name check, or with register the personal registration, and goes on when the
	 * answer's code is "1".
	 */
	private void post(String url, JSONObject data, final boolean register) {
		LogUtil.i("http_server", url);
		XHttpClient.apiPost(url, data.toString(), new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// Skipped while the activity is finishing, so no dialog is opened on a closing
				// screen.
				if (!progressDialogBar.isShowing() && !isFinishing()) {
					progressDialogBar.show();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (progressDialogBar.isShowing()) {
					progressDialogBar.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.show("连接出错");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// Any code other than "1", including a missing one that optString returns as
					// "", shows the server's msg.
					if (!obj.optString("code").equals("1")) {
						ToastUtil.show(obj.optString("msg"));
					} else if (!register) {
						next();
					} else {
						UserInfo user_info = new UserInfo();
						user_info.setIs_login(true);
						user_info.setAuth_state(false);
						// Name and password come from the fields, not from the answer; only uid
						// and token come from the server, each "" when absent.
						user_info.setUser_name(mAccount.getText().toString().trim());
						user_info.setUser_pwd(mPwd.getText().toString());
						user_info.setUser_type(UserInfo.USER_TYPE_PERSONAL);
						user_info.setUser_id(obj.optString("uid", ""));
						user_info.setUser_token(obj.optString("token", ""));
						// Saved before the result is set, so the caller that gets
						// INTENT_RESULT_DONE finds the login already stored.
						PreferencesUtils.saveUserInfo(RegisterByManager_1.this, user_info);
						ToastUtil.show("注册成功");
						setResult(IntentControl.INTENT_RESULT_DONE);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					ToastUtil.show("数据出错");
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the second step's success upward and closes, so both registration screens leave
		// together; any other result keeps this screen open for edits.
		if (resultCode == IntentControl.INTENT_RESULT_DONE) {
			setResult(IntentControl.INTENT_RESULT_DONE);
			finish();
		}
	}
}
