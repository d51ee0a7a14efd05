/*
 * Shows the signed-in user's approved and rejected personal plan records in two pull-to-refresh
 * lists, with a radio group choosing which list is visible. Each list has its own backing list of
 * string maps, adapter, page counters and pull listener. onCreate fetches page 1 of both lists at
 * once, and a refresh or load-more on a list re-runs that list's fetch method after changing its
 * page counter. Both fetch methods post to the same endpoint and differ only in the status filter;
 * each flattens every returned record into a map whose keys the adapters and the detail screen
 * read. Tapping a row copies every key of its map into an Intent extra for
 * PersonalRecordsDetailsActivity.
 */
package com.raldebex.oaedu.ui.manage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;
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
import com.raldebex.oaedu.utils.ToastUtil;
import com.raldebex.oaedu.utils.XHttpClient;
import com.raldebex.oaedu.widgets.ViewHolder;
import com.raldebex.oaedu.widgets.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人记录
 */
public class PersonalRecordsActivity extends BaseActivity implements View.OnClickListener{
	private RadioGroup mRadioGroup;
	
	/**
	 * Approved-records list. Its rows come from mListData, which the fetch callback fills and
	 * MyAdapter1 reads, so both must keep working on the same list object.
	 */
	private XListView mListView;
	private LayoutInflater mInflater;
	private List<Map<String,String>> mListData;
	private MyAdapter1 mListAdapter;
	private int mList1PageSize = 10;
	/**
	 * Page last requested, counted from 1. onLoadMore increments it before a load-more request,
	 * and the failure callback decrements it again.
	 */
	private int mList1PageNo = 1;
	/**
	 * Server-reported total of approved records, or -1 while unknown (at start and after a pull
	 * refresh). onLoadMore compares it with pageNo * pageSize, and the code "2000" branch clears
	 * the list only while it is -1.
	 */
	private int mList1Count = -1;
	
