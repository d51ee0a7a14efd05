/*
 * Lets a user publish an announcement from a title field, a summary field and a two-option type
 * group. Submitting checks that both texts are non-empty and then posts the token, title, type and
 * summary to SET_INFORMATION, with a progress dialog shown while the request runs. A reply code of
 * "1" shows a toast and closes the screen; any other code shows the server's msg and keeps the
 * form open.
 */
package com.raldebex.oaedu.ui.message;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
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

public class ReleaseInformationActivity extends BaseActivity implements View.OnClickListener{

	private EditText mTitle;
	private EditText mSummary;
	private RadioGroup mRadioGroupType;
	private TextView mSubmit;
	
	protected Dialog  progressDialogBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_infomation);
		initTitle();
		initView();
	}
	
	private void initTitle() {
		TextView titlebar_back = (TextView) findViewById(R.id.titlebar_back);
		titlebar_back.setVisibility(View.VISIBLE);
		titlebar_back.setOnClickListener(this);
		TextView titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("发布公告");
	}
	
	private void initView() {
		mTitle = (EditText)findViewById(R.id.release_infomation_title);
		mSummary = (EditText)findViewById(R.id.release_infomation_summary);
		mRadioGroupType = (RadioGroup)findViewById(R.id.release_infomation_type);
		// Preselecting the first option keeps a type checked from the start; setInformation sends
		// 1 for that button and 2 for any other.
		mRadioGroupType.check(R.id.release_infomation_type_1);
		mSubmit = (TextView)findViewById(R.id.release_infomation_submit);
		mSubmit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.release_infomation_submit:
			setInformation();
			break;
		default:
			break;
		}
	}
	
	private void setInformation() {
		String title = mTitle.getText().toString();
		String summary = mSummary.getText().toString();
		
		// Returns before any request is made if either field fails StringUtils.isEmpty2.
		if (StringUtils.isEmpty2(title) || StringUtils.isEmpty2(summary)) {
			ToastUtil.show("标题或概要不能为空");
			return;
		}
		
		UserInfo userInfo = PreferencesUtils.getUserInfo(this);
		JSONObject jobj = new JSONObject();
		// A JSONException is only printed, and the post still goes out with whatever fields were
		// added.
		try {
			jobj.put("token", userInfo.getUser_token());
			jobj.put("title", title);
			if (mRadioGroupType.getCheckedRadioButtonId() == R.id.release_infomation_type_1) {
				jobj.put("type", 1);
			}else {
				jobj.put("type", 2);
			}
			jobj.put("summary", summary);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		LogUtil.i("http_server", HttpUrl.SET_INFORMATION);
		
		XHttpClient.apiPost(HttpUrl.SET_INFORMATION, jobj.toString(), new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				super.onStart();
				// The dialog shown here is the one onFinish dismisses through the same field.
				progressDialogBar = ProgressDialogBar.createDialog(ReleaseInformationActivity.this);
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
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ToastUtil.show("连接出错");
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					String info = new String(responseBody);
					LogUtil.i("http_server",info.toString());
					System.out.println("================     "+info.toString());
						try {
							 JSONObject jObj = new JSONObject(info);
							// On success the activity finishes and returns to the previous screen;
							// otherwise the filled form stays so the user can submit again.
							if (jObj.optString("code").equals("1")) {
								ToastUtil.show("发布公告成功");
								ReleaseInformationActivity.this.finish();
							}else {
								ToastUtil.show(jObj.optString("msg"));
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
