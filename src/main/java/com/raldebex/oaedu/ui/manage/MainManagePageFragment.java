/*
 * Builds the manage tab: a user header plus entry rows that each open one approval, records or
 * credit screen. onCreateView inflates the layout and wires every row to onClick. Each time the
 * fragment is shown or hidden, onHiddenChanged refreshes the header from stored user info and sets
 * which rows are visible from the job type and user type. onClick maps each row id to one activity
 * and starts it with no extras.
 */
package com.raldebex.oaedu.ui.manage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldebex.oaedu.R;
import com.raldebex.oaedu.model.UserInfo;
import com.raldebex.oaedu.utils.PreferencesUtils;
import com.raldebex.oaedu.utils.UserInfoRefresh;
import com.raldebex.oaedu.widgets.CircleImageView;

public class MainManagePageFragment extends Fragment implements View.OnClickListener {

	private LinearLayout mCompanyPlanApproval;
	private LinearLayout mPersonalPlanApproval;
	private LinearLayout mAuthorization;
	private LinearLayout mPersonalRecords;
	private LinearLayout mCompanyRecords;
	private TextView mRealName, mUserType;
	private CircleImageView mAvatar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_manage_page,
				container, false);
		initView(view);

		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Header text and avatar are updated only here, so they change when the hidden state
		// changes, not in onCreateView or onResume.
		UserInfoRefresh.refresh(getActivity(), mRealName, mUserType, mAvatar);
		UserInfo info = PreferencesUtils.getUserInfo(getActivity());
		// Job type 0 shows all four approval and company rows. Any other job type hides the
		// company approval, company records and authorization rows but keeps personal approval.
		if(info.getJob_type()==0){
			mCompanyPlanApproval.setVisibility(View.VISIBLE);
			mCompanyRecords.setVisibility(View.VISIBLE);
			mAuthorization.setVisibility(View.VISIBLE);
			mPersonalPlanApproval.setVisibility(View.VISIBLE);
		}else{
			mCompanyPlanApproval.setVisibility(View.GONE);
			mCompanyRecords.setVisibility(View.GONE);
			mAuthorization.setVisibility(View.GONE);
			mPersonalPlanApproval.setVisibility(View.VISIBLE);
		}
		
		// Runs after the job type check and overrides it, so a personal user loses every approval
		// and records row. Only the credit row, whose visibility is never changed here, stays in
		// view.
		if(info.getUser_type()==UserInfo.USER_TYPE_PERSONAL){
			mCompanyPlanApproval.setVisibility(View.GONE);
			mCompanyRecords.setVisibility(View.GONE);
			mAuthorization.setVisibility(View.GONE);
			mPersonalPlanApproval.setVisibility(View.GONE);
			mPersonalRecords.setVisibility(View.GONE);
		}
	}

	private void initView(View view) {
		mRealName = (TextView) view.findViewById(R.id.manage_page_name);
		mUserType = (TextView) view.findViewById(R.id.manage_page_type);
		mAvatar = (CircleImageView) view
				.findViewById(R.id.manage_page_avatar);
		mCompanyPlanApproval = (LinearLayout) view
				.findViewById(R.id.manage_page_company_plan_approval);
		mCompanyPlanApproval.setOnClickListener(this);
		mPersonalPlanApproval = (LinearLayout) view
				.findViewById(R.id.manage_page_personal_plan_approval);
		mPersonalPlanApproval.setOnClickListener(this);
		mAuthorization = (LinearLayout) view
				.findViewById(R.id.manage_page_authorization);
		mAuthorization.setOnClickListener(this);
		mPersonalRecords = (LinearLayout) view
				.findViewById(R.id.manage_page_personal_records);
		mPersonalRecords.setOnClickListener(this);
		mCompanyRecords = (LinearLayout) view
				.findViewById(R.id.manage_page_company_records);
		mCompanyRecords.setOnClickListener(this);
		// The credit row is not kept in a field because it is only ever given a click listener.
		view.findViewById(R.id.main_manage_page_credit).setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.manage_page_authorization:
			// 授权
			startActivity(new Intent(getActivity(), AuthorizationActivity.class));

			break;
		case R.id.manage_page_personal_plan_approval:
			// 个人计划审批
			startActivity(new Intent(getActivity(),
					PersonalPlanApprovalActivity.class));
			break;
		case R.id.manage_page_company_plan_approval:
			// 企业计划审批
			startActivity(new Intent(getActivity(),
					CompanyPlanApprovalActivity.class));
			break;
		case R.id.manage_page_personal_records:
			// 个人计划审批记录
			startActivity(new Intent(getActivity(),
					PersonalRecordsActivity.class));
			break;
		case R.id.manage_page_company_records:
			// 企业计划审批记录
			startActivity(new Intent(getActivity(), CompanyRecordsActivity.class));
			break;
		case R.id.main_manage_page_credit:
			// 学分查询
			startActivity(new Intent(getActivity(), CreaditActivity.class));
			break;
		}
	}
}
