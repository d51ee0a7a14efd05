/*
 * Shows the signed-in user's company profile. onCreate sets up the title bar, binds the view
 * fields and then calls getCompanyInfo. That method posts the stored token to one of two
 * endpoints, chosen by user type. The async handler shows a progress dialog while the request
 * runs. When the reply's "code" is "1", it fills the logo, name, profile text, owner and organizer
 * views from the JSON; for any other code it toasts the server's "msg". Manager replies nest the
 * data under "info" with a "logo" field, while other users' replies use "companyInfo" with
 * "logoUrl".
 */
package com.raldebex.oaedu.ui.individual;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldebex.oaedu.R;
import com.raldebex.oaedu.model.HttpUrl;
import com.raldebex.oaedu.model.UserInfo;
import com.raldebex.oaedu.ui.BaseActivity;
import com.raldebex.oaedu.utils.LogUtil;
import com.raldebex.oaedu.utils.PreferencesUtils;
import com.raldebex.oaedu.utils.ToastUtil;
import com.raldebex.oaedu.utils.XHttpClient;
import com.raldebex.oaedu.widgets.ProgressDialogBar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyInfoActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Set in each request's onStart and read in that request's onFinish, so both callbacks act on
	 * the dialog of the latest request.
	 */
	protected Dialog progressDialogBar;
	
	private ImageView mLogo;
	private TextView mName;
	private TextView mManager;
	private TextView mOwner;
	private TextView mInstructs;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_info);
		initTitle();
		initView();
		// Runs once per activity creation, after initView, because the response handler writes
		// straight into the bound view fields.
		getCompanyInfo();
		
	}

	private void initTitle() {
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("企业信息");
	}

	private void initView() {
		mLogo = (ImageView) findViewById(R.id.company_info_logo);
		mName = (TextView) findViewById(R.id.company_info_name);
		mOwner = (TextView) findViewById(R.id.company_info_owner);
		mManager = (TextView) findViewById(R.id.company_info_manager);
		mInstructs = (TextView) findViewById(R.id.company_info_instructs);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void getCompanyInfo(){
		
		UserInfo info = PreferencesUtils.getUserInfo(CompanyInfoActivity.this);

		JSONObject data = new JSONObject();
		try {
			data.put("token", info.getUser_token());
			// "t" is sent as the constant 0 on every request from this screen.
			data.put("t", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url;
		// Managers get GET_COMPANY_INFO and every other user type gets the student endpoint.
		// onSuccess repeats this same type test to pick the JSON key, so the two checks must stay
		// in step.
		if(info.getUser_type() == UserInfo.USER_TYPE_MANAGER){
			url = HttpUrl.GET_COMPANY_INFO;
		}else {
			url = HttpUrl.GET_STUDENT_COMPANY_INFO;
		}
		

		// request body carries the user token, so only the url is logged
		LogUtil.i("http_server",url);
		XHttpClient.apiPost(url,
				data.toString(), new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						// A new dialog is built for every request rather than reused.
						progressDialogBar = ProgressDialogBar.createDialog(CompanyInfoActivity.this);
						if (!progressDialogBar.isShowing()) {
							progressDialogBar.show();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Dismissal is skipped once the activity is finishing.
						if (progressDialogBar.isShowing()&&!isFinishing()) {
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
								// optString yields "" when "code" is missing, so a reply without
								// it takes the else branch and toasts "msg".
								if (obj.optString("code").equals("1")) {
									UserInfo userInfo = PreferencesUtils.getUserInfo(CompanyInfoActivity.this);
									// The user type is read again from preferences instead of
									// being captured in getCompanyInfo. The branch matches the URL
									// that was used only while the stored type stays unchanged.
									if(userInfo.getUser_type() == UserInfo.USER_TYPE_MANAGER){
										JSONObject info = obj.optJSONObject("info");
										ImageLoader.getInstance().displayImage(info.optString("logo"), mLogo);
										 mName.setText(info.optString("companyName"));
										 mInstructs.setText(info.optString("profiles"));
										 JSONObject owner = info.optJSONObject("owner");
										 // "owner" and "organizer" are optional. When one is
										 // absent, its TextView keeps whatever text the layout
										 // gave it.
										 if(owner != null){
											 mOwner.setText(owner.optString("username"));
										 }
										 JSONObject organizer = info.optJSONObject("organizer");
										 if(organizer != null){
											 mManager.setText(organizer.optString("username"));
										 }
									}else {
										JSONObject info = obj.optJSONObject("companyInfo");
										ImageLoader.getInstance().displayImage(info.optString("logoUrl"), mLogo);
										 mName.setText(info.optString("companyName"));
										 mInstructs.setText(info.optString("profiles"));
										 JSONObject owner = info.optJSONObject("owner");
										 if(owner != null){
											 mOwner.setText(owner.optString("username"));
										 }
										 JSONObject organizer = info.optJSONObject("organizer");
										 if(organizer != null){
											 mManager.setText(organizer.optString("username"));
										 }
									}
								} else {
									// The server message is shown as-is; a missing "msg" produces
									// an empty toast text.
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
