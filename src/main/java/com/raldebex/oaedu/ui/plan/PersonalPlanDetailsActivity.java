/*
 * Shows one personal training plan whose fields arrive as string Intent extras, and lets the user
 * either confirm when and where it will run or report it finished. onCreate binds the views and
 * then requests the server timestamp. Only a successful reply stores mTimestamp and calls
 * refreshView, so the screen is filled after that round trip, and the completion check uses server
 * time rather than device time. The plan status picks which date, address and buttons appear. All
 * three POST requests share the progressDialogBar field, and a reply with code "1" to either
 * submit request closes the screen.
 */
package com.raldebex.oaedu.ui.plan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.raldebex.oaedu.R;
import com.raldebex.oaedu.model.DataListControl;
import com.raldebex.oaedu.model.HttpUrl;
import com.raldebex.oaedu.model.PlanStatus;
import com.raldebex.oaedu.model.UserInfo;
import com.raldebex.oaedu.ui.BaseActivity;
import com.raldebex.oaedu.utils.DateUtils;
import com.raldebex.oaedu.utils.LogUtil;
import com.raldebex.oaedu.utils.PreferencesUtils;
import com.raldebex.oaedu.utils.StringUtils;
import com.raldebex.oaedu.utils.ToastUtil;
import com.raldebex.oaedu.utils.XHttpClient;
import com.raldebex.oaedu.widgets.DateTimePickerDialog3;
import com.raldebex.oaedu.widgets.ProgressDialogBar;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/** 个人计划详情页
 */