	/**
	 * Rejected-records list, with the same roles for mListData2, mListAdapter2 and the mList2
	 * counters as the approved-list fields above.
	 */
	private XListView mListView2;
	private List<Map<String,String>> mListData2;
	private MyAdapter2 mListAdapter2;
	private int mList2PageSize = 10;
	private int mList2PageNo = 1;
	private int mList2Count = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_records);
		initTitle();
		initView();
		// Both lists are requested in parallel with isLoad false, so each reply replaces rather
		// than appends. The tab that is visible does not affect which lists load.
		getPersonalPlanAgreeList(false);
		getPersonalPlanDisagreeList(false);
	}
	private void initTitle(){
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("个人审批记录");
	}
	private void initView(){
		mRadioGroup = (RadioGroup) findViewById(R.id.personal_records_group);
		mRadioGroup.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		
		mListView = (XListView) findViewById(R.id.personal_records_agree_list);
		mInflater = LayoutInflater.from(this);
		// The lists must exist before the adapters are attached, because each adapter's getCount
		// and getView read them directly.
		this.initData();
		mListAdapter = new MyAdapter1();
		mListView.setAdapter(mListAdapter);
		mListView.setXListViewListener(new ListIXListViewListener1());
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Positions from the list view run one ahead of mListData indices (position 1 is
				// the record at index 0), hence the minus one.
				Map<String, String> map = mListData.get(position - 1);
				 Intent detailIntent = new Intent(PersonalRecordsActivity.this,PersonalRecordsDetailsActivity.class);
		            // Every map entry, including the type and course values merged from
		            // getStudyType, becomes a String extra under the same key. The detail screen
		            // reads them back by these keys.
		            Iterator iter1 = map.entrySet().iterator();
		            while (iter1.hasNext()) {
		                 Map.Entry entry1 = (Map.Entry) iter1.next();
		                 String key = (String) entry1.getKey();
		                 String value = (String) entry1.getValue();
		                 detailIntent.putExtra(key, value);
		             }
		             
		            startActivity(detailIntent);
			}
		});
		
		mListView2 = (XListView) findViewById(R.id.personal_records_disagree_list);
		mListAdapter2 = new MyAdapter2();
		mListView2.setAdapter(mListAdapter2);
		mListView2.setXListViewListener(new ListIXListViewListener2());
		mListView2.setPullRefreshEnable(true);
		mListView2.setPullLoadEnable(true);
		mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Same offset and extra copying as the approved list, applied to mListData2.
				Map<String, String> map = mListData2.get(position - 1);
				 Intent detailIntent = new Intent(PersonalRecordsActivity.this,PersonalRecordsDetailsActivity.class);
		            Iterator iter1 = map.entrySet().iterator();
		            while (iter1.hasNext()) {
		                 Map.Entry entry1 = (Map.Entry) iter1.next();
		                 String key = (String) entry1.getKey();
		                 String value = (String) entry1.getValue();
		                 detailIntent.putExtra(key, value);
		             }
		             
		            startActivity(detailIntent);
			}
		});
	}
	
	private void initData(){
		mListData = new ArrayList<Map<String,String>>();
		mListData2 = new ArrayList<Map<String,String>>();
	}
	
	/**
	 * 通过的个人计划记录
	 * @param isLoad
	 */
	@SuppressWarnings("deprecation")
	private void getPersonalPlanAgreeList(final boolean isLoad ) {
		UserInfo user = PreferencesUtils.getUserInfo(this);
		JSONObject json = new JSONObject();
		try {
			json.put("token", user.getUser_token());
			
			json.put("pageNo", mList1PageNo);
			json.put("pageSize", mList1PageSize);
			json.put("orderBy", "createtime");
			json.put("status", PlanStatus.PLAN_STATUS_PASSED);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// the request body carries the user token, so only the URL is logged
		LogUtil.i("http_server",HttpUrl.GET_ALL_PERSONAL_PLAN_LIST);
		// The request is asynchronous; this method returns at once, and the list changes only
		// inside the handler callbacks below.
		XHttpClient.apiPost(HttpUrl.GET_ALL_PERSONAL_PLAN_LIST, json.toString(), new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFinish() {
				// Runs after both success and failure, ending whichever pull-refresh or load-more
				// animation started this request.
				super.onFinish();
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				ToastUtil.show("连接出错");
				// Rolls back the increment made in onLoadMore, so the next load-more asks for the
				// same page again. A failed refresh needs no rollback because the page stays at 1.
				if(isLoad){
					mList1PageNo--;
				}
			}
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					// Decodes the body with the platform default charset.
					String responseInfo = new String(arg2);
					LogUtil.i("http_server",responseInfo.toString());
					try {
						JSONObject content = new JSONObject(responseInfo);
						// Code "1" carries the records in outTrains. Code "2000" is handled
						// separately, and any other code shows the server's msg text.
						if(content.optString("code").equals("1")){
							// Clearing only here, after a successful reply, keeps the old rows
							// visible while a refresh is in flight or if it fails.
							if(!isLoad){
								mListData.clear();
							}
							JSONArray outTrains = content.getJSONArray("outTrains");
							for(int i = 0 ; i < outTrains.length() ; i ++){
								Map<String,String> map = new HashMap<String, String>();
								JSONObject jsonObject = outTrains.getJSONObject(i);
								// getStudyType receives the numeric contentid and subid, and its
								// map is merged first. Any key it shares with the puts below is
								// overwritten by them.
								JSONObject typejson = jsonObject.getJSONObject("content");
								int contentid = typejson.optInt("contentid");
								contentid += 0;
								int subid = typejson.optInt("subid");
								subid += 0;
								map.putAll(DataListControl.getStudyType(contentid, subid));
								// Scalar fields use optString, so a missing key stores an empty
								// string. A missing content, address or budget object makes
								// getJSONObject throw JSONException, which the catch below
								// reports; rows added before that record stay in the list.
								map.put("createtime", jsonObject.optString("createtime"));
								map.put("updatetime", jsonObject.optString("updatetime"));
								map.put("status", jsonObject.optString("status"));
								map.put("aprovalTime", jsonObject.optString("aprovalTime"));
								map.put("mark", jsonObject.optString("mark"));
								map.put("createUser", jsonObject.optString("createUser"));
								map.put("outtrainid", jsonObject.optString("outtrainid"));
								JSONObject contentjson = jsonObject.getJSONObject("content");
								map.put("contentid", contentjson.optString("contentid"));
								map.put("subid", contentjson.optString("subid"));
								map.put("time", jsonObject.optString("time"));
								JSONObject addressjson = jsonObject.getJSONObject("address");
								// province and city keep their raw values; the detail screen
								// parses them as integers to look up names.
								map.put("province", addressjson.optString("province"));
								map.put("city", addressjson.optString("city"));
								JSONObject budgetjson = jsonObject.getJSONObject("budget");
								map.put("train", budgetjson.optString("train"));
								map.put("live", budgetjson.optString("live"));
								map.put("traffic", budgetjson.optString("traffic"));
								map.put("totalFee", jsonObject.optString("totalFee"));
								
								mListData.add(map);
							}
							// total is the full server-side count, not the size of this page. If
							// it is absent, optInt gives 0, and every later load-more then stops
							// at once.
							mList1Count = content.optInt("total");
							mListAdapter.notifyDataSetChanged();
						}else if(content.optString("code").equals("2000")){
							// A "2000" reply empties the list only when no total is known, that
							// is, on the first load or after a pull refresh. During load-more it
							// leaves the existing rows alone and does not roll back the page
							// counter.
							if(mList1Count == -1){
								mListData.clear();
								mListAdapter.notifyDataSetChanged();
							}
						}else{
							ToastUtil.show(content.optString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Notifies the adapter so that rows appended before the parse error are
						// displayed.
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
	 * 拒绝的个人计划记录
	 * @param isLoad
	 */
	@SuppressWarnings("deprecation")
	private void getPersonalPlanDisagreeList(final boolean isLoad) {
		UserInfo user = PreferencesUtils.getUserInfo(this);
		JSONObject json = new JSONObject();
		try {
			json.put("token", user.getUser_token());
			json.put("pageNo", mList2PageNo);
			json.put("pageSize", mList2PageSize);
			json.put("orderBy", "createtime");
			json.put("status", PlanStatus.PLAN_STATUS_NOT_BY);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// the request body carries the user token, so only the URL is logged
		LogUtil.i("http_server",HttpUrl.GET_ALL_PERSONAL_PLAN_LIST);
		XHttpClient.apiPost(HttpUrl.GET_ALL_PERSONAL_PLAN_LIST, json.toString(), new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFinish() {
				super.onFinish();
				mListView2.stopRefresh();
				mListView2.stopLoadMore();
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				ToastUtil.show("连接出错");
				// Undoes the page increment from the rejected list's onLoadMore, so the same page
				// is retried.
				if(isLoad){
					mList2PageNo--;
				}
			}
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String responseInfo = new String(arg2);
					LogUtil.i("http_server",responseInfo.toString());
					try {
						JSONObject content = new JSONObject(responseInfo);
						if(content.optString("code").equals("1")){
							if(!isLoad){
								mListData2.clear();
							}
							JSONArray outTrains = content.getJSONArray("outTrains");
							for(int i = 0 ; i < outTrains.length() ; i ++){
								Map<String,String> map = new HashMap<String, String>();
								JSONObject jsonObject = outTrains.getJSONObject(i);
								JSONObject typejson = jsonObject.getJSONObject("content");
								int contentid = typejson.optInt("contentid");
								contentid += 0;
								int subid = typejson.optInt("subid");
								subid += 0;
								map.putAll(DataListControl.getStudyType(contentid, subid));
								map.put("createtime", jsonObject.optString("createtime"));
								map.put("updatetime", jsonObject.optString("updatetime"));
								map.put("status", jsonObject.optString("status"));
								map.put("aprovalTime", jsonObject.optString("aprovalTime"));
								map.put("mark", jsonObject.optString("mark"));
								map.put("createUser", jsonObject.optString("createUser"));
								map.put("outtrainid", jsonObject.optString("outtrainid"));
								JSONObject contentjson = jsonObject.getJSONObject("content");
								map.put("contentid", contentjson.optString("contentid"));
								map.put("subid", contentjson.optString("subid"));
								map.put("time", jsonObject.optString("time"));
								JSONObject addressjson = jsonObject.getJSONObject("address");
								map.put("province", addressjson.optString("province"));
								map.put("city", addressjson.optString("city"));
								JSONObject budgetjson = jsonObject.getJSONObject("budget");
								map.put("train", budgetjson.optString("train"));
								map.put("live", budgetjson.optString("live"));
								map.put("traffic", budgetjson.optString("traffic"));
								map.put("totalFee", jsonObject.optString("totalFee"));
								
								mListData2.add(map);
							}
							mList2Count = content.optInt("total");
							mListAdapter2.notifyDataSetChanged();
						}else if(content.optString("code").equals("2000")){
							// As for the approved list, a "2000" reply clears rows only while no
							// total is known.
							if(mList2Count == -1){
								mListData2.clear();
								mListAdapter2.notifyDataSetChanged();
							}
						}else{
							ToastUtil.show(content.optString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mListAdapter2.notifyDataSetChanged();
						ToastUtil.show("数据出错");
					}
				} catch (Exception e) {
					ToastUtil.show("数据出错1");
				}
			}
		});
	}
	
	
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.titlebar_back:
				finish();
				break;
		}
	}

	/**
	 * Only swaps which list is visible. Both lists keep their data and paging state, and no
	 * request is made.
	 */
	class MyOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(RadioGroup arg0, int arg1) {
			switch(arg1){
				case R.id.personal_records_agree:
					mListView2.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					break;
				case R.id.personal_records_disagree:
					mListView.setVisibility(View.GONE);
					mListView2.setVisibility(View.VISIBLE);
					break;
			}
		}
	}
	
	/**
	 * Draws approved rows: type/course, the converted createtime, and the converted approval time
	 * followed by the approved label in green. getItemId is simply the position.
	 */
	class MyAdapter1 extends BaseAdapter{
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
		public View getView(int position, View convertView, ViewGroup arg2) {
			// Inflates a row only when no recycled view is supplied; the three text views are then
			// looked up through ViewHolder.get on every bind.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_list_personal_records,null);
			}
			TextView date = ViewHolder.get(convertView,R.id.item_list_personal_records_date);
			TextView content = ViewHolder.get(convertView,R.id.item_list_personal_records_content);
			TextView status = ViewHolder.get(convertView,R.id.item_list_personal_records_status);
			Map<String, String> map = mListData.get(position);
			content.setText(map.get("type") + "/" + map.get("course"));
			
			date.setText(DateUtils.convert(map.get("createtime")));
			status.setText(DateUtils.convert(map.get("aprovalTime")) + "审核通过");
			status.setTextColor(getResources().getColor(R.color.board_color_green));
			return convertView;
		}
		
	}
	
	/**
	 * Uses the same row layout as MyAdapter1 but reads mListData2 and shows the rejected label in
	 * red.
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
		public View getView(int position, View convertView, ViewGroup arg2) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_list_personal_records,null);
			}
			TextView date = ViewHolder.get(convertView,R.id.item_list_personal_records_date);
			TextView content = ViewHolder.get(convertView,R.id.item_list_personal_records_content);
			TextView status = ViewHolder.get(convertView,R.id.item_list_personal_records_status);
			Map<String, String> map = mListData2.get(position);
			content.setText(map.get("type") + "/" + map.get("course"));
			
			date.setText(DateUtils.convert(map.get("createtime")));
			status.setText(DateUtils.convert(map.get("aprovalTime")) + "审核不通过");
			status.setTextColor(getResources().getColor(R.color.board_color_red));
			
			
			
			
			
			return convertView;
		}
		
	}
	
	/**
	 * Pull callbacks for the approved list; the three scroll callbacks do nothing.
	 */
	class ListIXListViewListener1 implements XListView.IXListViewListener,XListView.OnXScrollListener{
		@Override
		public void onRefresh() {
			// Resets paging, so the next reply replaces the list and a "2000" reply may clear it.
			mList1PageNo = 1;
			mList1Count = -1;
			getPersonalPlanAgreeList(false);
		}

		@Override
		public void onLoadMore() {
			// Example: with pageSize 10 and total 25, page 1 gives 10 < 25, so page 2 is
			// requested; 20 < 25 requests page 3; then 30 >= 25 stops with a toast. While the
			// total is -1, 10 >= -1 holds, so load-more makes no request.
			if((mList1PageNo * mList1PageSize) >= mList1Count){
				mListView.stopLoadMore();
				ToastUtil.show("已显示所有数据");
			}else{
				mList1PageNo ++;
				getPersonalPlanAgreeList(true);
			}
		}
		@Override
		public void onXScrolling(View view) {
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
		
	}
	
	/**
	 * Pull callbacks for the rejected list, mirroring ListIXListViewListener1 on the mList2
	 * counters.
	 */
	class ListIXListViewListener2 implements XListView.IXListViewListener,XListView.OnXScrollListener{
		@Override
		public void onRefresh() {
			mList2PageNo = 1;
			mList2Count = -1;
			getPersonalPlanDisagreeList(false);
		}

		@Override
		public void onLoadMore() {
			// Same stop test as the approved list: once mList2PageNo * mList2PageSize reaches
			// mList2Count, no further page is requested.
			if((mList2PageNo * mList2PageSize) >= mList2Count){
				mListView2.stopLoadMore();
				ToastUtil.show("已显示所有数据");
			}else{
				mList2PageNo ++;
				getPersonalPlanDisagreeList(true);
			}
		}
		@Override
		public void onXScrolling(View view) {
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
		
	}
}
