/*
 * Second step of password recovery: it gathers the email, the new password typed twice and the
 * emailed check code, and validates them locally. It then posts them to one of two reset
 * endpoints, chosen by the login-way value passed in from the first step. On success it sets
 * INTENT_RESULT_DONE and finishes, which makes the calling screen finish as well. One progress
 * dialog, created in initView, covers the request.
 */
package com.raldebex.oaedu.ui.login;

import android.app.Dialog;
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
import com.raldebex.oaedu.utils.StringUtils;
import com.raldebex.oaedu.utils.ToastUtil;
import com.raldebex.oaedu.utils.XHttpClient;
import com.raldebex.oaedu.widgets.ProgressDialogBar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordChangeActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText mEmail, mPwd, mPwdPre, mCode;
	private TextView mSubmit;
	protected Dialog progressDialogBar;
	/**
	 * Login-way value from the intent, defaulting to the manager constant; it decides which reset
	 * endpoint is called.
	 */
	private int mType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password_change);
		initTitle();
		mType = getIntent().getIntExtra(IntentControl.INTENT_DATA_LOGIN_WAY,
				IntentControl.INTENT_DATA_LOGIN_BY_MANAGER);
		initView();
	}

	// 初始化标题栏
	private void initTitle() {
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("忘记密码");
	}

	private void initView() {
		mEmail = (EditText) findViewById(R.id.forget_pwd_email);
		mPwd = (EditText) findViewById(R.id.change_password_new);
		mPwdPre = (EditText) findViewById(R.id.change_password_new_pre);
		mCode = (EditText) findViewById(R.id.forget_pwd_code);
		mSubmit = (TextView) findViewById(R.id.forget_pwd_submit);
		mSubmit.setOnClickListener(this);
		progressDialogBar = ProgressDialogBar.createDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.forget_pwd_submit:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		final String name = mEmail.getText().toString();
		final String pwd = mPwd.getText().toString();
		final String pwd_pre = mPwdPre.getText().toString();
		final String v_code = mCode.getText().toString();

		// Checks run in order and the first failure shows its message and stops: email format,
		// then a length of 6 to 18 inclusive (5 or 19 characters fail, 18 passes), then equality
		// of the two entries. The check code is sent as typed, with no local check.
		if (!StringUtils.isEmail(name)) {
			ToastUtil.show("请输入正确的邮箱号");
			return;
		} else if (pwd.length() < 6 || pwd.length() > 18) {
			ToastUtil.show("密码设置为6-18位");
			return;
		} else if (!pwd.equals(pwd_pre)) {
			ToastUtil.show("两次输入的密码不一致");
			return;
		}

		JSONObject data = new JSONObject();
		try {
			data.put("client", "0");
			data.put("username", name);
			data.put("password", pwd);
			data.put("checkCode", v_code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = "";
		// Only the personal user type goes to the user reset endpoint; every other value,
		// including the manager default, goes to the company endpoint.
		if (mType == UserInfo.USER_TYPE_PERSONAL)
			url = HttpUrl.USER_RESET_PASSWORD;
		else
			url = HttpUrl.COMPANY_RESET_PASSWORD;
		// the request body carries the new password, so only the URL is logged
		LogUtil.i("http_server", url);
		XHttpClient.apiPost(url, data.toString(), new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				// A failure while showing the dialog is ignored, and the request still proceeds.
				try {
					if (!progressDialogBar.isShowing()
							&& !ForgetPasswordChangeActivity.this.isFinishing())
						progressDialogBar.show();
				} catch (Exception e) {
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (progressDialogBar.isShowing())
					progressDialogBar.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ToastUtil.show("连接出错");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					String data = new String(responseBody);
					LogUtil.i("http_server", data.toString());
					System.out
							.println("================     " + data.toString());
					try {
						JSONObject obj = new JSONObject(data);
						if (obj.optString("code").equals("1")) {
							ToastUtil.show("修改密码成功");
							// The result is set before finish so that ForgetPasswordActivity
							// receives INTENT_RESULT_DONE and closes too.
							setResult(IntentControl.INTENT_RESULT_DONE);
							finish();
						} else {
							// The server's own message is shown for any other code, for example a
							// wrong or expired check code, and the screen stays open so the user
							// can retry.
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
}
