/*
 * Serves as the personal page tab. It inflates its layout, binds the header views and menu rows,
 * and routes each row's click to its screen. onResume hides the three member-management rows for
 * personal users. onHiddenChanged refreshes the name, type and avatar through UserInfoRefresh. The
 * settings screen is started for a result, and a result code of 1002 opens the login welcome
 * screen and finishes the host activity.
 */
package com.raldebex.oaedu.ui.individual;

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
import com.raldebex.oaedu.ui.login.LoginWelcomeActivity;
import com.raldebex.oaedu.utils.PreferencesUtils;
import com.raldebex.oaedu.utils.ToastUtil;
import com.raldebex.oaedu.utils.UserInfoRefresh;
import com.raldebex.oaedu.widgets.CircleImageView;

public class MainIndividualPageFragment extends Fragment implements View.OnClickListener{

	private CircleImageView mAvatar;
	private TextView mRealName;
	private TextView mUserType;
	private LinearLayout mMyInfo;
	private LinearLayout mCompanyInfoLayout;
	private LinearLayout mStudentsLayout;
	private LinearLayout mAddStudentLayout;
	private LinearLayout mInvitationStudentLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_main_individual_page, container, false);
		initView(view);
		return view;
	}
	
	/**
	 * 个人身份无需管理学生，需要隐藏管理成员
	 */
	@Override
	public void onResume() {
		super.onResume();
		UserInfo info = PreferencesUtils.getUserInfo(getActivity());
		// Rows are only ever hidden, never shown again, in this code; for other user types their
		// visibility comes from the layout.
		if(info.getUser_type() == UserInfo.USER_TYPE_PERSONAL){
			mStudentsLayout.setVisibility(View.GONE);
			mAddStudentLayout.setVisibility(View.GONE);
			mInvitationStudentLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Runs on both hide and show, so the header is re-read from stored user info each time the
		// tab is switched to or away from.
		UserInfoRefresh.refresh(getActivity(), mRealName, mUserType, mAvatar);
	}

	private void initView(View view) {
		mRealName = (TextView) view.findViewById(R.id.main_individual_page_name);
		mUserType = (TextView) view.findViewById(R.id.main_individual_page_type);
		mAvatar = (CircleImageView) view.findViewById(R.id.main_individual_page_avatar);
		
		mMyInfo = (LinearLayout) view.findViewById(R.id.individual_page_my_info);
		mMyInfo.setOnClickListener(this);
		mCompanyInfoLayout = (LinearLayout) view.findViewById(R.id.individual_page_company_info);
		mCompanyInfoLayout.setOnClickListener(this);
		mStudentsLayout = (LinearLayout) view.findViewById(R.id.individual_page_students);
		mStudentsLayout.setOnClickListener(this);
		mAddStudentLayout = (LinearLayout) view.findViewById(R.id.individual_page_add_student);
		mAddStudentLayout.setOnClickListener(this);
		mInvitationStudentLayout = (LinearLayout) view.findViewById(R.id.individual_page_invitation_student);
		mInvitationStudentLayout.setOnClickListener(this);
		// The settings row is not kept in a field, because nothing here changes it after the click
		// listener is set.
		view.findViewById(R.id.individual_page_settings).setOnClickListener(this);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.individual_page_my_info:
			startActivity(new Intent(getActivity(),MyInfoActivity.class));
			break;
		case R.id.individual_page_company_info:
			UserInfo info = PreferencesUtils.getUserInfo(getActivity());
			// Both conditions must hold to block: a personal user with company_id 0 gets a toast.
			// A personal user with any other company_id, or a user of any other type, opens
			// CompanyInfoActivity.
			if(info.getUser_type() == UserInfo.USER_TYPE_PERSONAL&&info.getCompany_id() == 0){
				ToastUtil.show("您还未成为公司成员，请与公司管理员联系");
				return;
			}
			startActivity(new Intent(getActivity(),CompanyInfoActivity.class));
			break;
		case R.id.individual_page_students:
			startActivity(new Intent(getActivity(),StudentsActivity.class));
			break;
		case R.id.individual_page_add_student:
			startActivity(new Intent(getActivity(),AddStudentActivity.class));
			break;
		case R.id.individual_page_invitation_student:
			startActivity(new Intent(getActivity(),InvitationStudentActivity.class));
			break;
		case R.id.individual_page_settings:
			// Request code 1001 is never checked in onActivityResult; only the result code matters
			// there.
			startActivityForResult(new Intent(getActivity(),SettingsActivity.class),1001);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is tested, so any activity started for a result from this fragment that
		// returns 1002 leads to the welcome screen.
		if(resultCode == 1002){
			startActivity(new Intent(getActivity(),LoginWelcomeActivity.class));
			// Finishing the host activity removes it from the back stack, so back does not return
			// to this page after the switch.
			getActivity().finish();
		}
	}
	
}
