/*
 * Shows a paged list of notices with pull-to-refresh and load-more, and opens the detail screen
 * for a tapped row by passing its id. Paging state is held in mPageNo, mPageSize and mCount, where
 * mCount is the server's total or -1 before one is known. getInformationList(isLoad) posts one
 * page request; on success a first load or refresh replaces the rows in mListData, and a load-more
 * appends to them, after which the adapter is notified. onRefresh resets paging, onLoadMore
 * advances the page unless every row has been fetched, and a failed load-more steps the page back.
 */
package com.raldebex.oaedu.ui.message;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.raldebex.oaedu.R;
import com.raldebex.oaedu.model.HttpUrl;
import com.raldebex.oaedu.model.UserInfo;
import com.raldebex.oaedu.ui.BaseActivity;
import com.raldebex.oaedu.utils.DateUtils;
import com.raldebex.oaedu.utils.LogUtil;
import com.raldebex.oaedu.utils.PreferencesUtils;
import com.raldebex.oaedu.utils.ToastUtil;
import com.raldebex.oaedu.utils.XHttpClient;
import com.raldebex.oaedu.widgets.ProgressDialogBar;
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

public class InformationListActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener, XListView.OnXScrollListener {

	/**
	 * One map per notice, holding the string keys createtime, title, type, summary, companyid and
	 * informationid that onSuccess fills.
	 */
	private List<Map<String, String>> mListData;
	private XListView mListView;
	private LayoutInflater mInflater;
	private MyAdapter mMyAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_information);
		initTitle();
		initView();
		getInformationList(false);
	}

	private void initTitle() {
		TextView backView = (TextView) findViewById(R.id.titlebar_back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.titlebar_title);
		titleView.setText("企业公告");
	}

	private void initView() {
		mListView = (XListView) findViewById(R.id.list_information_listview);
		mInflater = LayoutInflater.from(this);
		// The list must exist before the adapter is attached, since getCount reads its size.
		initData();
		mMyAdapter = new MyAdapter();
		mListView.setAdapter(mMyAdapter);
		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表头部占第0位
				Map<String, String> map = mListData.get(position - 1);
				Intent intent = new Intent(InformationListActivity.this,
						InformationDetalisActivity.class);
				// The id stays a string here; the detail screen parses it to an int before sending
				// it.
				intent.putExtra("informationid", map.get("informationid"));
				startActivity(intent);
			}
		});
	}

	private void initData() {
		mListData = new ArrayList<Map<String, String>>();
	}

	class MyAdapter extends BaseAdapter {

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
			// Row ids are just positions, as rows carry no stable numeric key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_list_information, null);

			}
			Map<String, String> item = mListData.get(position);
			TextView content = ViewHolder.get(convertView,
					R.id.item_list_information_title);
			TextView type = ViewHolder.get(convertView,
					R.id.item_list_information_type);
			TextView time = ViewHolder.get(convertView,
					R.id.item_list_information_time);
			
			content.setText(item.get("title"));
			// type is never null, because onSuccess always stores optString's result, which is ""
			// when absent; "1" shows the course label and anything else, including "", shows the
			// activity label.
			if (item.get("type").equals("1")) {
				type.setText("课程通知");
			} else {
				type.setText("活动通知");
			}
			time.setText(DateUtils.convert(item.get("createtime")));
			return convertView;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onRefresh() {
		// mCount goes back to -1 so the total is unknown again, and isLoad false makes the first
		// page replace the rows rather than append.
		mPageNo = 1;
		mCount = -1;
		getInformationList(false);
	}

	@Override
	public void onLoadMore() {
		
		// With 10 rows per page and a total of 25, page 2 gives 20 < 25 and page 3 is requested,
		// then page 3 gives 30 >= 25 and loading stops. While mCount is still -1, 10 >= -1 holds,
		// so load-more does nothing until a total has arrived.
		if (mPageNo * mPageSize >= mCount) {
			mListView.stopLoadMore();
			ToastUtil.show("已显示所有数据");
		} else {
			mPageNo++;
			getInformationList(true);
		}
	}

	@Override
	public void onXScrolling(View view) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back: {
			finish();
			break;
		}
		}

	}

	protected Dialog progressDialogBar;
	/**
	 * Sent with every request, and also used to decide in onLoadMore whether more pages remain.
	 */
	private int mPageSize = 10;
	/**
	 * Page numbers start at 1; onLoadMore raises it before its request, and a failed load-more
	 * lowers it again.
	 */
	private int mPageNo = 1;
	/**
	 * -1 means no total has been received since start or the last refresh; the code-2000 branch
	 * relies on this.
	 */
	private int mCount = -1;

	private void getInformationList(final boolean isLoad) {
		UserInfo user = PreferencesUtils.getUserInfo(this);
		JSONObject json = new JSONObject();
		try {
			json.put("token", user.getUser_token());
			json.put("pageNo", mPageNo);
			json.put("pageSize", mPageSize);
			// Asks the server to sort by creation time.
			json.put("orderBy", "createtime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = null;
		// Personal users get the student list endpoint; any other user type gets the general one.
		if (user.getUser_type() == UserInfo.USER_TYPE_PERSONAL) {
			url = HttpUrl.STUDENT_GET_LIST_INFORMATION;
		} else {
			url = HttpUrl.GET_LIST_INFORMATION;
		}
		LogUtil.i("http_server", url);
		XHttpClient.apiPost(url, json.toString(),
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						progressDialogBar = ProgressDialogBar
								.createDialog(InformationListActivity.this);
						if (!progressDialogBar.isShowing()) {
							progressDialogBar.show();
						}

					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (progressDialogBar.isShowing() && !isFinishing()) {
							progressDialogBar.dismiss();
						}
						// Both the refresh header and the load-more footer are stopped whatever
						// the outcome, since onFinish follows success and failure alike.
						mListView.stopRefresh();
						mListView.stopLoadMore();
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						ToastUtil.show("连接出错");
						if (isLoad) {
							// Undoes the increment done in onLoadMore so the next load-more asks
							// for the same page again.
							mPageNo--;
						}
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							String arg = new String(arg2);
							LogUtil.i("http_server", arg.toString());
							System.out.println("================     "
									+ arg.toString());

							try {
								JSONObject jobj = new JSONObject(arg);
								if (jobj.optString("code").equals("1")) {
									// optInt gives 0 when "total" is missing, which makes
									// onLoadMore treat every row as already shown.
									mCount = jobj.optInt("total");
									JSONArray informations = jobj
											.getJSONArray("informations");
									// Rows are cleared only once a page has come, so old rows stay
									// visible during a refresh and after a failed one. A load-more
									// keeps them and appends.
									if (!isLoad) {
										mListData.clear();
									}
									if (informations != null) {
										for (int i = 0; i < informations.length(); i++) {
											// The response object is not needed after this point,
											// so the variable is reused for each array element.
											jobj = informations.getJSONObject(i);
											Map<String, String> data = new HashMap<String, String>();
											data.put("createtime",
													jobj.optString("createtime"));
											data.put("title",
													jobj.optString("title"));
											data.put("type",
													jobj.optString("type"));
											data.put("summary",
													jobj.optString("summary"));
											data.put("companyid",
													jobj.optString("companyid"));
											data.put("informationid",
													jobj.optString("informationid"));
											mListData.add(data);
										}
									}
									mMyAdapter.notifyDataSetChanged();
								} else if (jobj.optString("code").equals("2000")) {
									if (mCount == -1) {
										mListData.clear();
										mMyAdapter.notifyDataSetChanged();
									}

								} else {
									ToastUtil.show(jobj.optString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// Rows may already be cleared or partly appended when parsing
								// fails midway, so the adapter is notified to match the list.
								mMyAdapter.notifyDataSetChanged();
								ToastUtil.show("数据出错");
							}
						} catch (Exception e) {
							ToastUtil.show("数据出错");
						}
					}
				});
	}

}
