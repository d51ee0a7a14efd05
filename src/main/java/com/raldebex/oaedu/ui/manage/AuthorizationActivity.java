/*
 * Shows whether the signed-in user holds two approval authorizations, as two check boxes, and
 * saves changes to them on the server. onCreate binds the views and calls getauthpost, which posts
 * the stored token and copies the returned "auth" flags into the boxes. The submit button calls
 * setAuthorization, which sends 1 or 0 for each box. When the server answers with code "1", it
 * calls getauthpost again so the boxes show what the server now holds. Both requests share
 * progressDialogBar, which is created in onStart and dismissed in onFinish.
 */
package com.raldebex.oaedu.ui.manage;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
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

public class AuthorizationActivity extends BaseActivity implements OnClickListener {

	/**
	 * Submit button; onClick sends its clicks to setAuthorization.
	 */
	private TextView mSubmit;
	
	/**
	 * getauthpost sets these from inTrainAproval and outTrainAproval, and setAuthorization reads
	 * them back into the same keys.
	 */
	private CheckBox mInTrainCheck;
	private CheckBox mOutTrainCheck;
	
	/**
	 * Each request's onStart replaces this with a new dialog, so the field always refers to the
	 * dialog of the latest request.
	 */
	protected Dialog progressDialogBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authorization);
		
		initTitle();

		mSubmit = (TextView) findViewById(R.id.authorization_submit);
		mSubmit.setOnClickListener(this);
		
		mInTrainCheck = (CheckBox) findViewById(R.id.authorization_intrain);
		mOutTrainCheck = (CheckBox) findViewById(R.id.authorization_outtrain);
		
		// Loads the stored flags at once, so the boxes start from server values rather than from
		// the layout's defaults.
		getauthpost();
	}
	
	private void initTitle() {
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		
		TextView title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("授权审批");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.authorization_submit:
			setAuthorization();
			break;
		case R.id.titlebar_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the token with t=0 to GET_AUTH_POST. For example, a reply of code "1" with auth
	 * {"inTrainAproval":1,"outTrainAproval":0} checks the first box and clears the second.
	 */
	private void getauthpost(){
		UserInfo userInfo = PreferencesUtils.getUserInfo(this);
    	JSONObject json = new JSONObject();
		try {
			json.put("token", userInfo.getUser_token());
			json.put("t", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = HttpUrl.GET_AUTH_POST;
		LogUtil.i("http_server", url);
		XHttpClient.apiPost(url, json.toString(), new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				super.onStart();
				progressDialogBar = ProgressDialogBar.createDialog(AuthorizationActivity.this);
		        if (!progressDialogBar.isShowing()) {
		        	progressDialogBar.show();
		        }
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// The dismiss is skipped when the activity is already finishing.
				if (progressDialogBar.isShowing() && !isFinishing()) {
					progressDialogBar.dismiss();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
				ToastUtil.show("连接出错");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
				try {
					// Decodes with the platform default charset; a null body throws here and is
					// caught by the outer catch below.
					String result = new String(binaryData);
					LogUtil.i("http_server", result.toString());
	
					try {
						JSONObject json = new JSONObject(result);
						
						String code = json.optString("code");
	
						// The code is compared as a string. optString gives "" when the key is
						// absent, so a missing code goes to the else branch and toasts the
						// server's msg.
						if (code.equals("1")) {
							JSONObject auth = json.getJSONObject("auth");
							// optInt gives 0 for a missing key, which clears the box. Any value
							// other than 0 or 1 matches neither test and leaves the box as it was.
							if(auth.optInt("inTrainAproval")==0){
								mInTrainCheck.setChecked(false);
							}
							if(auth.optInt("inTrainAproval")==1){
								mInTrainCheck.setChecked(true);
							}
							if(auth.optInt("outTrainAproval")==0){
								mOutTrainCheck.setChecked(false);
							}
							if(auth.optInt("outTrainAproval")==1){
								mOutTrainCheck.setChecked(true);
							}
							
						} else {
							ToastUtil.show(json.optString("msg"));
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
	
	/**
	 * Sends the token plus each flag, 1 when its box is checked and 0 otherwise, to SET_AUTH_POST.
	 */
	private void setAuthorization(){
		UserInfo userInfo = PreferencesUtils.getUserInfo(this);
    	JSONObject json = new JSONObject();
		try {
			json.put("token", userInfo.getUser_token());
			if(mInTrainCheck.isChecked()){
				json.put("inTrainAproval", 1);
			}else{
				json.put("inTrainAproval", 0);
			}
			if(mOutTrainCheck.isChecked()){
				json.put("outTrainAproval", 1);
			}else{
				json.put("outTrainAproval", 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = HttpUrl.SET_AUTH_POST;
		LogUtil.i("http_server", url);
		XHttpClient.apiPost(url, json.toString(), new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				super.onStart();
				progressDialogBar = ProgressDialogBar.createDialog(AuthorizationActivity.this);
		        if (!progressDialogBar.isShowing()) {
		        	progressDialogBar.show();
		        }
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				if (progressDialogBar.isShowing() && !isFinishing()) {
					progressDialogBar.dismiss();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
				ToastUtil.show("连接出错");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
				try {
					String result = new String(binaryData);
					LogUtil.i("http_server", result.toString());
	
					try {
						JSONObject json = new JSONObject(result);
						
						String code = json.optString("code");
	
						if (code.equals("1")) {
							ToastUtil.show("授权成功");
							// Reloads the flags so the boxes show the values the server stored
							// rather than the local edits.
							getauthpost();
						} else {
							ToastUtil.show(json.optString("msg"));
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
