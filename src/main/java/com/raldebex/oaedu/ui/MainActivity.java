/*
 * Home screen that hosts four tab fragments declared in its layout and switches between them with
 * a bottom radio group, keeping one visible at a time. On creation it starts an asynchronous
 * profile request, choosing the manager or student endpoint from the stored user type, and writes
 * the returned name, avatar, company, job type and approval flag into preferences. The fragment
 * array and manager are filled in onCreate before setFragmentIndicator wires the listener that
 * reads them.
 */
package com.raldebex.oaedu.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.raldebex.oaedu.R;
import com.raldebex.oaedu.model.HttpUrl;
import com.raldebex.oaedu.model.UserInfo;
import com.raldebex.oaedu.utils.Global;
import com.raldebex.oaedu.utils.LogUtil;
import com.raldebex.oaedu.utils.PreferencesUtils;
import com.raldebex.oaedu.utils.ToastUtil;
import com.raldebex.oaedu.utils.XHttpClient;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
	private FragmentManager mFragmentManager;
	private FragmentTransaction mFragmentTransaction;
	/**
	 * Indexed 0 plan, 1 manage, 2 message, 3 individual; the radio listener relies on this order.
	 */
	private Fragment[] mMainFragments;

	private RadioGroup mMainRadioGroup;
	private RadioButton mRBPlan, mRBManage, mRBMessage, mRBIndividual;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Global.setApplicationContext(this);

		// The request is asynchronous, so starting it before the layout is set is harmless; its
		// callback only touches preferences and toasts.
		getUserInfo();
		setContentView(R.layout.activity_main);
		mMainFragments = new Fragment[4];
		mFragmentManager = getSupportFragmentManager();
		mMainFragments[0] = mFragmentManager.findFragmentById(R.id.activity_fragment_plan);
		mMainFragments[1] = mFragmentManager.findFragmentById(R.id.activity_fragment_manage);
		mMainFragments[2] = mFragmentManager.findFragmentById(R.id.activity_fragment_message);
		mMainFragments[3] = mFragmentManager.findFragmentById(R.id.activity_fragment_individual);
		// Hiding all four and then showing index 0 leaves the plan fragment as the only visible
		// one when the screen first appears.
		mFragmentTransaction = mFragmentManager.beginTransaction()
				.hide(mMainFragments[0]).hide(mMainFragments[1]).hide(mMainFragments[2]).hide(mMainFragments[3]);
		mFragmentTransaction.show(mMainFragments[0]).commit();
		setFragmentIndicator();
	}

	@Override
	protected void onResume() {
		super.onResume();

		UserInfo user = PreferencesUtils.getUserInfo(MainActivity.this);
		// Checked on each resume from the stored user info; the manage tab is hidden here and not
		// made visible again anywhere in this class.
		if (user.getUser_type() == UserInfo.USER_TYPE_PERSONAL) {
			mRBManage.setVisibility(View.GONE);
		}
	}

	/**
	 * 主界面Indicator
	 */
	private void setFragmentIndicator() {
		mMainRadioGroup = (RadioGroup) findViewById(R.id.activity_main_indicator_group);
		mRBPlan = (RadioButton) findViewById(R.id.activity_main_indicator_plan);
		mRBManage = (RadioButton) findViewById(R.id.activity_main_indicator_manage);
		mRBMessage = (RadioButton) findViewById(R.id.activity_main_indicator_message);
		mRBIndividual = (RadioButton) findViewById(R.id.activity_main_indicator_individual);

		mMainRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each tab change builds a new transaction that hides every fragment and then
				// shows the one for the checked button; for an unmatched id the transaction is
				// never committed, so the current fragment stays visible.
				mFragmentTransaction = mFragmentManager.beginTransaction()
						.hide(mMainFragments[0]).hide(mMainFragments[1]).hide(mMainFragments[2]).hide(mMainFragments[3]);
				switch (checkedId) {
					case R.id.activity_main_indicator_plan:
						mFragmentTransaction.show(mMainFragments[0]).commit();
						break;
					case R.id.activity_main_indicator_manage:
						mFragmentTransaction.show(mMainFragments[1]).commit();
						break;
					case R.id.activity_main_indicator_message:
						mFragmentTransaction.show(mMainFragments[2]).commit();
						break;
					case R.id.activity_main_indicator_individual:
						mFragmentTransaction.show(mMainFragments[3]).commit();
						break;
					default:
						break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}
	}

	private void getUserInfo() {
		UserInfo user = PreferencesUtils.getUserInfo(MainActivity.this);
		JSONObject params = new JSONObject();
		try {
			params.put("token", user.getUser_token());
			params.put("t", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url;
		// Any user type other than the manager type uses the student endpoint.
		if (user.getUser_type() == UserInfo.USER_TYPE_MANAGER) {
			url = HttpUrl.GET_MANAGER_INFO;
		} else {
			url = HttpUrl.GET_STUDENT_INFO;
		}
		LogUtil.i("http_server", url);
		XHttpClient.apiPost(url, params.toString(), new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			// A failed request shows nothing and leaves previously stored profile values
			// unchanged.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = new String(responseBody);
					LogUtil.i("http_server", result.toString());
					try {
						JSONObject jsonObject = new JSONObject(result);
						// optString turns any non-null value into text, so both "code":"1" and
						// "code":1 count as success.
						if (jsonObject.optString("code").equals("1")) {
							// getJSONObject throws if "user" is missing or not an object, which
							// lands in the JSONException branch and its toast; missing fields
							// below fall back to an empty string or 0.
							JSONObject data = jsonObject.getJSONObject("user");
							PreferencesUtils.putString(MainActivity.this, "user_real_name", data.optString("realName", ""));
							PreferencesUtils.putString(MainActivity.this, "avatar_uri", data.optString("avatarUrl", ""));
							PreferencesUtils.putInt(MainActivity.this, "company_id", data.optInt("companyid"));
							PreferencesUtils.putInt(MainActivity.this, "job_type", data.optInt("jobType"));
							PreferencesUtils.putInt(MainActivity.this, "aproval_able", data.optInt("aprovalAble"));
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
