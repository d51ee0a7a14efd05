/*
 * Shows one plan's details from the string extras sent by the list screen and lets the user agree
 * or disagree with it, using the remark typed on this screen. refreshView reads the extras once in
 * onCreate, parsing outtrainid, province and city as numbers and turning the province and city
 * codes into names through DataListControl.getCity. Both decision buttons apply the same job-type
 * check and required remark before setCompanyApprovalConfirm posts the decision. A success code
 * finishes this screen, returning to the list, whose onResume reloads page 1.
 */
package com.raldebex.oaedu.ui.manage;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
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
import com.raldebex.oaedu.widgets.ProgressDialogBar;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalPlanApprovalDetailsActivity extends BaseActivity implements
		OnClickListener {

	private TextView mCreateTime;
	private TextView mUpdateTime;
	private TextView mContent;
	private TextView mDate;
	private TextView mAddress;
	private TextView mTraffic;
	private TextView mTrain;
	private TextView mLive;
	private TextView mTotal;
	private EditText mRemark;
	private TextView mAgree;
	private TextView mDisAgree;

	/**
	 * Filled from the "outtrainid" extra by refreshView; setCompanyApprovalConfirm refuses to post
	 * while it is -1.
	 */
	private long mOuttrainid = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_plan_approval_details);
		initTitle();
		initView();
		// Must follow initView, which looks up the views this fills.
		refreshView();
	}

	private void initTitle() {
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		((TextView) findViewById(R.id.titlebar_title)).setText("个人计划审批详情");
	}

	private void initView() {

		mCreateTime = (TextView) findViewById(R.id.personal_plan_details_createtime);
		mUpdateTime = (TextView) findViewById(R.id.personal_plan_details_updatetime);
		mContent = (TextView) findViewById(R.id.personal_plan_details_content);
		mDate = (TextView) findViewById(R.id.personal_plan_details_date);
		mAddress = (TextView) findViewById(R.id.personal_plan_details_address);
		mTraffic = (TextView) findViewById(R.id.personal_plan_details_fee_traffic);
		mTrain = (TextView) findViewById(R.id.personal_plan_details_fee_train);
		mLive = (TextView) findViewById(R.id.personal_plan_details_fee_live);
		mTotal = (TextView) findViewById(R.id.personal_plan_details_fee_total);

		mAgree = (TextView) findViewById(R.id.personal_plan_approval_aggree);
		mAgree.setOnClickListener(this);
		mDisAgree = (TextView) findViewById(R.id.personal_plan_approval_disaggree);
		mDisAgree.setOnClickListener(this);

		mRemark = (EditText) findViewById(R.id.personal_plan_approval_remark);
	}

	private void refreshView() {

		// The extra must be a numeric string; Long.parseLong throws on anything else.
		mOuttrainid = Long.parseLong(getIntent().getStringExtra("outtrainid"));

		mCreateTime.setText(DateUtils.convert(getIntent().getStringExtra(
				"createtime")));
		mUpdateTime.setText(DateUtils.convert(getIntent().getStringExtra(
				"updatetime")));
		mContent.setText(getIntent().getStringExtra("type") + "/"
				+ getIntent().getStringExtra("course"));
		mDate.setText(DateUtils.convert(getIntent().getStringExtra("time")));

		// Province and city arrive as text from the list screen and must parse as integers before
		// the lookup.
		int province = Integer.parseInt(getIntent().getStringExtra("province"));
		int city = Integer.parseInt(getIntent().getStringExtra("city"));
		// getCity supplies the names under the "province" and "city" keys read below.
		Map<String, String> address = DataListControl.getCity(province, city);
		mAddress.setText(address.get("province") + "/"
				+ address.get("city"));
		// Fees are shown as the server sent them, with no formatting.
		mTraffic.setText(getIntent().getStringExtra("traffic"));
		mTrain.setText(getIntent().getStringExtra("train"));
		mLive.setText(getIntent().getStringExtra("live"));
		mTotal.setText(getIntent().getStringExtra("totalFee"));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			this.finish();
			break;
		case R.id.personal_plan_approval_aggree:
			UserInfo info = PreferencesUtils
					.getUserInfo(PersonalPlanApprovalDetailsActivity.this);
			// Job type 1 needs a non-zero "aproval_able" preference, absent counting as 0; other
			// job types pass.
			if (info.getJob_type() == 1
					&& PreferencesUtils.getInt(
							PersonalPlanApprovalDetailsActivity.this,
							"aproval_able", 0) == 0) {
				ToastUtil.show("您当前还不具备审核资格");
			} else {
				// A remark is required; whatever StringUtils.isEmpty2 reports as empty is refused.
				String _content = mRemark.getText().toString();
				if (StringUtils.isEmpty2(_content)) {
					ToastUtil.show("请输入批注");
				} else {
					setCompanyApprovalConfirm(true, _content);
				}
			}
			break;
		case R.id.personal_plan_approval_disaggree:
			UserInfo info1 = PreferencesUtils
					.getUserInfo(PersonalPlanApprovalDetailsActivity.this);
			// Same permission and remark rules as the agree branch, sending the other status.
			if (info1.getJob_type() == 1
					&& PreferencesUtils.getInt(
							PersonalPlanApprovalDetailsActivity.this,
							"aproval_able", 0) == 0) {
				ToastUtil.show("您当前还不具备审核资格");
			} else {
				String content = mRemark.getText().toString();
				if (StringUtils.isEmpty2(content)) {
					ToastUtil.show("请输入批注");
				} else {
					setCompanyApprovalConfirm(false, content);
				}
			}
			break;
		}
	}

	private Dialog progressDialogBar;

	private void setCompanyApprovalConfirm(boolean agree, String remark) {

		if (mOuttrainid == -1) {
			ToastUtil.show("数据出错，请返回");
		} else {

			UserInfo info = PreferencesUtils.getUserInfo(this);

			JSONObject data = new JSONObject();
			try {
				data.put("token", info.getUser_token());
				data.put("outtrainid", mOuttrainid);
				// agree chooses between the passed and not-passed statuses.
				data.put("status", agree ? PlanStatus.PLAN_STATUS_PASSED : PlanStatus.PLAN_STATUS_NOT_BY);
				data.put("mark", remark);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			LogUtil.i("http_server",
					HttpUrl.APPROVAL_PERSONAL_PLAN);

			XHttpClient.apiPost(
					HttpUrl.APPROVAL_PERSONAL_PLAN,
					data.toString(), new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							// One dialog serves both buttons, so a second tap leaves none behind.
							if (progressDialogBar == null) {
								progressDialogBar = ProgressDialogBar
										.createDialog(PersonalPlanApprovalDetailsActivity.this);
							}
							if (!progressDialogBar.isShowing()) {
								progressDialogBar.show();
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// Runs after success and after failure, so the progress dialog never
							// outlives the request.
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
								byte[] resourceData) {
							try {
								// A null body makes new String throw; the outer catch reports it.
								String data = new String(resourceData);
								LogUtil.i("http_server", data.toString());
								try {
									JSONObject obj = new JSONObject(data);
									if (obj.optString("code").equals("1")) {
										ToastUtil.show("操作成功");
										// Closing on success returns to the list; on an error
										// reply the screen stays open with the remark kept for
										// another try.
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
