/*
 * Screen where a user enters one student number and submits it to the add-student endpoint. The
 * click handler checks the field, converts it to a long and wraps it in a one-element array;
 * addStudent turns that array into a JSON list next to the stored token, posts it, shows a
 * progress dialog during the request and closes the screen when the server reports success.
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

public class AddStudentActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created anew in each request's onStart and kept here so onFinish can dismiss that same
	 * dialog.
	 */
	protected Dialog progressDialogBar;

	private EditText mStudentID;
	private Button mSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_student);
		initTitle();
		initView();
	}

	private void initTitle() {
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("添加成员");
	}

	private void initView() {
		mStudentID = (EditText) findViewById(R.id.add_student_id);
		mSubmit = (Button) findViewById(R.id.add_student_submit);
		mSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titlebar_back:
				finish();
				break;
			case R.id.add_student_submit:
				String id = mStudentID.getText().toString();
				// Empty input stops here with a toast and sends nothing.
				if (StringUtils.isEmpty2(id)) {
					ToastUtil.show("请填写学号");
					break;
				}
				// For input "1001" this yields {1001}, which addStudent sends as "stuNums":[1001].
				long[] students = {Long.parseLong(id)};
				addStudent(students);
				break;
			default:
				break;
		}
	}

	private void addStudent(long[] students) {
		UserInfo user = PreferencesUtils.getUserInfo(AddStudentActivity.this);

		JSONObject params = new JSONObject();
		try {
			params.put("token", user.getUser_token());
			JSONArray studentsArray = new JSONArray();
			// Every number is appended in order, so the method can send several students in one
			// request even though the click handler passes one.
			for (long student : students) {
				studentsArray.put(student);
			}
			params.put("stuNums", studentsArray);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		LogUtil.i("http_server", HttpUrl.ADD_STUDENT);
		XHttpClient.apiPost(HttpUrl.ADD_STUDENT, params.toString(), new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				progressDialogBar = ProgressDialogBar.createDialog(AddStudentActivity.this);
				if (!progressDialogBar.isShowing()) {
					progressDialogBar.show();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish follows both success and failure, so the dialog is dismissed either
				// way.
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
					System.out.println("================     " + result.toString());
					try {
						JSONObject jsonObject = new JSONObject(result);
						// A code of "1", string or number via optString, means added; the screen
						// then closes with the back slide from BaseActivity. Any other code shows
						// the server's msg text and keeps the entered number.
						if (jsonObject.optString("code").equals("1")) {
							ToastUtil.show("已添加");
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
