/*
 * Shows one personal plan record whose fields arrive as String extras, keyed as in the list
 * screen's row maps. onCreate binds the views, and refreshView then fills them straight from the
 * launching Intent. Nothing is fetched or edited here, and the back button finishes the screen.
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

/**
 * 个人计划详情
 */
public class PersonalRecordsDetailsActivity extends BaseActivity implements View.OnClickListener{
	private TextView mCreateTime;
	private TextView mUpdateTime;
	private TextView mContent;
	private TextView mDate;
	private TextView mAddress;
	private TextView mTraffic;
	private TextView mTrain;
	private TextView mLive;
	private TextView mTotal;
	private TextView mRemark;
	private TextView mStatus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_records_details);
		initTitle();
		initView();
		// initView must run first, because refreshView writes into the fields it assigns.
		refreshView();
	}
	
	private void initTitle(){
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("个人计划审批记录详情");
	}
	private void initView(){
		mCreateTime = (TextView) findViewById(R.id.personal_plan_details_createtime);
		mUpdateTime = (TextView) findViewById(R.id.personal_plan_details_updatetime);
		mContent = (TextView) findViewById(R.id.personal_plan_details_content);
		mDate = (TextView) findViewById(R.id.personal_plan_details_date);
		mAddress = (TextView) findViewById(R.id.personal_plan_details_address);
		mTraffic = (TextView) findViewById(R.id.personal_plan_details_fee_traffic);
		mTrain = (TextView) findViewById(R.id.personal_plan_details_fee_train);
		mLive = (TextView) findViewById(R.id.personal_plan_details_fee_live);
		mTotal = (TextView) findViewById(R.id.personal_plan_details_fee_total);
		mRemark = (TextView) findViewById(R.id.personal_plan_approval_remark);
		mStatus = (TextView) findViewById(R.id.personal_plan_approval_status);
	}
	
	/**
	 * Dates pass through DateUtils.convert. Fees and the remark are shown exactly as received.
	 */
	private void refreshView(){
		mCreateTime.setText(DateUtils.convert(getIntent().getStringExtra("createtime")));
		mUpdateTime.setText(DateUtils.convert(getIntent().getStringExtra("updatetime")));
		// type and course come from the getStudyType map that the list screen merged into the row
		// before passing it on.
		mContent.setText(getIntent().getStringExtra("type") + "/" + getIntent().getStringExtra("course"));
		
		mDate.setText(DateUtils.convert(getIntent().getStringExtra("time")));
		// The province and city extras are parsed as integers and resolved by
		// DataListControl.getCity. Its returned map supplies the names shown as province/city.
		int provinceid = Integer.parseInt(getIntent().getStringExtra("province"));
		provinceid += 0;
		int cityid = Integer.parseInt(getIntent().getStringExtra("city"));
		cityid += 0;
		Map<String, String> map = DataListControl.getCity(provinceid, cityid);
		mAddress.setText(map.get("province") + "/" + map.get("city"));
		mTraffic.setText(getIntent().getStringExtra("traffic"));
		mTrain.setText(getIntent().getStringExtra("train"));
		mLive.setText(getIntent().getStringExtra("live"));
		mTotal.setText(getIntent().getStringExtra("totalFee"));
		mRemark.setText(getIntent().getStringExtra("mark"));
		// Status "1" shows the rejected label in red, and "2" shows the approved label in green.
		// Any other value leaves the status view as the layout set it.
		if(getIntent().getStringExtra("status").equals("1")){
			mStatus.setText(DateUtils.convert(getIntent().getStringExtra("aprovalTime")) + "审核不通过");
			mStatus.setTextColor(getResources().getColor(R.color.board_color_red));
		}
		if(getIntent().getStringExtra("status").equals("2")){
			mStatus.setText(DateUtils.convert(getIntent().getStringExtra("aprovalTime")) + "审核通过");
			mStatus.setTextColor(getResources().getColor(R.color.board_color_green));
		}
	}
	
	
	
	
	@Override
	public void onClick(View v) {
		// The back arrow is the only view registered with this listener, so other ids fall
		// through.
		switch(v.getId()){
			case R.id.titlebar_back:
				finish();
				break;
		}
	}

}
