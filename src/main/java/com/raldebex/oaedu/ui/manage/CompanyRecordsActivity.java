/*
 * Shows a manager two lists of company training-plan approval records, one for passed plans and
 * one for plans not passed. Both are fetched from the same list endpoint with a different status
 * value, and each is shown in its own pull-to-refresh XListView. Each list keeps its own page
 * number, page size and total count. A refresh resets these and replaces the rows, a load-more
 * advances the page and appends, and a failed load-more steps the page back. A RadioGroup toggles
 * which list is visible, and tapping a row opens the details activity with every field of that
 * record as string extras.
 */
package com.raldebex.oaedu.ui.manage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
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
import com.raldebex.oaedu.widgets.XListView.IXListViewListener;
import com.raldebex.oaedu.widgets.XListView.OnXScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyRecordsActivity extends BaseActivity implements OnClickListener {

	/**
	 * Set in initView before either adapter is attached, because both adapters' getView inflate
	 * rows through it.
	 */
	private LayoutInflater mInflater;

	/**
	 * mListView shows passed records and mListView2 shows records not passed; both are filled by
	 * the matching getCompanyPlan…List method.
	 */
	private XListView mListView, mListView2;
	private MyAdapter1 mListAdapter;

	private RadioGroup mRadioGroup;
	/**
	 * Each map is one record flattened to strings by the success handlers; the adapters and the
	 * click listeners index the same list, so a row position maps to the same record in all three.
	 */
	private List<Map<String, String>> mListData,
			mListData2;

	/**
	 * pageNo is 1-based and is the page last requested. Count holds the server's "total" and is -1
	 * until a success arrives after start or refresh, which blocks load-more and lets a
	 * code-"2000" reply clear the list.
	 */
	private int mList1PageSize = 10, mList1PageNo = 1, mList1Count = -1;
	/**
	 * Same meaning as the passed-list fields, for the not-passed list.
	 */
	private int mList2PageSize = 10, mList2PageNo = 1, mList2Count = -1;
	private MyAdapter2 mListAdapter2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_records);

		// initView must run before the requests, because the response callbacks use the lists,
		// adapters and list views it creates.
		initTitle();
		initView();

		// false means a first-page load that replaces whatever the list holds rather than
		// appending.
		getCompanyPlanAgreeList(false);
		getCompanyPlanDisagreeList(false);
	}

	private void initTitle() {
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("企业审批记录");
	}

	private void initView() {
		mRadioGroup = (RadioGroup) findViewById(R.id.company_records_group);
		mRadioGroup.setOnCheckedChangeListener(new MyOnCheckedChangeListener());

		mListView = (XListView) findViewById(R.id.company_records_agree_list);

		mInflater = LayoutInflater.from(this);
		// The data lists must exist before the adapters are attached, since getCount reads their
		// size right away.
		initData();
		mListAdapter = new MyAdapter1();
		mListView
				.setAdapter(mListAdapter);
		mListView.setXListViewListener(new ListIXListViewListener1());
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// the list has a header row, so item positions are offset by one
				Map<String, String> map = mListData
						.get(arg2 - 1);
				Intent intent = new Intent(CompanyRecordsActivity.this, CompanyRecordsDetailsActivity.class);
				// Copies every key of the record, including those added by getStudyType, so the
				// details screen reads values by the same keys used here.
				for (Entry<String, String> entry : map.entrySet()) {
					intent.putExtra(entry.getKey(), entry.getValue());
				}
				startActivity(intent);
			}
		});
		
		mListView2 = (XListView) findViewById(R.id.company_records_disagree_list);
		mListAdapter2 = new MyAdapter2();
		mListView2
				.setAdapter(mListAdapter2);
		mListView2.setXListViewListener(new ListIXListViewListener2());
		mListView2.setPullRefreshEnable(true);
		mListView2.setPullLoadEnable(true);
		mListView2.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Map<String, String> map = mListData2
						.get(arg2 - 1);
				Intent intent = new Intent(CompanyRecordsActivity.this, CompanyRecordsDetailsActivity.class);
				for (Entry<String, String> entry : map.entrySet()) {
					intent.putExtra(entry.getKey(), entry.getValue());
				}
				startActivity(intent);
			}
		});
	}

	/**
	 * Both lists start empty; later loads only clear and refill these same instances, so the
	 * adapters never need a new list.
	 */
	private void initData() {
		mListData = new ArrayList<Map<String, String>>();
		mListData2 = new ArrayList<Map<String, String>>();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Posts one page request for passed plans. With is_load false the reply replaces mListData
	 * (refresh or first load); with is_load true it is appended (load more). The page number must
	 * already be set by the caller before this runs.
	 */
	private void getCompanyPlanAgreeList(final boolean is_load) {
		UserInfo info = PreferencesUtils.getUserInfo(this);
		JSONObject data = new JSONObject();
		try {
			data.put("token", info.getUser_token());
			data.put("pageNo", mList1PageNo);
			data.put("pageSize", mList1PageSize);
			data.put("orderBy", "createtime");
			// The status value is the only request field that separates this list from the
			// not-passed list.
			data.put("status", PlanStatus.PLAN_STATUS_PASSED);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.i("http_server", HttpUrl.MANAGER_GET_COMPANY_PLAN_LIST + " : pageNo=" + mList1PageNo);
		XHttpClient.apiPost(HttpUrl.MANAGER_GET_COMPANY_PLAN_LIST, data.toString(), new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after either success or failure in this handler, so both the
				// refresh and the load-more indicators stop no matter which one started the
				// request.
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

				ToastUtil.show("连接出错");
				// Undoes the increment made in onLoadMore so that the next load-more asks for the
				// same page again. For example, page 2 becomes 3 in onLoadMore, and a failure here
				// returns it to 2.
				if (is_load) {
					mList1PageNo--;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					String data = new String(responseBody);
					LogUtil.i("http_server", data.toString());
					try {
						JSONObject obj = new JSONObject(data);
						// Only code "1" carries records; any other code leaves mListData and the
						// page fields as they were, apart from the "2000" case below.
						if (obj.optString("code").equals("1")) {

							// On a refresh the old rows are dropped only once a good reply
							// arrives, so a failed refresh keeps the previous rows on screen.
							if (!is_load) {
								mListData.clear();
							}
							JSONArray outTrains = obj.getJSONArray("inTrains");
							for (int i = 0; i < outTrains.length(); i++) {
								Map<String, String> map = new HashMap<String, String>();
								JSONObject train = outTrains.getJSONObject(i);
								JSONObject content = train
										.getJSONObject("content");
								int contentid = 0;
								int subid = 0;
								// optInt yields 0 when a key is missing. The adapter's "type" and
								// "course" keys are never put in this loop, so they come from the
								// map returned by getStudyType if they are present at all.
								contentid += content.optInt("contentid");
								subid += content.optInt("subid");
								map.putAll(DataListControl.getStudyType(
										contentid, subid));
								map.put("createtime",
										train.optString("createtime"));
								map.put("updatetime",
										train.optString("updatetime"));
								map.put("status", train.optString("status"));
								map.put("aprovalTime", train.optString("aprovalTime"));
								map.put("mark", train.optString("mark"));
								map.put("createUser", train.optString("createUser"));
								map.put("model", train.optString("model"));
								
								map.put("intrainid", train.optString("intrainid"));
								map.put("model", train.optString("model"));
								map.put("contentid", content.optString("contentid"));
								map.put("subid", content.optString("subid"));
								map.put("stuCount", train.optString("stuCount"));
								map.put("time", train.optString("time"));
								
								// getJSONObject throws when "address" or "budget" is absent. The
								// catch below then stops the loop, but rows already added for this
								// page stay in mListData.
								JSONObject address = train
										.getJSONObject("address");
								map.put("province",
										address.optString("province"));
								map.put("city", address.optString("city"));
								
								JSONObject budget = train
										.getJSONObject("budget");
								map.put("train",
										budget.optString("train"));
								map.put("meeting",
										budget.optString("meeting"));
								map.put("live",
										budget.optString("live"));
								map.put("traffic",
										budget.optString("traffic"));
								map.put("totalFee",
										train.optString("totalFee"));
								mListData.add(map);
							}
							// Stored for onLoadMore, which compares it with pageNo × pageSize to
							// decide whether another page exists.
							mList1Count = obj.optInt("total");
							mListAdapter.notifyDataSetChanged();
						} else if (obj.optString("code").equals("2000")) {
							// Clears the list only when no page has succeeded since start or
							// refresh (count still -1); after a success, a "2000" reply leaves the
							// loaded rows alone.
							if (mList1Count == -1) {
								mListData.clear();
								mListAdapter.notifyDataSetChanged();
							}
						} else {
							ToastUtil.show(obj.optString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Notifies the adapter so that any rows appended before the parse failure
						// appear on screen.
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
	 * Same request and parsing flow as getCompanyPlanAgreeList, but it uses the second list's
	 * fields, adapter and view and asks for the not-passed status.
	 */
	private void getCompanyPlanDisagreeList(final boolean is_load) {
		UserInfo info = PreferencesUtils.getUserInfo(this);
		JSONObject data = new JSONObject();
		try {
			data.put("token", info.getUser_token());
			data.put("pageNo", mList2PageNo);
			data.put("pageSize", mList2PageSize);
			data.put("orderBy", "createtime");
			data.put("status", PlanStatus.PLAN_STATUS_NOT_BY);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.i("http_server", HttpUrl.MANAGER_GET_COMPANY_PLAN_LIST + " : pageNo=" + mList2PageNo);
		XHttpClient.apiPost(HttpUrl.MANAGER_GET_COMPANY_PLAN_LIST, data.toString(), new AsyncHttpResponseHandler() {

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
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

				ToastUtil.show("连接出错");
				if (is_load) {
					// Rolls back the increment made by ListIXListViewListener2.onLoadMore so that
					// the page can be retried.
					mList2PageNo--;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					String data = new String(responseBody);
					LogUtil.i("http_server", data.toString());
					try {
						JSONObject obj = new JSONObject(data);
						if (obj.optString("code").equals("1")) {

							if (!is_load) {
								mListData2.clear();
							}
							JSONArray outTrains = obj.getJSONArray("inTrains");
							for (int i = 0; i < outTrains.length(); i++) {
								Map<String, String> map = new HashMap<String, String>();
								JSONObject train = outTrains.getJSONObject(i);
								JSONObject content = train
										.getJSONObject("content");
								int contentid = 0;
								int subid = 0;
								contentid += content.optInt("contentid");
								subid += content.optInt("subid");
								map.putAll(DataListControl.getStudyType(
										contentid, subid));
								map.put("createtime",
										train.optString("createtime"));
								map.put("updatetime",
										train.optString("updatetime"));
								map.put("status", train.optString("status"));
								map.put("aprovalTime", train.optString("aprovalTime"));
								map.put("mark", train.optString("mark"));
								map.put("createUser", train.optString("createUser"));
								map.put("model", train.optString("model"));
								
								map.put("intrainid", train.optString("intrainid"));
								map.put("model", train.optString("model"));
								map.put("contentid", content.optString("contentid"));
								map.put("subid", content.optString("subid"));
								map.put("stuCount", train.optString("stuCount"));
								map.put("time", train.optString("time"));
								
								JSONObject address = train
										.getJSONObject("address");
								map.put("province",
										address.optString("province"));
								map.put("city", address.optString("city"));
								
								JSONObject budget = train
										.getJSONObject("budget");
								map.put("train",
										budget.optString("train"));
								map.put("meeting",
										budget.optString("meeting"));
								map.put("live",
										budget.optString("live"));
								map.put("traffic",
										budget.optString("traffic"));
								map.put("totalFee",
										train.optString("totalFee"));
								mListData2.add(map);
							}
							mList2Count = obj.optInt("total");
							mListAdapter2.notifyDataSetChanged();
						} else if (obj.optString("code").equals("2000")) {
							// As in the passed list, an empty reply clears the rows only before
							// the first success after start or refresh.
							if (mList2Count == -1) {
								mListData2.clear();
								mListAdapter2.notifyDataSetChanged();
							}
						} else {
							ToastUtil.show(obj.optString("msg"));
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

	/**
	 * Switches visibility only; neither list is reloaded, so each keeps its rows and paging state
	 * while it is hidden.
	 */
	class MyOnCheckedChangeListener implements OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.company_records_agree:
				mListView2.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				break;
			case R.id.company_records_disagree:
				mListView.setVisibility(View.GONE);
				mListView2.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Drives paging for the passed list; the scroll callbacks are required by the interfaces and
	 * do nothing here.
	 */
	class ListIXListViewListener1 implements IXListViewListener, OnXScrollListener {

		@Override
		public void onXScrolling(View view) {
		}

		@Override
		public void onRefresh() {
			// Returns to the first page and marks the total as unknown before the request, so the
			// reply replaces the rows and load-more is blocked until the new total arrives.
			mList1PageNo = 1;
			mList1Count = -1;
			getCompanyPlanAgreeList(false);
		}

		@Override
		public void onLoadMore() {

			// Stops when the pages already requested cover the total. With size 10 and total 25,
			// pages 1 and 2 give 10 and 20 (both below 25), so loading continues; page 3 gives 30
			// ≥ 25, so it stops. A count of -1 always stops, since 10 ≥ -1.
			if (mList1PageNo * mList1PageSize >= mList1Count) {
				mListView.stopLoadMore();
				ToastUtil.show("已显示所有数据");
			} else {
				mList1PageNo++;
				getCompanyPlanAgreeList(true);
			}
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
	 * Same paging rules as ListIXListViewListener1, applied to the not-passed list and its fields.
	 */
	class ListIXListViewListener2 implements IXListViewListener, OnXScrollListener {

		@Override
		public void onXScrolling(View view) {
		}

		@Override
		public void onRefresh() {
			mList2PageNo = 1;
			mList2Count = -1;
			getCompanyPlanDisagreeList(false);
		}

		@Override
		public void onLoadMore() {

			// Same comparison as the passed list; for example, page 1 × 10 ≥ 8 stops at once when
			// only 8 records exist.
			if (mList2PageNo * mList2PageSize >= mList2Count) {
				mListView2.stopLoadMore();
				ToastUtil.show("已显示所有数据");
			} else {
				mList2PageNo++;
				getCompanyPlanDisagreeList(true);
			}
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
	 * Adapter for the passed list; item ids are just positions, and a recycled convertView is
	 * reused rather than inflated again.
	 */
	class MyAdapter1 extends BaseAdapter {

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
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_list_company_records, null);
			}
			// Looks up each child view through ViewHolder.get on the row view rather than calling
			// findViewById directly here.
			TextView type = ViewHolder.get(convertView,
					R.id.item_list_company_records_type);
			TextView date = ViewHolder.get(convertView,
					R.id.item_list_company_records_date);
			TextView content = ViewHolder.get(convertView,
					R.id.item_list_company_records_content);
			TextView status = ViewHolder.get(convertView,
					R.id.item_list_company_records_status);
			
			Map<String, String> map = mListData.get(position);
			
			// Joins the two study-type values with "/"; if getStudyType did not supply a key, the
			// map returns null and that text is shown.
			content.setText(map.get("type")+"/"+map.get("course"));
			date.setText(DateUtils.convert(map.get("createtime")));
			// Maps the model code 1–6 to a teaching-form label. Any other value leaves the type
			// TextView's text unchanged, and because rows are recycled, that may be text from an
			// earlier row.
			int model = Integer.parseInt(map.get("model"));
			switch (model) {
			case 1:
				type.setText("外聘讲师");
				break;
			case 2:
				type.setText("内聘讲师");
				break;
			case 3:
				type.setText("内部分享");
				break;
			case 4:
				type.setText("视频在线");
				break;
			case 5:
				type.setText("活动组织");
				break;
			case 6:
				type.setText("读书会");
				break;
			default:
				break;
			}
			
			// Shows the approval time followed by the passed label, drawn in green to set it apart
			// from the red not-passed rows.
			status.setText(DateUtils.convert(map.get("aprovalTime"))+"审核通过");
			status.setTextColor(getResources().getColor(R.color.board_color_green));
			
			return convertView;
		}

	}
	
	/**
	 * Adapter for the not-passed list. It uses the same row layout and field binding as MyAdapter1
	 * and differs only in the status label and its color.
	 */
	class MyAdapter2 extends BaseAdapter {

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
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_list_company_records, null);
			}
			TextView type = ViewHolder.get(convertView,
					R.id.item_list_company_records_type);
			TextView date = ViewHolder.get(convertView,
					R.id.item_list_company_records_date);
			TextView content = ViewHolder.get(convertView,
					R.id.item_list_company_records_content);
			TextView status = ViewHolder.get(convertView,
					R.id.item_list_company_records_status);
			
			Map<String, String> map = mListData2.get(position);
			
			content.setText(map.get("type")+"/"+map.get("course"));
			date.setText(DateUtils.convert(map.get("createtime")));
			// Same 1–6 model mapping as MyAdapter1; values outside that range leave the existing
			// text in place.
			int model = Integer.parseInt(map.get("model"));
			switch (model) {
			case 1:
				type.setText("外聘讲师");
				break;
			case 2:
				type.setText("内聘讲师");
				break;
			case 3:
				type.setText("内部分享");
				break;
			case 4:
				type.setText("视频在线");
				break;
			case 5:
				type.setText("活动组织");
				break;
			case 6:
				type.setText("读书会");
				break;
			default:
				break;
			}
			
			// Shows the approval time followed by the not-passed label in red, the one visual
			// difference from the passed rows.
			status.setText(DateUtils.convert(map.get("aprovalTime"))+"审核不通过");
			status.setTextColor(getResources().getColor(R.color.board_color_red));
			
			return convertView;
		}

	}
}
