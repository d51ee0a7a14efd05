/*
 * Shows and edits the signed-in user's profile, loading it from the server on creation and sending
 * back only the fields the user changed. getUserInfo posts the stored token to a manager or
 * student endpoint, copies the returned user object into mUserData and calls refresh to fill the
 * views. save compares each view against mUserData, stops at the first field that fails its check,
 * and posts the changed fields. After a successful save it reloads the profile, so mUserData again
 * matches the server and becomes the baseline for the next comparison.
 */
package com.raldebex.oaedu.ui.individual;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.raldebex.oaedu.widgets.DateTimePickerDialog;
import com.raldebex.oaedu.widgets.ProgressDialogBar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 *
 */
@SuppressLint("NewApi")
public class PersonalDataActivity extends BaseActivity implements View.OnClickListener {

	private TextView mAccount, mBirthday, mEducation, mStudentId, mCellPhone;
	private EditText mRealName, mDepartment, mJob, mHometown, mWorkPlace,
			mWechatid, mIntroduction;
	/**
	 * Profile as last loaded from the server; save compares the views against it to find changed
	 * fields, and only getUserInfo's success path writes to it.
	 */
	private UserData mUserData;
	private LinearLayout mStudentIdLayout;
	/**
	 * Created once in initView and shared by the load and save requests; either request's onFinish
	 * dismisses it.
	 */
	protected Dialog progressDialogBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_data);
		mUserData = new UserData();
		// The views and the progress dialog must exist before getUserInfo, because its handlers
		// show the dialog and refresh writes into the views.
		initTitle();
		initView();
		getUserInfo();
	}

	private void initTitle() {
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("个人资料");
		TextView save = (TextView) findViewById(R.id.titlebar_option);
		save.setText("保存");
		save.setVisibility(View.VISIBLE);
		save.setOnClickListener(this);
	}

	private void initView() {
		mBirthday = (TextView) findViewById(R.id.personal_data_birthday);
		mBirthday.setOnClickListener(this);
		mEducation = (TextView) findViewById(R.id.personal_data_education);
		mEducation.setOnClickListener(this);
		mAccount = (TextView) findViewById(R.id.personal_data_accout);
		mRealName = (EditText) findViewById(R.id.personal_data_real_name);
		mStudentId = (TextView) findViewById(R.id.personal_data_student_id);
		mDepartment = (EditText) findViewById(R.id.personal_data_department);
		mJob = (EditText) findViewById(R.id.personal_data_job);
		mHometown = (EditText) findViewById(R.id.personal_data_hometown);
		mWorkPlace = (EditText) findViewById(R.id.personal_data_workPlace);
		mWechatid = (EditText) findViewById(R.id.personal_data_wechatid);
		mIntroduction = (EditText) findViewById(R.id.personal_data_introduction);
		mCellPhone = (TextView) findViewById(R.id.personal_data_cellphone);
		mStudentIdLayout = (LinearLayout) findViewById(R.id.personal_data_student_id_layout);
		progressDialogBar = ProgressDialogBar
				.createDialog(PersonalDataActivity.this);

	}

	private void refresh() {
		// The account name and user type come from preferences; every other value comes from
		// mUserData.
		UserInfo info = PreferencesUtils.getUserInfo(this);
		mAccount.setText(info.getUser_name());
		// Only personal users get the student-number row; for other types it keeps its layout
		// default.
		if (info.getUser_type() == UserInfo.USER_TYPE_PERSONAL) {
			mStudentIdLayout.setVisibility(View.VISIBLE);
			mStudentId.setText(mUserData.studentID);
		}
		// Leaves the phone view unchanged when the value is missing or is the literal text "null".
		if (mUserData.cellPhone != null && !mUserData.cellPhone.equals("null"))
			mCellPhone.setText(mUserData.cellPhone);
		mRealName.setText(mUserData.realName);
		mDepartment.setText(mUserData.department);
		mJob.setText(mUserData.job);
		mHometown.setText(mUserData.hometown);
		mWorkPlace.setText(mUserData.workPlace);
		mWechatid.setText(mUserData.wechatid);
		mIntroduction.setText(mUserData.introduction);
		// The birthday is held in the server's form and converted by DateUtils.convert for
		// display; save converts the shown text back with DateUtils.convert2longString.
		mBirthday.setText(DateUtils.convert(mUserData.birthday));
		mEducation.setText(mUserData.degree);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.titlebar_option:
			save();
			break;
		case R.id.personal_data_birthday:
			DateTimePickerDialog datePicker = new DateTimePickerDialog(
					mBirthday);
			datePicker.show(getFragmentManager(), "");
			break;
		case R.id.personal_data_education:
			showDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Offers a fixed list of degree labels; the chosen label is written into mEducation, and save
	 * compares that text with the stored degree.
	 */
	private void showDialog() {
		new AlertDialog.Builder(this)
				.setTitle("请选择")
				.setItems(new String[] { "专科", "本科", "硕士", "博士" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The index matches the position in the array above: 0 is the
								// first label, 3 the last.
								switch (which) {
								case 0:
									mEducation.setText("专科");
									break;
								case 1:
									mEducation.setText("本科");
									break;
								case 2:
									mEducation.setText("硕士");
									break;
								case 3:
									mEducation.setText("博士");
									break;
								default:
									break;
								}
							}
						}).setNegativeButton("取消", null).show();
	}

	/*
	 * 获取用户信息
	 */
	private void getUserInfo() {
		// Request body carries the stored token; a failure to build the JSON is only printed, and
		// the request is still sent.
		UserInfo info = PreferencesUtils.getUserInfo(this);
		JSONObject data = new JSONObject();
		try {
			data.put("token", info.getUser_token());
			data.put("t", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url;
		// Manager accounts use the manager endpoint; every other user type uses the student
		// endpoint.
		if (info.getUser_type() == UserInfo.USER_TYPE_MANAGER)
			url = HttpUrl.GET_MANAGER_INFO;
		else
			url = HttpUrl.GET_STUDENT_INFO;
		LogUtil.i("http_server", url);
		XHttpClient.apiPost(url, data.toString(), new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				// Checking isShowing keeps a dialog that is already visible from being shown
				// again.
				if (!progressDialogBar.isShowing()) {
					progressDialogBar.show();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Dismissal is skipped while the activity is finishing.
				if (progressDialogBar.isShowing() && !isFinishing()) {
					progressDialogBar.dismiss();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				ToastUtil.show("连接错误");
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String data = new String(arg2);
					LogUtil.i("http_server", data.toString());
					System.out.println("=====  " + data.toString());

					try {
						JSONObject obj = new JSONObject(data);
						// Only code "1" counts as success; any other code shows the server's msg
						// and leaves mUserData and the views unchanged.
						if (obj.optString("code").equals("1")) {
							JSONObject user = obj.getJSONObject("user");
							mUserData.realName = user
									.optString("realName", "");
							mUserData.studentID = user.optString("stuNum");
							mUserData.department = user.optString("department",
									"");
							mUserData.job = user.optString("job", "");
							mUserData.birthday = user
									.optString("birthday", "");
							mUserData.hometown = user.optString("hometown", "");
							mUserData.workPlace = user.optString("workPlace",
									"");
							mUserData.wechatid = user.optString("wechatid", "");
							mUserData.degree = user.optString("degree", "");
							mUserData.introduction = user.optString(
									"introduction", "");
							mUserData.cellPhone = user.optString("cellPhone");
							// Runs only after all fields are copied, so the views are filled from
							// one complete response.
							refresh();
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

	/*
	 * 保存
	 */
	private void save() {
		// Starts with every field null and receives only fields whose text differs from mUserData;
		// unchanged fields stay null and are left out of the request.
		UserData userData = new UserData();

		// realName
		String realName = mRealName.getText().toString().trim();
		// Before the first successful load the stored fields are null, and equals(null) is false,
		// so every field counts as changed.
		if (!realName.equals(mUserData.realName)) {
			// The trimmed name must be at least 2 characters: "A" is rejected with a toast and
			// nothing is sent.
			if (realName.length() < 2) {
				ToastUtil.show("请填写真实姓名");
				return;
			}
			userData.realName = realName;
		}
		// department
		String department = mDepartment.getText().toString().trim();
		if (!department.equals(mUserData.department)) {
			if (StringUtils.isEmpty2(department)) {
				ToastUtil.show("部门不能为空");
				return;
			} else {
				userData.department = department;
			}
		}

		// job
		String job = mJob.getText().toString().trim();
		if (!job.equals(mUserData.job)) {
			if (job.length() < 2) {
				ToastUtil.show("职务名应大于两位");
				return;
			} else {
				userData.job = job;
			}
		}
		// birthday
		String birthday = DateUtils
				.convert2longString(mBirthday.getText().toString()) + "";
		// The picker's text is converted to a number and then to a string so it can be compared
		// with the string birthday from the server; Long.parseLong later turns it back into a
		// number for the request.
		if (!birthday.equals(mUserData.birthday)) {
			if (StringUtils.isEmpty2(birthday)) {
				ToastUtil.show("生日不能为空");
				return;
			} else {
				userData.birthday = birthday;
			}
		}
		// hometown
		String hometown = mHometown.getText().toString().trim();
		// Hometown and work place have no check, so any changed value is taken as is.
		if (!hometown.equals(mUserData.hometown)) {
			userData.hometown = hometown;
		}
		// workPlace
		String workPlace = mWorkPlace.getText().toString().trim();
		if (!workPlace.equals(mUserData.workPlace)) {
			userData.workPlace = workPlace;
		}
		// wechatid
		String wechatid = mWechatid.getText().toString().trim();
		if (!wechatid.equals(mUserData.wechatid)) {
			// A changed WeChat id of 3 characters is rejected, while one of 4 is accepted.
			if (wechatid.length() < 4) {
				ToastUtil.show("微信号必须大于4位");
				return;
			} else {
				userData.wechatid = wechatid;
			}
		}
		// degree
		String degree = mEducation.getText().toString();
		if (!degree.equals(mUserData.degree)) {
			if (StringUtils.isEmpty2(degree)) {
				ToastUtil.show("学历不能为空");
				return;
			} else {
				userData.degree = degree;
			}
		}
		// introduction
		String introduction = mIntroduction.getText().toString();
		if (!introduction.equals(mUserData.introduction)) {
			if (StringUtils.isEmpty2(introduction)) {
				ToastUtil.show("简介不能为空");
				return;
			} else {
				userData.introduction = introduction;
			}
		}

		UserInfo info = PreferencesUtils.getUserInfo(this);
		JSONObject data = new JSONObject();
		try {
			data.put("token", info.getUser_token());
			// Fields that are null or empty according to StringUtils.isEmpty2 are omitted, so the
			// request carries the token plus only the changed, non-empty fields.
			if (!StringUtils.isEmpty2(userData.realName)) {
				data.put("realName", userData.realName);
			}
			if (!StringUtils.isEmpty2(userData.department)) {
				data.put("department", userData.department);
			}
			if (!StringUtils.isEmpty2(userData.job)) {
				data.put("job", userData.job);
			}
			if (!StringUtils.isEmpty2(userData.birthday)) {
				data.put("birthday", Long.parseLong(userData.birthday));
			}
			if (!StringUtils.isEmpty2(userData.hometown)) {
				data.put("hometown", userData.hometown);
			}
			if (!StringUtils.isEmpty2(userData.workPlace)) {
				data.put("workPlace", userData.workPlace);
			}
			if (!StringUtils.isEmpty2(userData.wechatid)) {
				data.put("wechatid", userData.wechatid);
			}
			if (!StringUtils.isEmpty2(userData.degree)) {
				data.put("degree", userData.degree);
			}
			if (!StringUtils.isEmpty2(userData.introduction)) {
				data.put("introduction", userData.introduction);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url;
		if (info.getUser_type() == UserInfo.USER_TYPE_MANAGER)
			url = HttpUrl.SET_MANAGER_INFO;
		else
			url = HttpUrl.SET_STUDENT_INFO;
		LogUtil.i("http_server", url);
		// The save handler does not open the progress dialog; its onFinish only dismisses a dialog
		// that is already showing.
		XHttpClient.apiPost(url, data.toString(), new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (progressDialogBar.isShowing() && !isFinishing()) {
					progressDialogBar.dismiss();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				ToastUtil.show("连接出错");
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String data = new String(arg2);
					LogUtil.i("http_server", data.toString());
					try {
						JSONObject obj = new JSONObject(data);
						if (obj.optString("code").equals("1")) {
							ToastUtil.show("保存成功");
							// Reloading refreshes mUserData, so the saved values stop counting as
							// changes on the next save.
							getUserInfo();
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

	/**
	 * A plain holder used both for the loaded profile and for the set of changed fields in save.
	 */
	class UserData {

		public String realName;
		public String studentID;
		public String department;
		public String job;
		public String birthday;
		public String hometown;
		public String workPlace;
		public String wechatid;
		public String degree;
		public String introduction;
		public String cellPhone;

		public UserData() {
		}
	}
}
