/*
 * Shows the user's credit list one page at a time, loaded from the server with
 * XHttpClient.apiPost. A pull-to-refresh resets to page 1 and replaces the rows, and load-more
 * asks for the next page and appends it. mPageNo, mCount and mListData are shared between these
 * listener callbacks, the response handler and the adapter, so the handler must see the same
 * isLoad flag the caller used. Each request shows a progress dialog, and onFinish clears both list
 * indicators.
 */
package com.raldebex.oaedu.ui.manage;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.raldebex.oaedu.R;
import com.raldebex.oaedu.model.HttpUrl;
import com.raldebex.oaedu.model.UserInfo;
import com.raldebex.oaedu.ui.BaseActivity;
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

public class CreaditActivity extends BaseActivity implements View.OnClickListener,
		XListView.OnXScrollListener, XListView.IXListViewListener {

	private XListView mListView;
	/**
	 * Each row is a map with "type", "courseName" and "credit" keys, filled by the response
	 * handler and read by MyAdapter.
	 */
	private List<Map<String, String>> mListData;
	private MyAdapter mMyAdapter;
	private LayoutInflater mInflater;
	private int mPageSize = 10;
	/**
	 * Page numbers start at 1, matching what the server's pageNo field receives.
	 */
	private int mPageNo = 1;
	/**
	 * A value of -1 means no total is known yet. It is set from the server's "total" on success
	 * and reset by onRefresh.
	 */
	private int mCount = -1;
	protected Dialog progressDialogBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creadit);
		initTitle();
		initView();
		getStudentsList(false);
	}

	private void initTitle() {
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("学分");
	}

	private void initView() {
		mListView = (XListView) findViewById(R.id.creadit_list);
		mInflater = LayoutInflater.from(CreaditActivity.this);
		// The list must exist before the adapter is attached, because getCount reads its size
		// straight away.
		initData();
		mMyAdapter = new MyAdapter();
		mListView.setAdapter(mMyAdapter);
		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
	}

	private void initData() {
		mListData = new ArrayList<Map<String, String>>();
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
		// Resetting mCount to -1 also lets a "2000" reply clear the old rows.
		mPageNo = 1;
		mCount = -1;
		getStudentsList(false);
	}

	@Override
	public void onLoadMore() {
		// Stops once the loaded pages cover the total. With a total of 20, page 2 gives 2*10 >=
		// 20, so nothing more is asked. With a total of 25, page 3 is requested. While mCount is
		// still -1 this is always true, so no extra page is fetched before the first reply.
		if (mPageNo * mPageSize >= mCount) {
			mListView.stopLoadMore();
			ToastUtil.show("已显示所有数据");
		} else {
			mPageNo++;
			getStudentsList(true);
		}
	}

	@Override
	public void onXScrolling(View view) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		}
	}

	/** 学分列表数据填充's adapter **/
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are reused when possible. Their text is always overwritten, so no stale
			// values carry over.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_list_creadits,
						null);
			}
			Map<String, String> map = mListData.get(position);
			TextView type = ViewHolder.get(convertView, R.id.creadit_type);
			TextView courseName = ViewHolder.get(convertView,
					R.id.creadit_content);
			TextView credit = ViewHolder.get(convertView, R.id.creadit_number);
			type.setText(map.get("type"));
			courseName.setText(map.get("courseName"));
			credit.setText(map.get("credit"));

			return convertView;
		}
	}
	

	/**
	 * isLoad true means append the next page and roll the page number back on failure. false means
	 * replace the whole list.
	 */
	private void getStudentsList(final boolean isLoad) {
		UserInfo info = PreferencesUtils.getUserInfo(CreaditActivity.this);
		JSONObject data = new JSONObject();
		try {
			data.put("token", info.getUser_token());
			data.put("pageNo", mPageNo);
			data.put("pageSize", mPageSize);
			// The request body carries the stored user token, the current page, the page size and
			// a fixed createtime ordering.
			data.put("orderBy", "createtime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.i("http_server", HttpUrl.MANAGER_VIEW_CREDIT + " : pageNo " + mPageNo + ", pageSize " + mPageSize);
		XHttpClient.apiPost(HttpUrl.MANAGER_VIEW_CREDIT, data.toString(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						// A new dialog is made for every request and stored in the shared field,
						// which onFinish then dismisses.
						progressDialogBar = ProgressDialogBar
								.createDialog(CreaditActivity.this);
						if (!progressDialogBar.isShowing()) {
							progressDialogBar.show();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// The dialog is only dismissed while the activity is still running. Both
						// the refresh and load-more indicators are stopped whatever the outcome.
						if (progressDialogBar.isShowing()
								&& !isFinishing()) {
							progressDialogBar.dismiss();
						}
						mListView.stopRefresh();
						mListView.stopLoadMore();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtil.show("连接出错");
						if (isLoad) {
							// Undoes the increment made in onLoadMore, so the next load-more asks
							// for the same page again.
							mPageNo--;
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
									mCount = obj.optInt("total");
									// getJSONArray throws if "credits" is absent, which ends in
									// the data error toast below without touching the list.
									JSONArray students = obj.getJSONArray("credits");
									if (!isLoad) {
										mListData.clear();
									}
									if (students != null) {
										for (int i = 0; i < students.length(); i++) {
											JSONObject stu = students
													.getJSONObject(i);
											Map<String, String> st = new HashMap<String, String>();
											st.put("type",
													stu.optString("type"));
											st.put("courseName",
													stu.optString("courseName"));
											st.put("credit",
													stu.optString("credit"));
											mListData.add(st);
										}
									}
									mMyAdapter.notifyDataSetChanged();
								} else if (obj.optString("code").equals("2000")) {
									// For code "2000" the list is emptied only when no total is
									// known yet, that is on the first load or after a refresh.
									// During load-more the rows already shown are kept.
									if (mCount == -1) {
										mListData.clear();
										mMyAdapter.notifyDataSetChanged();
									}
								} else {
									// Any other code shows the server's own msg text.
									ToastUtil.show(obj
											.optString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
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
