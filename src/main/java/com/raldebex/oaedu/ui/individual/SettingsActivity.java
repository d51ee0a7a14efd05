/*
 * Settings screen with links to feedback and about pages and a logout action. Logout posts the
 * stored token to the endpoint for the user's type. On success it deletes three cached files,
 * clears saved preferences and finishes with result 1002. When there is no token or the user type
 * has no logout endpoint, it skips the request and finishes with the same result, so the caller
 * cannot tell these cases apart.
 */
package com.raldebex.oaedu.ui.individual;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.raldebex.oaedu.utils.file.FileManager;
import com.raldebex.oaedu.widgets.ProgressDialogBar;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 * 
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

	private Button mLoginOut;
	/**
	 * Stays null until a logout request starts; it is created in that request's onStart.
	 */
	protected Dialog progressDialogBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		initTitle();
		initView();
	}

	private void initTitle() {
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("设置");
	}

	private void initView() {
		mLoginOut = (Button) findViewById(R.id.settings_login_out);
		mLoginOut.setOnClickListener(this);
		findViewById(R.id.settings_feedback).setOnClickListener(this);
		findViewById(R.id.settings_aboutus).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.settings_feedback:
			startActivity(new Intent(this, FeedBackActivity.class));
			break;
		case R.id.settings_aboutus:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		case R.id.settings_login_out:
			logout();
			break;
		default:
			break;
		}
	}

	/*
	 * 退出登录
	 */
	private void logout() {
		UserInfo user = PreferencesUtils.getUserInfo(this);
		// 没有令牌时直接返回登录
		if (StringUtils.isEmpty2(user.getUser_token())) {
			ToastUtil.show("用户数据丢失，请返回登录");
			setResult(1002);
			finish();
		} else {
			JSONObject data = new JSONObject();
			try {
				data.put("client", "0");
				data.put("token", user.getUser_token());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String url = "";
			// Only the personal and manager types map to a logout endpoint; any other type leaves
			// url empty.
			if (user.getUser_type() == UserInfo.USER_TYPE_PERSONAL) {
				url = HttpUrl.PERSONAL_LOGOUT;
			}
			if (user.getUser_type() == UserInfo.USER_TYPE_MANAGER) {
				url = HttpUrl.MANAGER_LOGOUT;
			}
			// An empty url ends the screen the same way as a missing token, without any request.
			if (url.equals("")) {
				ToastUtil.show("用户数据丢失，请返回登录");
				setResult(1002);
				finish();
			} else {
				LogUtil.i("http_server", url);
				XHttpClient.apiPost(url, data.toString(),
						new AsyncHttpResponseHandler() {

							@Override
							public void onStart() {
								super.onStart();
								// A new dialog is built each time a request starts, and onFinish
								// dismisses that same instance.
								progressDialogBar = ProgressDialogBar
										.createDialog(SettingsActivity.this);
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
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {
								ToastUtil.show("连接出错");
							}

							@Override
							public void onSuccess(int arg0, Header[] arg1,
									byte[] arg2) {
								try {

									String data = new String(arg2);
									LogUtil.i("http_server", data.toString());
									System.out.println("================     "
											+ data.toString());
									try {
										JSONObject obj = new JSONObject(data);
										// Local data is removed only when the server returns code
										// "1"; on any other code or a failure the user stays
										// logged in on the device.
										if (obj.optString("code").equals("1")) {
											// Each of the three files under
											// FileManager.getSaveImagePath() is deleted only if it
											// exists, so missing files are skipped without error.
											File file1 = new File(FileManager
													.getSaveImagePath()
													+ "download1.doc");
											if (file1.exists()) {
												file1.delete();
											}
											File file2 = new File(FileManager
													.getSaveImagePath()
													+ "download2.doc");
											if (file2.exists()) {
												file2.delete();
											}
											
											File file3 = new File(FileManager
													.getSaveImagePath()
													+ "download3.doc");
											if (file3.exists()) {
												file3.delete();
											}
											// Preferences are cleared before finishing, so the
											// token and user type are gone by the time the caller
											// handles result 1002.
											PreferencesUtils
													.clearString(SettingsActivity.this);
											ToastUtil.show("退出登录成功");
											setResult(1002);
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
	}
}
