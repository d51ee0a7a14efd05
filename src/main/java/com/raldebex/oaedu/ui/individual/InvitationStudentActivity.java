/*
 * Invites one member by email. Clicking submit checks the address with StringUtils.isEmail, wraps
 * it in a one-element array and hands it to individualStudent. That method posts the stored token
 * together with an "emails" JSON array. A progress dialog is created for each request and
 * dismissed when it finishes. A reply whose code is "1" toasts and closes the screen; any other
 * code toasts the server's "msg".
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitationStudentActivity extends BaseActivity implements View.OnClickListener {
	private EditText mEmail;
	private Button mSubmit;

	/**
	 * Replaced in each request's onStart, so onFinish dismisses the dialog created for the current
	 * request.
	 */
	protected Dialog progressDialogBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_individual_student);
		initTitle();
		initView();
	}

	private void initTitle() {
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("邀请成员");
	}

	private void initView() {
		mEmail = (EditText) findViewById(R.id.individual_student_email);
		mSubmit = (Button) findViewById(R.id.individual_student_submit);
		mSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.individual_student_submit:
			String email = mEmail.getText().toString();
			if(!StringUtils.isEmail(email)){
				ToastUtil.show("请输入正确的邮箱号");
				// An invalid address leaves onClick here, so no request is sent.
				return;
			}
			String[] emails = new String[]{email};
			individualStudent(emails);
			break;
		default:
			break;
		}
	}

	private void individualStudent(String[] emails) {
		UserInfo info = PreferencesUtils.getUserInfo(InvitationStudentActivity.this);
		JSONObject data = new JSONObject();
		try {
			data.put("token", info.getUser_token());
			JSONArray ems = new JSONArray();
			// The JSON array keeps the same order as the input array.
			for(String str :emails){
				ems.put(str);
			}
			data.put("emails", ems); 
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// request body carries the user token, so only the url is logged
		LogUtil.i("http_server", HttpUrl.INDIVIDUAL_STUDENT);
		XHttpClient.apiPost(HttpUrl.INDIVIDUAL_STUDENT,
				data.toString(), new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						progressDialogBar = ProgressDialogBar
								.createDialog(InvitationStudentActivity.this);
						if (!progressDialogBar.isShowing()) {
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
							String data = new String(responseBody);
							LogUtil.i("http_server", data.toString());
							System.out.println("================     "+data.toString());
							try {
								JSONObject obj = new JSONObject(data);
								// optString returns "" for a missing code, which falls through to
								// the server-message toast.
								if (obj.optString("code").equals("1")) {
									ToastUtil.show("已邀请");
									// Only a successful invitation closes the screen; on failure
									// the typed email stays for another try.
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

}
