/*
 * Screen that changes the signed-in user's password. changePassword reads the three fields and
 * rejects the input locally if any is empty, the new password is outside 6 to 18 characters, or
 * the two new entries differ; only then does it post the old and new passwords with the stored
 * token. The endpoint depends on the stored user type, a progress dialog covers the request, and a
 * success code closes the screen.
 */
package com.raldebex.oaedu.ui.individual;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.raldebex.oaedu.R;
import com.raldebex.oaedu.model.HttpUrl;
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

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Replaced by a new dialog in each request's onStart so onFinish dismisses the one just shown.
	 */
	protected Dialog progressDialogBar;

	private EditText mOldPwd, mNewPwd, mNewPwdPre;
	private Button mSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		initTitle();
		initView();
	}

	private void initTitle() {
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("修改密码");
	}

	private void initView() {
		mOldPwd = (EditText) findViewById(R.id.change_password_old);
		mNewPwd = (EditText) findViewById(R.id.change_password_new);
		mNewPwdPre = (EditText) findViewById(R.id.change_password_new_pre);
		mSubmit = (Button) findViewById(R.id.change_password_submit);
		mSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titlebar_back:
				finish();
				break;
			case R.id.change_password_submit:
				changePassword();
				break;
			default:
				break;
		}
	}

	private void changePassword() {
		String old_pwd = mOldPwd.getText().toString();
		String new_pwd = mNewPwd.getText().toString();
		String new_pwd_pre = mNewPwdPre.getText().toString();

		// Checks run in this order and each returns at the first failure, so one tap produces at
		// most one validation toast.
		if (StringUtils.isEmpty2(old_pwd) || StringUtils.isEmpty2(new_pwd) ||
				StringUtils.isEmpty2(new_pwd_pre)) {
			ToastUtil.show("请输入完整信息");
			return;
		}

		// Bounds are inclusive: "abc12" (5 characters) is rejected, "abc123" (6) and an
		// 18-character value pass, 19 fails. Only the new password is measured; the confirmation
		// must equal it anyway.
		if (new_pwd.length() < 6 || new_pwd.length() > 18) {
			ToastUtil.show("密码设置为6-18位");
			return;
		}

		if (!new_pwd.equals(new_pwd_pre)) {
			ToastUtil.show("两次输入的新密码不一样");
			return;
		}

		UserInfo user = PreferencesUtils.getUserInfo(ChangePasswordActivity.this);

		JSONObject params = new JSONObject();
		try {
			params.put("token", user.getUser_token());
			// The current password goes under "password" and the new one under "newPassword"; the
			// confirmation is not sent.
			params.put("password", old_pwd);
			params.put("newPassword", new_pwd);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String url;
		// Managers post to the manager endpoint; any other user type uses the student one.
		if (user.getUser_type() == UserInfo.USER_TYPE_MANAGER) {
			url = HttpUrl.SET_MANAGER_INFO;
		} else {
			url = HttpUrl.SET_STUDENT_INFO;
		}
		LogUtil.i("http_server", url);
		XHttpClient.apiPost(url, params.toString(), new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				progressDialogBar = ProgressDialogBar.createDialog(ChangePasswordActivity.this);
				if (!progressDialogBar.isShowing()) {
					progressDialogBar.show();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after either success or failure, so the dialog is dismissed whichever way
				// the request ends.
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
					String result = new String(responseBody);
					LogUtil.i("http_server", result.toString());
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Only a code reading "1" counts as success and closes the screen;
						// otherwise the server's msg is shown and the fields keep their text for
						// another try.
						if (jsonObject.optString("code").equals("1")) {
							ToastUtil.show("修改密码成功");
							finish();
						} else {
							ToastUtil.show(jsonObject.optString("msg"));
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
