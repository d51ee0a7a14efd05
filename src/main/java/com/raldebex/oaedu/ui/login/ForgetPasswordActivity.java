/*
 * First step of password recovery: it checks the typed email, asks the server to send a check
 * code, and on success opens the change screen. The login-way value it received is passed on
 * unchanged. One progress dialog is created in initView and shown and hidden around each request.
 * When the change screen reports success, this screen finishes too.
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
import com.raldebex.oaedu.ui.BaseActivity;
import com.raldebex.oaedu.utils.LogUtil;
import com.raldebex.oaedu.utils.StringUtils;
import com.raldebex.oaedu.utils.ToastUtil;
import com.raldebex.oaedu.utils.XHttpClient;
import com.raldebex.oaedu.widgets.ProgressDialogBar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText mEmail;
	private TextView mSend;
	protected Dialog progressDialogBar;
	/**
	 * Login-way value taken from the starting intent, defaulting to the manager constant when the
	 * extra is absent; forwarded as is to the next screen.
	 */
	private int mType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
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
		mSend = (TextView) findViewById(R.id.forget_pwd_send_code);
		mSend.setOnClickListener(this);
		progressDialogBar = ProgressDialogBar.createDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.forget_pwd_send_code:
			sendCode();
			break;
		default:
			break;
		}
	}

	private void sendCode() {
		final String name = mEmail.getText().toString();
		// Validation happens before any request, so an invalid address never reaches the server.
		if (!StringUtils.isEmail(name)) {
			ToastUtil.show("请输入正确的邮箱号");
			return;
		}

		JSONObject data = new JSONObject();
		try {
			data.put("client", "0");
			data.put("username", name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Unlike the reset screen, this logs the whole body, which holds only the fixed client
		// value and the email.
		LogUtil.i("http_server",
				HttpUrl.SEND_CHECK_CODE + " : "
						+ data.toString());
		XHttpClient.apiPost(
				HttpUrl.SEND_CHECK_CODE,
				data.toString(), new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						// Any exception from showing the dialog is swallowed, so the request goes
						// ahead without a visible dialog.
						try {
							if (!progressDialogBar.isShowing()
									&& !ForgetPasswordActivity.this
											.isFinishing())
								progressDialogBar.show();
						} catch (Exception e) {
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (progressDialogBar.isShowing()
								&& !ForgetPasswordActivity.this.isFinishing())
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
									ToastUtil.show("发送成功，请注意查收");
									Intent intent = new Intent(
											ForgetPasswordActivity.this,
											ForgetPasswordChangeActivity.class);
									intent.putExtra(IntentControl.INTENT_DATA_LOGIN_WAY, mType);
									// Started for a result so that onActivityResult can close this
									// screen once the password has been changed.
									startActivityForResult(intent, 101);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not request code 101; the change screen sets
		// INTENT_RESULT_DONE only after a successful reset.
		if (resultCode == IntentControl.INTENT_RESULT_DONE) {
			this.finish();
		}
	}
}
