/*
 * Shows the paged list of people tied to the training id passed in the intent. onCreate sets up
 * the title bar and list, then requests page 1. Pulling down resets paging and requests again.
 * Pulling up moves to the next page only while the loaded pages fall short of the server total.
 * Each response either replaces mListData (refresh) or appends to it (load more), then notifies
 * MyAdapter, which draws one row per map.
 */
package com.raldebex.oaedu.ui.plan;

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

public class ViewExecutableStudentsActivity extends BaseActivity implements View.OnClickListener,
		XListView.OnXScrollListener, XListView.IXListViewListener {

	private XListView mListView;
	private LayoutInflater mInflater;
	private List<Map<String, String>> mListData;
	private MyAdapter mMyAdapter;

	/**
	 * Paging state: mPageNo counts from 1, and mCount holds the server's total. mCount stays -1
	 * until a success response arrives after creation or the last refresh.
	 */
	private int mPageSize = 10;
	private int mPageNo = 1;
	private int mCount = -1;
	
	/**
	 * Sent as intrainid in every request; it is -1 when the intent carries no such extra.
	 */
	private long mIntrainid = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_executable_students);
		mIntrainid = getIntent().getLongExtra("intrainid", -1);

		initTitle();
		initView();
		getStudentsList(false);
	}

	private void initTitle() {
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("执行人员信息");
	}

	private void initView() {
		mListView = (XListView) findViewById(R.id.view_executable_students_list);
		mInflater = LayoutInflater.from(this);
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
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void onRefresh() {
		mPageNo = 1;
		// Setting mCount back to -1 makes a later code 2000 response clear the list instead of
		// keeping stale rows.
		mCount = -1;
		getStudentsList(false);
	}

	@Override
	public void onLoadMore() {
		// Compares the rows already requested with the total. With size 10 and total 25, page 2
		// gives 20 < 25, so page 3 loads; after that, 30 >= 25 stops. Before any total arrives
		// mCount is -1, so load more stops at once.
		if (mPageNo * mPageSize >= mCount) {
			mListView.stopLoadMore();
			ToastUtil.show("已显示所有数据");
		} else {
			mPageNo++;
			getStudentsList(true);
		}
	}

	@Override
	public void onXScrolling(View arg0) {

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
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_list_students, null);
			}
			Map<String, String> map = mListData.get(position);
			TextView name = ViewHolder.get(convertView, R.id.students_name);
			TextView number = ViewHolder.get(convertView, R.id.students_number);
			TextView department = ViewHolder.get(convertView,
					R.id.students_department);
			TextView post = ViewHolder.get(convertView, R.id.students_post);
			TextView phone = ViewHolder.get(convertView, R.id.students_phone);
			TextView email = ViewHolder.get(convertView, R.id.students_email);
			// These keys match the ones filled for each student in onSuccess, where a missing JSON
			// field becomes an empty string rather than null.
			name.setText(map.get("realName"));
			number.setText(map.get("stuNum"));
			department.setText(map.get("department"));
			post.setText(map.get("job"));
			phone.setText(map.get("cellPhone"));
			email.setText(map.get("username"));
			return convertView;
		}
	}

	/**
	 * 获取学员列表
	 */
	private void getStudentsList(final boolean isLoad) {
		// Builds the JSON body from the stored token plus paging, a fixed createtime ordering and
		// the training id. A put failure is only printed, and the request still goes out.
		final UserInfo info = PreferencesUtils
				.getUserInfo(ViewExecutableStudentsActivity.this);
		JSONObject data = new JSONObject();
		try {
			data.put("token", info.getUser_token());
			data.put("pageNo", mPageNo);
			data.put("pageSize", mPageSize);
			data.put("orderBy", "createtime");
			data.put("intrainid", mIntrainid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = "";
		// Managers post to one endpoint and every other user type to another, both with the same
		// body.
		if (info.getUser_type() == UserInfo.USER_TYPE_MANAGER) {
			url = HttpUrl.MANAGER_VIEW_EXECUTABLE_STUDENTS;
		} else {
			url = HttpUrl.STUDENT_VIEW_EXECUTABLE_STUDENTS;
		}
		LogUtil.i("http_server", url);
		XHttpClient.apiPost(url, data.toString(),
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						// A new dialog is created for each request and kept in progressDialogBar
						// so that onFinish can dismiss it.
						progressDialogBar = ProgressDialogBar
								.createDialog(ViewExecutableStudentsActivity.this);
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
						// Both pull indicators are stopped whichever one started the request, on
						// success and failure alike.
						mListView.stopRefresh();
						mListView.stopLoadMore();
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] responseBody, Throwable error) {
						ToastUtil.show("连接出错");
						if (isLoad) {
							// Undoes the increment made in onLoadMore, so the next pull-up asks
							// for the same page again.
							mPageNo--;
						}
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							byte[] responseBody) {
						try {
							String data = new String(responseBody);
							LogUtil.i("http_server", data.toString());
							System.out.println("================     "
									+ data.toString());
							try {
								JSONObject obj = new JSONObject(data);
								// Code "1" carries data: the total is stored, a refresh clears old
								// rows before appending, and load more only appends. A missing
								// students array throws and lands in the JSONException branch.
								if (obj.optString("code").equals("1")) {
									mCount = obj.optInt("total");
									JSONArray students = obj
											.getJSONArray("students");
									if (!isLoad) {
										mListData.clear();
									}
									if (students != null) {
										for (int i = 0; i < students.length(); i++) {
											JSONObject stu = students
													.getJSONObject(i);
											Map<String, String> st = new HashMap<String, String>();
											st.put("username", stu.optString("username"));
											st.put("cellPhone", stu.optString("cellPhone"));
											st.put("stuNum", stu.optString("stuNum"));
											st.put("realName", stu.optString("realName"));
											st.put("department", stu.optString("department"));
											st.put("job", stu.optString("job"));
											mListData.add(st);
										}
									}
									mMyAdapter.notifyDataSetChanged();
								} else {
									if (obj.optString("code").equals("2000")) {
										// For code 2000 the list is emptied only if no total has
										// arrived since creation or the last refresh; otherwise
										// the rows already shown are kept.
										if (mCount == -1) {
											mListData.clear();
											mMyAdapter.notifyDataSetChanged();
										}
									} else {
										ToastUtil.show(obj.optString("msg"));
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								mMyAdapter.notifyDataSetChanged();
								ToastUtil.show("数据出错");
							}
						} catch (Exception e) {
							// Catches anything else thrown while handling the body, such as a null
							// responseBody reaching the String constructor.
							ToastUtil.show("数据出错");
						}
					}
				});

	}

	protected Dialog progressDialogBar;
}
