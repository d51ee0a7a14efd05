/*
 * Shows the full text of one notice. onCreate takes the "informationid" extra and closes the
 * screen with a toast if it is empty; otherwise it builds the title bar and views and sends one
 * request. getInformationDetails posts the token and the numeric id as JSON to one of two
 * endpoints, chosen by user type. The response handler shows a progress dialog while the request
 * runs, then fills the time, title, summary and type views when the server returns code "1", or
 * shows the server's message.
 */
package com.raldebex.oaedu.ui.message;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.raldebex.oaedu.R;
import com.raldebex.oaedu.model.HttpUrl;
import com.raldebex.oaedu.model.UserInfo;
import com.raldebex.oaedu.ui.BaseActivity;
import com.raldebex.oaedu.utils.DateUtils;
import com.raldebex.oaedu.utils.LogUtil;
import com.raldebex.oaedu.utils.PreferencesUtils;
import com.raldebex.oaedu.utils.StringUtils;
import com.raldebex.oaedu.utils.ToastUtil;
import com.raldebex.oaedu.utils.XHttpClient;
import com.raldebex.oaedu.widgets.ProgressDialogBar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationDetalisActivity extends BaseActivity 
	implements View.OnClickListener{
	
	private TextView mTitle;
	private TextView mSummary;
	private TextView mTime;
	private TextView mType;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The id is read before setContentView, so an empty id ends the activity before any layout
		// is set or request sent, and initView and getInformationDetails never run.
		mInformationid = getIntent().getStringExtra("informationid");
		if(StringUtils.isEmpty2(mInformationid)){
			ToastUtil.show("数据出错");
			finish();
			return;
		}
		setContentView(R.layout.activity_infomation_details);
		initTitle();
		initView();
		getInformationDetails();
	}
	private void initTitle(){
		TextView backView=(TextView)findViewById(R.id.titlebar_back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);
		TextView titleView=(TextView)findViewById(R.id.titlebar_title);
		titleView.setText("公告详情");
	}
	
	private void initView(){
		mTime = (TextView) findViewById(R.id.information_details_time);
		mTitle = (TextView) findViewById(R.id.information_details_title);
		mSummary = (TextView) findViewById(R.id.information_details_summary);
		mType = (TextView) findViewById(R.id.information_details_type);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:{
			finish();
			break;
		}
		}
		
	}
	/**
	 * Shared by onStart and onFinish of the request handler; onStart creates a new dialog each
	 * time, and onFinish dismisses that one.
	 */
	protected Dialog progressDialogBar;
	/**
	 * Starts as "" and is replaced in onCreate before getInformationDetails reads it.
	 */
	private String mInformationid = "";
	private void getInformationDetails() {
		UserInfo user = PreferencesUtils.getUserInfo(this);
		JSONObject json = new JSONObject();
		try {
			json.put("token", user.getUser_token());
			// The id is sent as a JSON number, so the extra must be a decimal integer string, e.g.
			// "42" is sent as 42.
			json.put("informationid", Integer.parseInt(mInformationid));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = null;
		// Personal users go to the student endpoint; any other user type goes to the company
		// endpoint.
		if(user.getUser_type()==UserInfo.USER_TYPE_PERSONAL){
			url = HttpUrl.STUDENT_GET_INFORMATION;
		}else{
			url = HttpUrl.COMPANY_GET_INFORMATION;
		}
		LogUtil.i("http_server", url);
		XHttpClient.apiPost(url, json.toString(), new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				super.onStart();
				progressDialogBar = ProgressDialogBar.createDialog(InformationDetalisActivity.this);
				if (!progressDialogBar.isShowing()) {
					progressDialogBar.show();
				}
				
			}
			@Override
			public void onFinish() {
				super.onFinish();
				// The dismiss is skipped while the activity is finishing.
				if (progressDialogBar.isShowing()&&!isFinishing()) {
					progressDialogBar.dismiss();
				}	
			}
			@Override	
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,	Throwable arg3) {
				ToastUtil.show("连接出错");
			}
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					// The response bytes are decoded with the platform's default charset.
					String str = new String(arg2);
					LogUtil.i("http_server",  str.toString());
					System.out.println("================     "+ str.toString());
					try {
						JSONObject jobj = new JSONObject(str);
						// optString gives "" when "code" is missing, so a reply without a code
						// takes the else branch and toasts its "msg".
						if (jobj.optString("code").equals("1")) {
							JSONObject information = jobj.getJSONObject("information");
							mTime.setText(DateUtils.convert(information.optString("createtime")));
							mTitle.setText(information.optString("title"));
							mSummary.setText(information.optString("summary"));
							// optInt gives 0 when "type" is missing or not a number, so only an
							// explicit 1 shows the course label and every other value shows the
							// company label.
							if(information.optInt("type")==1){
								mType.setText("课程通知");
							}else{
								mType.setText("企业通知");
							}
						}else {
							ToastUtil.show(jobj.optString("msg"));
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
