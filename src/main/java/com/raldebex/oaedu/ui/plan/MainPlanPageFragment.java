/*
 * A fragment that shows two paged lists of training plans, one for the company and one personal. A
 * radio group switches which list is visible, and a header row shows the user's name, type and
 * avatar. Each list has its own page number, page size and server total. Pull-to-refresh,
 * load-more and onResume all fetch pages through XHttpClient POSTs. The JSON rows are flattened
 * into string maps, which the adapters render and the item clicks copy into Intent extras for the
 * plan screens. initData must run before intiView, because the adapters read the list fields.
 */
package com.raldebex.oaedu.ui.plan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.raldebex.oaedu.R;
import com.raldebex.oaedu.model.DataListControl;
import com.raldebex.oaedu.model.HttpUrl;
import com.raldebex.oaedu.model.PlanStatus;
import com.raldebex.oaedu.model.UserInfo;
import com.raldebex.oaedu.utils.DateUtils;
import com.raldebex.oaedu.utils.LogUtil;
import com.raldebex.oaedu.utils.PreferencesUtils;
import com.raldebex.oaedu.utils.ToastUtil;
import com.raldebex.oaedu.utils.UserInfoRefresh;
import com.raldebex.oaedu.utils.XHttpClient;
import com.raldebex.oaedu.widgets.CircleImageView;
import com.raldebex.oaedu.widgets.ViewHolder;
import com.raldebex.oaedu.widgets.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPlanPageFragment extends Fragment implements View.OnClickListener{
	private TextView mRealName,mUserType;
	private CircleImageView mAvatar;
	private RadioGroup mRadioGroup;
	private XListView mListView,mListView2;
	private LayoutInflater mInflater;
	private List<Map<String, String>> mListData,mListData2;
	private MyAdapter mListAdapter;
	private MyAdapter2 mListAdapter2;
	private LinearLayout mMyPlan;
	
	/**
	 * Page numbers start at 1. The Count fields hold the server's "total", and -1 means no total
	 * has arrived since the last reset. With size 10 and page 2, up to 20 rows have been requested
	 * so far.
	 */
	private int mList1PageSize = 10,mList1PageNo = 1,mList1Count=-1;
	private int mList2PageSize = 10,mList2PageNo = 1,mList2Count=-1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_plan_page, container, false);
		mInflater = LayoutInflater.from(getActivity());
		// The lists are created before the views so the adapters bound in intiView never see null
		// lists.
		initData();
		intiView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		UserInfo info = PreferencesUtils.getUserInfo(getActivity());
		// Reloads only when the user is not personal-type or belongs to a company (nonzero id). A
		// personal user with company id 0 gets no fetch here. Both lists go back to page 1 with an
		// unknown total, so each response replaces the rows instead of appending.
		if(info.getUser_type()!=UserInfo.USER_TYPE_PERSONAL||info.getCompany_id()!=0){
			mList1PageNo = 1;
			mList1Count=-1;
			getCompanyPlanList(false);
			mList2PageNo = 1;
			mList2Count=-1;
			getPersonalPlanList(false);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Runs both when the fragment is shown and when it is hidden, re-reading the stored user
		// into the header views.
		UserInfoRefresh.refresh(getActivity(), mRealName, mUserType, mAvatar);
	}
	
	private void intiView(View view){
		mRealName = (TextView)view.findViewById(R.id.plan_page_name);
		mUserType = (TextView)view.findViewById(R.id.plan_page_type);
		mAvatar = (CircleImageView)view.findViewById(R.id.plan_page_avatar);
		
		mRadioGroup = (RadioGroup)view.findViewById(R.id.main_plan_page_group);
		mRadioGroup.setOnCheckedChangeListener(new MyOnCheckedChangeListener());

		mListView = (XListView)view.findViewById(R.id.plan_page_listview);
		mListAdapter = new MyAdapter();
		mListView.setAdapter(mListAdapter);
		mListView.setXListViewListener(new ListIXListViewListener1());
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Click positions are one past the data index: data row i sits at list position
				// i+1, so position 0 is not a data row.
				Map<String, String> map = mListData.get(position-1);
				UserInfo info = PreferencesUtils.getUserInfo(getActivity());
				Intent intent = null;
				// Only a non-personal user with a nonzero job type clicking a plan whose status is
				// PLAN_STATUS_NOT_BY gets CompanyPlanActivity. Every other case opens the details
				// screen. Either way, every key of the row map is passed as a String extra.
				if(info.getUser_type()==UserInfo.USER_TYPE_PERSONAL||info.getJob_type()==0
						||Integer.parseInt(map.get("status"))!=PlanStatus.PLAN_STATUS_NOT_BY){
					intent = new Intent(getActivity(), CompanyPlanDetailsActivity.class);
					for (Map.Entry<String, String> entry : map.entrySet()) {
						intent.putExtra(entry.getKey(), entry.getValue());
					}
				}else{
					intent = new Intent(getActivity(), CompanyPlanActivity.class);
					for (Map.Entry<String, String> entry : map.entrySet()) {
						intent.putExtra(entry.getKey(), entry.getValue());
					}
				}
				startActivity(intent);
			}
		});
		
		mListView2 = (XListView)view.findViewById(R.id.plan_page_listview_2);
		mListAdapter2 = new MyAdapter2();
		mListView2.setAdapter(mListAdapter2);
		mListView2.setXListViewListener(new ListIXListViewListener2());
		mListView2.setPullRefreshEnable(true);
		mListView2.setPullLoadEnable(true);
		mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Map<String, String> map = mListData2.get(position-1);
				Intent intent;
				// In the personal list, rows with status PLAN_STATUS_NOT_BY open
				// PersonalPlanActivity and all other statuses open the details screen. parseInt
				// throws if the status string is empty.
				if(Integer.parseInt(map.get("status"))==PlanStatus.PLAN_STATUS_NOT_BY){
					intent = new Intent(getActivity(), PersonalPlanActivity.class);
					for (Map.Entry<String, String> entry : map.entrySet()) {
						intent.putExtra(entry.getKey(), entry.getValue());
					}
				}else{
					intent = new Intent(getActivity(), PersonalPlanDetailsActivity.class);
					for (Map.Entry<String, String> entry : map.entrySet()) {
						intent.putExtra(entry.getKey(), entry.getValue());
					}
				}
				startActivity(intent);
			}
		});
		
		// The "my plan" area is the only view routed to this fragment's onClick.
		mMyPlan = (LinearLayout)view.findViewById(R.id.plan_page_my_play);
		mMyPlan.setOnClickListener(this);
	}
	
	private void initData(){
		mListData = new ArrayList<Map<String,String>>();
		mListData2 = new ArrayList<Map<String,String>>();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.plan_page_my_play:
			showDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a chooser whose items depend on the stored user. Personal users and job type 0 see
	 * only the personal option. Everyone else sees company then personal. The which index maps to
	 * the position in the items array.
	 */
	private void showDialog(){
		UserInfo info = PreferencesUtils.getUserInfo(getActivity());
		if(info.getUser_type()==UserInfo.USER_TYPE_PERSONAL||info.getJob_type()==0){
			new AlertDialog.Builder(getActivity()).setTitle("请选择").setItems(new String[]{
				"个人计划"
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						getActivity().startActivity(new Intent(getActivity(), PersonalPlanActivity.class));
						break;
					default:
						break;
					}
				}
			}).setNegativeButton("取消", null).show();
		}else{
			new AlertDialog.Builder(getActivity()).setTitle("请选择").setItems(new String[]{
				"企业计划",
				"个人计划"
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						getActivity().startActivity(new Intent(getActivity(), CompanyPlanActivity.class));
						break;
					case 1:
						getActivity().startActivity(new Intent(getActivity(), PersonalPlanActivity.class));
						break;
					default:
						break;
					}
				}
			}).setNegativeButton("取消", null).show();
		}
	}
	
	/**
	 * Renders company-plan rows from mListData. The item id is simply the row position.
	 */
	class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mListData.size();
		}
		@Override
		public Object getItem(int position) {
			return mListData.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				// Views are inflated only when there is no recycled row, so every setter below
				// overwrites what a previous row left behind.
				convertView = mInflater.inflate(R.layout.item_list_plan_page, null);
			}
			ImageView imageView = ViewHolder.get(convertView, R.id.item_list_plan_page_image);
			TextView type = ViewHolder.get(convertView, R.id.item_list_plan_page_type);
			TextView date = ViewHolder.get(convertView, R.id.item_list_plan_page_date);
			TextView content = ViewHolder.get(convertView, R.id.item_list_plan_page_content);
			TextView submitPeople = ViewHolder.get(convertView, R.id.item_list_plan_page_submit_peopel);
			TextView executable = ViewHolder.get(convertView, R.id.item_list_plan_page_executable);
			TextView executabling = ViewHolder.get(convertView, R.id.item_list_plan_page_executabling);
			Map<String, String> map = mListData.get(position);
			type.setText(map.get("type") + "/" + map.get("course"));
			date.setText(DateUtils.convert(map.get("createtime")));
			// Model codes 1 to 6 map to fixed labels. Any other code leaves the content text
			// unchanged. parseInt throws on a non-numeric model, including the empty string
			// optString gives for a missing key.
			int model = Integer.parseInt(map.get("model"));
			switch (model) {
			case 1:
				content.setText("外聘讲师");
				break;
			case 3:
				content.setText("内部分享");
				break;
			case 4:
				content.setText("视频在线");
				break;
			case 5:
				content.setText("活动组织");
				break;
			case 6:
				content.setText("读书会");
				break;
			case 2:
				content.setText("内聘讲师");
				break;
			default:
				break;
			}
			submitPeople.setText(map.get("createUser"));
			// Badge colours: WAIT and NOT_BY are red, while PASSED, EXECUTION and COMPLETE are
			// green. The executabling view is visible only for PASSED. An unknown status changes
			// neither view.
			int status = Integer.parseInt(map.get("status"));
			switch (status) {
			case PlanStatus.PLAN_STATUS_WAIT:
				executable.setTextColor(getResources().getColor(R.color.board_color_red));
				executable.setBackgroundResource(R.drawable.text_board_red);
				executable.setText("待审核");
				executabling.setVisibility(View.GONE);
				break;
			case PlanStatus.PLAN_STATUS_NOT_BY:
				executable.setTextColor(getResources().getColor(R.color.board_color_red));
				executable.setBackgroundResource(R.drawable.text_board_red);
				executable.setText("未通过");
				executabling.setVisibility(View.GONE);
				break;
			case PlanStatus.PLAN_STATUS_PASSED:
				executable.setTextColor(getResources().getColor(R.color.board_color_green));
				executable.setBackgroundResource(R.drawable.text_board_green);
				executable.setText("审核通过");
				executabling.setVisibility(View.VISIBLE);
				break;
			case PlanStatus.PLAN_STATUS_EXECUTION:
				executable.setTextColor(getResources().getColor(R.color.board_color_green));
				executable.setBackgroundResource(R.drawable.text_board_green);
				executable.setText("执行中");
				executabling.setVisibility(View.GONE);
				break;
			case PlanStatus.PLAN_STATUS_COMPLETE:
				executable.setTextColor(getResources().getColor(R.color.board_color_green));
				executable.setBackgroundResource(R.drawable.text_board_green);
				executable.setText("完成");
				executabling.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			return convertView;
		}
	}
	
	/**
	 * Renders personal-plan rows from mListData2 with its own row layout. No model label is set,
	 * so the content view keeps whatever text it has.
	 */
	class MyAdapter2 extends BaseAdapter{
		@Override
		public int getCount() {
			return mListData2.size();
		}
		@Override
		public Object getItem(int position) {
			return mListData2.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.item_list_plan_page_2, null);
			}
			ImageView imageView = ViewHolder.get(convertView, R.id.item_list_plan_page_image);
			TextView type = ViewHolder.get(convertView, R.id.item_list_plan_page_type);
			TextView date = ViewHolder.get(convertView, R.id.item_list_plan_page_date);
			TextView content = ViewHolder.get(convertView, R.id.item_list_plan_page_content);
			TextView submitPeople = ViewHolder.get(convertView, R.id.item_list_plan_page_submit_peopel);
			TextView executable = ViewHolder.get(convertView, R.id.item_list_plan_page_executable);
			TextView executabling = ViewHolder.get(convertView, R.id.item_list_plan_page_executabling);
			Map<String, String> map = mListData2.get(position);
			type.setText(map.get("type") + "/" + map.get("course"));
			date.setText(DateUtils.convert(map.get("createtime")));
			submitPeople.setText(map.get("createUser"));
			// Same badge rules as the company list.
			int status = Integer.parseInt(map.get("status"));
			switch (status) {
			case PlanStatus.PLAN_STATUS_WAIT:
				executable.setTextColor(getResources().getColor(R.color.board_color_red));
				executable.setBackgroundResource(R.drawable.text_board_red);
				executable.setText("待审核");
				executabling.setVisibility(View.GONE);
				break;
			case PlanStatus.PLAN_STATUS_NOT_BY:
				executable.setTextColor(getResources().getColor(R.color.board_color_red));
				executable.setBackgroundResource(R.drawable.text_board_red);
				executable.setText("未通过");
				executabling.setVisibility(View.GONE);
				break;
			case PlanStatus.PLAN_STATUS_PASSED:
				executable.setTextColor(getResources().getColor(R.color.board_color_green));
				executable.setBackgroundResource(R.drawable.text_board_green);
				executable.setText("审核通过");
				executabling.setVisibility(View.VISIBLE);
				break;
			case PlanStatus.PLAN_STATUS_EXECUTION:
				executable.setTextColor(getResources().getColor(R.color.board_color_green));
				executable.setBackgroundResource(R.drawable.text_board_green);
				executable.setText("执行中");
				executabling.setVisibility(View.GONE);
				break;
			case PlanStatus.PLAN_STATUS_COMPLETE:
				executable.setTextColor(getResources().getColor(R.color.board_color_green));
				executable.setBackgroundResource(R.drawable.text_board_green);
				executable.setText("完成");
				executabling.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			return convertView;
		}
	}
	
	/**
	 * Only visibility changes here. Each list keeps its data, page number and total while hidden.
	 */
	class MyOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.main_plan_page_company:
				mListView2.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				break;
			case R.id.main_plan_page_personal:
				mListView.setVisibility(View.GONE);
				mListView2.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Drives the company list. A refresh resets the paging state, and a load-more requests the
	 * next page only while rows remain.
	 */
	class ListIXListViewListener1 implements XListView.IXListViewListener,XListView.OnXScrollListener{
		@Override
		public void onRefresh() {
			// Page 1 with total -1 makes getCompanyPlanList clear the old rows on success.
			mList1PageNo=1;
			mList1Count = -1;
			getCompanyPlanList(false);
		};

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {}
		@Override
		public void onLoadMore() {
			// Example with size 10 and total 25: 1*10<25 loads page 2, 2*10<25 loads page 3, then
			// 3*10>=25 stops with a toast. While the total is still -1, 10>=-1 holds, so no
			// load-more happens before a first successful page.
			if((mList1PageNo)*mList1PageSize>=mList1Count){
				mListView.stopLoadMore();
				ToastUtil.show("已显示所有数据");
			}else{
				// The page number is advanced before the request is sent. The failure handler
				// steps it back.
				mList1PageNo++;
				getCompanyPlanList(true);
			}
		}
		@Override
		public void onXScrolling(View view) {}
	}
	
	/**
	 * Same paging rules as the company listener, applied to the personal list and its own
	 * counters.
	 */
	class ListIXListViewListener2 implements XListView.IXListViewListener,XListView.OnXScrollListener{
		@Override
		public void onRefresh() {
			mList2PageNo=1;
			mList2Count = -1;
			getPersonalPlanList(false);
		};
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {}
		@Override
		public void onLoadMore() {
			// Example with size 10 and total 8: 1*10>=8 means the first page already covered
			// everything, so it stops here.
			if((mList2PageNo)*mList2PageSize>=mList2Count){
				mListView2.stopLoadMore();
				ToastUtil.show("已显示所有数据");
			}else{
				mList2PageNo++;
				getPersonalPlanList(true);
			}
		}
		@Override
		public void onXScrolling(View view) {}
	}
	
	/**
	 * Posts the current company page request and merges the reply into mListData. is_load=true
	 * appends a further page, and false replaces the list. Managers use the manager endpoint, and
	 * every other user type uses the student one.
	 */
	private void getCompanyPlanList(final boolean is_load){
		// The token and user type are read from preferences on each call, so a changed login takes
		// effect on the next fetch.
		final UserInfo info = PreferencesUtils.getUserInfo(getActivity());
		JSONObject data = new JSONObject();
		try {
			data.put("token", info.getUser_token());
			data.put("pageNo", mList1PageNo);
			data.put("pageSize", mList1PageSize);
			// The request body carries the token, the 1-based page number, the page size and the
			// sort field.
			data.put("orderBy", "createtime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String url;
		if(info.getUser_type()==UserInfo.USER_TYPE_MANAGER){
			url = HttpUrl.MANAGER_GET_COMPANY_PLAN_LIST;
		}else{
			url = HttpUrl.STUDENT_GET_COMPANY_PLAN_LIST;
		}
		LogUtil.i("http_server", url);
		XHttpClient.apiPost(url, data.toString(), new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
			}

		    @Override
		    public void onFinish() {
		        super.onFinish();
		        // onFinish stops both indicators whatever the outcome, so a refresh and a
		        // load-more spinner both end.
		        mListView.stopRefresh();
		        mListView.stopLoadMore();
		    }

		    @Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				ToastUtil.show("连接出错");
				// A failed load-more gives its page back, so the next one asks for it again.
				if(is_load) mList1PageNo--;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				try {
					String data = new String(responseBody);
					LogUtil.i("http_server", data.toString());
					try {
						JSONObject obj = new JSONObject(data);
						// The string code "1" is success, "2000" is handled as no data, and any
						// other code shows the server's msg without touching the list.
						if(obj.optString("code").equals("1")){
							// Only a non-load call clears here, so load-more rows append after the
							// existing ones.
							if(!is_load) mListData.clear();
							// Company rows come from the "inTrains" array.
							JSONArray outTrains = obj.getJSONArray("inTrains");
							for(int i=0;i<outTrains.length();i++){
								Map<String,String> map = new HashMap<String, String>();
								JSONObject train = outTrains.getJSONObject(i);
								// content, address and budget are read with getJSONObject, which
								// throws when one is missing. Rows added before the bad one stay
								// in the list and the catch refreshes the adapter, but the total
								// is skipped for that page.
								JSONObject content = train.getJSONObject("content");
								int contentid = content.optInt("contentid");
								int subid = content.optInt("subid");
								// The study-type map goes in first, so any later put with the same
								// key overwrites it.
								map.putAll(DataListControl.getStudyType(contentid, subid));
								
								map.put("createtime", train.optString("createtime"));
								map.put("updatetime", train.optString("updatetime"));
								map.put("status", train.optString("status"));
								map.put("createUser", train.optString("createUser"));
								map.put("model", train.optString("model"));
								map.put("startTime", train.optString("startTime"));
								map.put("endTime", train.optString("endTime"));
								map.put("detailAddress", train.optString("detailAddress"));
								map.put("intrainid", train.optString("intrainid"));
								map.put("model", train.optString("model"));
								map.put("contentid", content.optString("contentid"));
								map.put("subid", content.optString("subid"));
								map.put("stuCount", train.optString("stuCount"));
								map.put("time", train.optString("time"));
								
								JSONObject address = train.getJSONObject("address");
								map.put("province", address.optString("province"));
								map.put("city", address.optString("city"));
								
								JSONObject budget = train.getJSONObject("budget");
								map.put("train", budget.optString("train"));
								map.put("meeting", budget.optString("meeting"));
								map.put("live", budget.optString("live"));
								map.put("traffic", budget.optString("traffic"));
								map.put("totalFee", train.optString("totalFee"));
								
								// Each map is added as soon as it is built, so a later parse
								// failure leaves earlier rows of this page in place.
								mListData.add(map);
							}
							// optInt gives 0 when "total" is missing, which ends load-more on the
							// next attempt.
							mList1Count = obj.optInt("total");
							mListAdapter.notifyDataSetChanged();
						}else if(obj.optString("code").equals("2000")){
							// A no-data reply clears the list only when no total has been received
							// since the last reset. On a load-more it keeps the rows already
							// shown.
							if(mList1Count==-1){
								mListData.clear();
								mListAdapter.notifyDataSetChanged();
							}
						}else{
							ToastUtil.show(obj.optString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// The list may already have been cleared or partly appended, so the
						// adapter is told to redraw before the error toast.
						mListAdapter.notifyDataSetChanged();
						ToastUtil.show("数据出错");
					}
				} catch (Exception e) {
					ToastUtil.show("数据出错");
				}
			}
		});
	}
	
	/**
	 * Mirrors getCompanyPlanList for the personal list. It uses mListData2, the mList2 counters
	 * and the manager or student personal endpoints, and reads rows from "outTrains". Personal
	 * rows add detailTime and outtrainid, and have no model, stuCount or meeting fields.
	 */
	private void getPersonalPlanList(final boolean is_load){
		final UserInfo info = PreferencesUtils.getUserInfo(getActivity());
		JSONObject data = new JSONObject();
		try {
			data.put("token", info.getUser_token());
			data.put("pageNo", mList2PageNo);
			data.put("pageSize", mList2PageSize);
			data.put("orderBy", "createtime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String url;
		if(info.getUser_type()==UserInfo.USER_TYPE_MANAGER){
			url = HttpUrl.MANAGER_GET_PERSONAL_PLAN_LIST;
		}else{
			url = HttpUrl.STUDENT_GET_PERSONAL_PLAN_LIST;
		}
		LogUtil.i("http_server", url);
		XHttpClient.apiPost(url, data.toString(), new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
			}

		    @Override
		    public void onFinish() {
		        super.onFinish();
		        // Stops both indicators of the personal list after every reply or failure.
		        mListView2.stopRefresh();
		        mListView2.stopLoadMore();
		    }

		    @Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				ToastUtil.show("连接出错");
				if(is_load) mList2PageNo--;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				try {
					String data = new String(responseBody);
					LogUtil.i("http_server", data.toString());
					try {
						JSONObject obj = new JSONObject(data);
						if(obj.optString("code").equals("1")){
							// As with the company list, only a refresh clears, so page appends
							// keep the existing rows.
							if(!is_load) mListData2.clear();
							JSONArray outTrains = obj.getJSONArray("outTrains");
							for(int i=0;i<outTrains.length();i++){
								Map<String,String> map = new HashMap<String, String>();
								JSONObject train = outTrains.getJSONObject(i);
								// content, address and budget are read with getJSONObject, so a
								// row missing any of them throws and ends parsing of this page.
								JSONObject content = train.getJSONObject("content");
								int contentid = content.optInt("contentid");
								int subid = content.optInt("subid");
								map.putAll(DataListControl.getStudyType(contentid, subid));
								
								map.put("createtime", train.optString("createtime"));
								map.put("updatetime", train.optString("updatetime"));
								map.put("status", train.optString("status"));
								map.put("createUser", train.optString("createUser"));
								map.put("detailAddress", train.optString("detailAddress"));
								map.put("detailTime", train.optString("detailTime"));
								map.put("outtrainid", train.optString("outtrainid"));
								map.put("contentid", content.optString("contentid"));
								map.put("subid", content.optString("subid"));
								map.put("time", train.optString("time"));
								
								JSONObject address = train.getJSONObject("address");
								map.put("province", address.optString("province"));
								map.put("city", address.optString("city"));
								
								JSONObject budget = train.getJSONObject("budget");
								map.put("train", budget.optString("train"));
								map.put("live", budget.optString("live"));
								map.put("traffic", budget.optString("traffic"));
								map.put("totalFee", train.optString("totalFee"));
								
								mListData2.add(map);
							}
							// Storing the total here is what lets onLoadMore on the personal list
							// decide whether another page exists.
							mList2Count = obj.optInt("total");
							mListAdapter2.notifyDataSetChanged();
						}else if(obj.optString("code").equals("2000")){
							// A no-data reply wipes the list only right after a reset, when
							// mList2Count is still -1.
							if(mList2Count==-1){
								mListData2.clear();
								mListAdapter2.notifyDataSetChanged();
							}
						}else{
							ToastUtil.show(obj.optString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Redraws because rows may already have been cleared or partly added
						// before the parse error.
						mListAdapter2.notifyDataSetChanged();
						ToastUtil.show("数据出错");
					}
				} catch (Exception e) {
					ToastUtil.show("数据出错");
				}
			}
		});
	}
	
}
