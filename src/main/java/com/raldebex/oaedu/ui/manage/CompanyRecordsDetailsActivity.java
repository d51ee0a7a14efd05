/*
 * Shows the details of one company plan approval record, all of it taken from string extras on the
 * launching Intent, with nothing fetched from the server. onCreate sets up the title bar, looks up
 * every text view into a field, then fills them once in refreshView. Times go through
 * DateUtils.convert, the model code picks a fixed label, and the status code picks both the text
 * and the colour of the status line.
 */
package com.raldebex.oaedu.ui.manage;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raldebex.oaedu.R;
import com.raldebex.oaedu.model.DataListControl;
import com.raldebex.oaedu.ui.BaseActivity;
import com.raldebex.oaedu.utils.DateUtils;

import java.util.Map;

public class CompanyRecordsDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView mCreateTime;
	private TextView mUpdateTime;
	private TextView mModel;
	private TextView mContent;
	private TextView mCount;
	private TextView mDate;
	private TextView mAddress;
	private TextView mTraffic;
	private TextView mTrain;
	private TextView mLive;
	private TextView mMeeting;
	private TextView mTotal;
	private TextView mRemark;
	private TextView mStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_records_details);
		initTitle();
		initView();
		// refreshView writes into the fields assigned by initView, so it must run after it or
		// every setText would throw a NullPointerException.
		refreshView();
	}

	private void initTitle() {
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		// The back button is the only view sent to onClick, which closes the screen.
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("企业计划审批记录详情");
	}

	private void initView() {
		mCreateTime = (TextView) findViewById(R.id.company_plan_details_createtime);
		mUpdateTime = (TextView) findViewById(R.id.company_plan_details_updatetime);
		mModel = (TextView) findViewById(R.id.company_plan_details_model);
		mContent = (TextView) findViewById(R.id.company_plan_details_content);
		mCount = (TextView) findViewById(R.id.company_plan_details_count);
		mDate = (TextView) findViewById(R.id.company_plan_details_date);
		mAddress = (TextView) findViewById(R.id.company_plan_details_address);
		mTraffic = (TextView) findViewById(R.id.company_plan_details_fee_traffic);
		mTrain = (TextView) findViewById(R.id.company_plan_details_fee_train);
		mLive = (TextView) findViewById(R.id.company_plan_details_fee_live);
		mMeeting = (TextView) findViewById(R.id.company_plan_details_fee_meeting);
		mTotal = (TextView) findViewById(R.id.company_plan_details_fee_total);
		mRemark = (TextView) findViewById(R.id.company_plan_details_remark);
		mStatus = (TextView) findViewById(R.id.company_plan_details_status);
	}

	private void refreshView(){
		mCreateTime.setText(DateUtils.convert(getIntent().getStringExtra("createtime")));
		mUpdateTime.setText(DateUtils.convert(getIntent().getStringExtra("updatetime")));
		
		// The model extra must be a numeric string, or parseInt throws and the activity crashes.
		// Codes outside 1 to 6 match no case and leave the view with its layout text.
		int model = Integer.parseInt(getIntent().getStringExtra("model"));
		switch (model) {
		case 1:
			mModel.setText("外聘讲师");
			break;
		case 2:
			mModel.setText("内聘讲师");
			break;
		case 3:
			mModel.setText("内部分享");
			break;
		case 4:
			mModel.setText("视频在线");
			break;
		case 5:
			mModel.setText("活动组织");
			break;
		case 6:
			mModel.setText("读书会");
			break;
		}
		
		// Shown as type/course, for example "A/B". A missing extra appears as "null" because of
		// string concatenation.
		mContent.setText(getIntent().getStringExtra("type")+"/"+getIntent().getStringExtra("course"));
		mCount.setText(getIntent().getStringExtra("stuCount"));
		mDate.setText(DateUtils.convert(getIntent().getStringExtra("time")));
		
		// Province and city arrive as numeric codes and are turned into names through
		// DataListControl.getCity. The map's "province" and "city" entries are joined with a
		// slash.
		int province = Integer.parseInt(getIntent().getStringExtra("province"));
		int city = Integer.parseInt(getIntent().getStringExtra("city"));
		Map<String, String> data = DataListControl.getCity(province, city);
		mAddress.setText(data.get("province")+"/"+data.get("city"));
		
		// Fee values and the total are shown exactly as passed, and the total is not recomputed
		// from the four fees.
		mTraffic.setText(getIntent().getStringExtra("traffic"));
		mTrain.setText(getIntent().getStringExtra("train"));
		mLive.setText(getIntent().getStringExtra("live"));
		mMeeting.setText(getIntent().getStringExtra("meeting"));
		mTotal.setText(getIntent().getStringExtra("totalFee"));
		
		mRemark.setText(getIntent().getStringExtra("mark"));
		
		// Status "1" gives the approval time plus a rejected label in red, and "2" gives it with
		// an approved label in green. Any other value leaves the status view as laid out. A
		// missing status extra throws here on equals.
		if(getIntent().getStringExtra("status").equals("1")){
			mStatus.setText(DateUtils.convert(getIntent().getStringExtra("aprovalTime"))+"审核不通过");
			mStatus.setTextColor(getResources().getColor(R.color.board_color_red));
		}
		
		if(getIntent().getStringExtra("status").equals("2")){
			mStatus.setText(DateUtils.convert(getIntent().getStringExtra("aprovalTime"))+"审核通过");
			mStatus.setTextColor(getResources().getColor(R.color.board_color_green));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		}
	}

}