@SuppressLint("NewApi")
public class PersonalPlanDetailsActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView mCreateTime;
	private TextView mUpdateTime;

	private TextView mContent;
	private TextView mDateDesc;
	private TextView mDate;
	private TextView mAddress;

	private TextView mTraffic;
	private TextView mTrain;
	private TextView mLive;
	private TextView mTotal;

	private TextView mStatus;
	
	private Button mExecutable;
	private Button mComplete;

	/**
	 * Stays -1 until refreshView parses a non-empty outtrainid extra. submit leaves the id out
	 * while it is -1, but excuteResultPost sends it regardless.
	 */
	private long mOuttrainid = -1;
	/**
	 * Server timestamp string, set only by a successful getservertimestamppost reply and read by
	 * refreshView's completion check.
	 */
	private String mTimestamp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_plan_details);
		initTitle();
		initView();
		// refreshView is not called here; it runs from the timestamp reply. If that request fails
		// or returns another code, the text views keep their layout contents.
		getservertimestamppost();
	}
	
	private void initTitle() {
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("个人计划详情");
	}
	
	private void initView() {
		mCreateTime = (TextView) findViewById(R.id.company_plan_details_createtime);
		mUpdateTime = (TextView) findViewById(R.id.company_plan_details_updatetime);
		
		mContent = (TextView) findViewById(R.id.company_plan_details_content);
		mDateDesc = (TextView) findViewById(R.id.company_plan_details_desc);
		mDate = (TextView) findViewById(R.id.company_plan_details_date);
		
		mAddress = (TextView) findViewById(R.id.company_plan_details_address);

		mTraffic = (TextView) findViewById(R.id.company_plan_details_fee_traffic);
		mTrain = (TextView) findViewById(R.id.company_plan_details_fee_train);
		mLive = (TextView) findViewById(R.id.company_plan_details_fee_live);
		mTotal = (TextView) findViewById(R.id.company_plan_details_fee_total);

		mStatus = (TextView) findViewById(R.id.company_plan_details_status);
		
		mExecutable = (Button) findViewById(R.id.company_plan_details_executable);
		mExecutable.setOnClickListener(this);
		mComplete = (Button) findViewById(R.id.company_plan_details_complete);
		mComplete.setOnClickListener(this);
	}
	
	private void refreshView() {
		// Every extra is read as a string. When outtrainid is empty by StringUtils.isEmpty2,
		// nothing on the screen is filled in.
		String _id = getIntent().getStringExtra("outtrainid");
		if (!StringUtils.isEmpty2(_id)) {
			mOuttrainid = Long.parseLong(_id);
			mCreateTime.setText(DateUtils.convert(getIntent().getStringExtra("createtime")));
			mUpdateTime.setText(DateUtils.convert(getIntent().getStringExtra("updatetime")));
			
			mContent.setText(getIntent().getStringExtra("type") + "/" + getIntent().getStringExtra("course"));
			
			// parseInt throws NumberFormatException on a missing or non-numeric province, city or
			// status extra. refreshView runs inside the timestamp handler's outer catch
			// (Exception), so such a failure shows "数据出错" and leaves the screen partly filled.
			int province = Integer.parseInt(getIntent().getStringExtra("province"));
			int city = Integer.parseInt(getIntent().getStringExtra("city"));
			// The province/city lookup is used only by the wait, not-passed and passed branches.
			// The execution and complete branches show detailAddress instead.
			Map<String, String> address = DataListControl.getCity(province, city);
	
			mTraffic.setText(getIntent().getStringExtra("traffic"));
			mTrain.setText(getIntent().getStringExtra("train"));
			mLive.setText(getIntent().getStringExtra("live"));
			mTotal.setText(getIntent().getStringExtra("totalFee"));
			
			int status = Integer.parseInt(getIntent().getStringExtra("status"));
			// A status matching no case leaves the status text, date and address empty and both
			// buttons as the layout set them.
			switch (status) {
			case PlanStatus.PLAN_STATUS_WAIT: // 期望计划
				mStatus.setText("待审核");
				mExecutable.setVisibility(View.GONE);
				// 期望计划
				mAddress.setText(address.get("province") + "/" + address.get("city"));
				mDateDesc.setText("期望时间");
				mDate.setText(DateUtils.convert2StringYM(getIntent().getStringExtra("time")));
				break;
			case PlanStatus.PLAN_STATUS_NOT_BY:
				mStatus.setText("未通过");
				mExecutable.setVisibility(View.GONE);
				// 期望计划
				mDateDesc.setText("期望时间");
				mAddress.setText(address.get("province") + "/" + address.get("city"));
				mDate.setText(DateUtils.convert2StringYM(getIntent().getStringExtra("time")));
				break;
			case PlanStatus.PLAN_STATUS_PASSED:
				mStatus.setText("审核通过");
				// Only an approved plan shows the confirm-execution button, which opens
				// showExecutableDialog.
				mExecutable.setVisibility(View.VISIBLE);
				mAddress.setText(address.get("province") + "/" + address.get("city"));
				mDateDesc.setText("期望时间");
				mDate.setText(DateUtils.convert2StringYM(getIntent().getStringExtra("time")));
				break;
			case PlanStatus.PLAN_STATUS_EXECUTION:
				mStatus.setText("执行中");
				mExecutable.setVisibility(View.GONE);
				// 执行计划
				mDateDesc.setText("执行时间");
				mAddress.setText(getIntent().getStringExtra("detailAddress"));
				mDate.setText(DateUtils.convert(getIntent().getStringExtra("detailTime")));

				// 判断是否可以执行完毕
				if (DateUtils.castDateLong(getIntent().getStringExtra("detailTime"), mTimestamp) >= 1) {
					mComplete.setVisibility(View.VISIBLE);
				}
				break;
			case PlanStatus.PLAN_STATUS_COMPLETE:
				mStatus.setText("执行完成");
				mExecutable.setVisibility(View.GONE);
				// This branch does not set mDateDesc, so the date label keeps its layout text.
				mAddress.setText(getIntent().getStringExtra("detailAddress"));
				mDate.setText(DateUtils.convert(getIntent().getStringExtra("detailTime")));
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Routes the back arrow, the confirm-execution button and the complete button, which were
		// all registered with this listener in initTitle and initView.
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.company_plan_details_executable:
			// 确定执行提交
			showExecutableDialog();
			break;
		case R.id.company_plan_details_complete:
			// 执行成功提交
			excuteResultPost();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 当状态为：审批通过，时间为期望时间时，可以点击确定
	 */
	private void showExecutableDialog() {
		// Inflated with a null parent because the layout is set straight onto the dialog window
		// below, not attached to a view tree.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_executable, null);
		final Dialog mDialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window content is replaced, so the custom layout takes
		// the place of the AlertDialog's own view.
		mDialog.show();
		mDialog.getWindow().setContentView(layout);
		// An AlertDialog window carries these flags by default, which keeps its EditText from
		// taking focus. Clearing them and asking for a visible soft input lets the address field
		// raise the keyboard.
		mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		final TextView time = (TextView) layout.findViewById(R.id.dialog_executable_time);
		// mDate holds the year-month text written by the approved-plan branch. It is turned into a
		// long, concatenated into a string and passed through DateUtils.convert to prefill the
		// time field.
		time.setText(DateUtils.convert(DateUtils.convert2longYM(mDate.getText().toString()) + ""));
		time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker is given the time view and its current text as the starting value.
				DateTimePickerDialog3 datePicker = new DateTimePickerDialog3(time, time.getText().toString());
				datePicker.show(getFragmentManager(), "");
			}
		});
		final EditText adds = (EditText) layout.findViewById(R.id.dialog_executable_adds);
		adds.setText(mAddress.getText().toString());
		
		TextView btnCancel = (TextView) layout.findViewById(R.id.dialog_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		TextView btnSubmit = (TextView) layout.findViewById(R.id.dialog_confirm);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String _adds = adds.getText().toString();
				// Only the address is checked, because the time field always starts prefilled.
				if (StringUtils.isEmpty2(_adds)) {
					ToastUtil.show("确定信息必须完整");
				} else {
					// The dialog is not dismissed here. On a successful reply the activity
					// finishes, and on failure the dialog stays open for another try.
					submit(time.getText().toString(), _adds);
				}
			}
		});
	}

	/**
	 * 提交确定信息
	 *
	 * 用户确定执行的时间和地点
	 * 
	 * @param time
	 * @param _adds
	 */
	private void submit(String time, String _adds) {

		UserInfo info = PreferencesUtils.getUserInfo(this);
		JSONObject data = new JSONObject();
		try {
			data.put("token", info.getUser_token());
			// While the id is still -1, the body carries no outtrainid.
			if (mOuttrainid != -1) {
				data.put("outtrainid", mOuttrainid);
			}
			data.put("detailTime", DateUtils.convert2longYMSubmit(time));
			data.put("detailAddress", _adds);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 判断用户类型
		String url;
		// Managers and students post to different endpoints. Any user type other than manager uses
		// the student URL.
		if (info.getUser_type() == UserInfo.USER_TYPE_MANAGER) {
			url = HttpUrl.MANAGER_EXECUTABLE_PERSONAL_PLAN;
		} else {
			url = HttpUrl.STUDENT_EXECUTABLE_PERSONAL_PLAN;
		}
		LogUtil.i("http_server", url);
		XHttpClient.apiPost(url, data.toString(), new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				// Each request creates a fresh progress dialog and stores it in the shared field.
				// onFinish dismisses whichever dialog the field holds at that moment.
				progressDialogBar = ProgressDialogBar.createDialog(PersonalPlanDetailsActivity.this);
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
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				ToastUtil.show("连接出错");
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String data = new String(arg2);
					LogUtil.i("http_server", data.toString());
					try {
						JSONObject obj = new JSONObject(data);
						// The code is compared as a string. A missing code makes optString return
						// "", so the else branch shows msg, which may itself be empty.
						if (obj.optString("code").equals("1")) { // 成功
							ToastUtil.show("操作成功");
							// Finishing returns to the previous screen, which is expected to
							// reload the changed plan.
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

	/**
	 * Shared by all three request handlers. A later request overwrites the reference to an earlier
	 * dialog.
	 */
	protected Dialog progressDialogBar;

	/**
	 * 获取时间字符串
	 */
	private void getservertimestamppost() {
		// The timestamp request sends an empty JSON object as its body.
		JSONObject data = new JSONObject();
		LogUtil.i("http_server", HttpUrl.GET_SERVER_TIME_STAMPPOST + " : " + data.toString());
		XHttpClient.apiPost(HttpUrl.GET_SERVER_TIME_STAMPPOST, data.toString(), new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				progressDialogBar = ProgressDialogBar.createDialog(PersonalPlanDetailsActivity.this);
				if (!progressDialogBar.isShowing()) {
					progressDialogBar.show();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Unlike the other handlers, this one skips the dismiss once the activity is
				// finishing.
				if (progressDialogBar.isShowing() && !PersonalPlanDetailsActivity.this.isFinishing()) {
					progressDialogBar.dismiss();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				ToastUtil.show("连接出错");
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String data = new String(arg2);
					LogUtil.i("http_server", data.toString());
					System.out.println("================     " + data.toString());
					try {
						JSONObject obj = new JSONObject(data);
						if (obj.optString("code").equals("1")) { // 成功
							// A reply without a timestamp stores "" and still runs refreshView, so
							// the completion check receives an empty server time.
							mTimestamp = obj.optString("timestamp");
							refreshView();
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
	 * 提交计划执行成功
	 */
	private void excuteResultPost() {

		// Sends a status change rather than a time and address, and this request goes to the same
		// endpoint for every user type.
		UserInfo info = PreferencesUtils.getUserInfo(this);

		JSONObject data = new JSONObject();
		try {
			data.put("token", info.getUser_token());
			// Reports the plan as completed by sending the status constant that refreshView shows
			// as "执行完成".
			data.put("status", PlanStatus.PLAN_STATUS_COMPLETE);
			data.put("outtrainid", mOuttrainid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.i("http_server", HttpUrl.OUTTRAIN_EXCUTE_RESULT_POST);
		XHttpClient.apiPost(HttpUrl.OUTTRAIN_EXCUTE_RESULT_POST, data.toString(), new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				progressDialogBar = ProgressDialogBar.createDialog(PersonalPlanDetailsActivity.this);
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
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				ToastUtil.show("连接出错");
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String data = new String(arg2);
					LogUtil.i("http_server", data.toString());
					System.out.println("================     " + data.toString());
					try {
						JSONObject obj = new JSONObject(data);
						if (obj.optString("code").equals("1")) { // 成功
							ToastUtil.show("操作成功");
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
