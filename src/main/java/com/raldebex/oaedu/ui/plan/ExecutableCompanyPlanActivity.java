/*
 * Lets the user confirm how a plan will be carried out: it fills in start time, end time and
 * address from the launching intent, loads a paged list of students from the server, and posts the
 * plan with the checked students' uids. onCreate reads the plan id, builds the views and adapter,
 * and only then requests the first page, because the response handlers touch the adapter. The
 * shared state is mListData (the displayed rows), mStu (the selected uids) and the paging counters
 * mPageNo and mCount. These are read by the adapter, the row click handler, the load-more callback
 * and both network handlers.
 */
package com.raldebex.oaedu.ui.plan;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.raldebex.oaedu.R;
import com.raldebex.oaedu.model.HttpUrl;
import com.raldebex.oaedu.model.UserInfo;
import com.raldebex.oaedu.ui.BaseActivity;
import com.raldebex.oaedu.utils.DateUtils;
import com.raldebex.oaedu.utils.LogUtil;
import com.raldebex.oaedu.utils.PreferencesUtils;
import com.raldebex.oaedu.utils.StringUtils;
import com.raldebex.oaedu.utils.ToastUtil;
import com.raldebex.oaedu.utils.XHttpClient;
import com.raldebex.oaedu.widgets.DateTimePickerDialog3;
import com.raldebex.oaedu.widgets.ProgressDialogBar;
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
 * 确定执行计划信息页面
 * 
 */
@SuppressLint("NewApi")
public class ExecutableCompanyPlanActivity extends BaseActivity implements
		View.OnClickListener, XListView.OnXScrollListener,
		XListView.IXListViewListener {

	private TextView mStartTime;
	private TextView mEndTime;
	private EditText mAddress;
	private TextView mSubmit;
	private TextView mCancel;
	private XListView mListView;
	private LayoutInflater mInflater;
	private MyAdapter mMyAdapter;
	/**
	 * Rows as maps keyed by the server's field names. getStudentsList fills them, and the adapter
	 * and the row click handler read them by position.
	 */
	private List<Map<String, String>> mListData;
	/**
	 * Replaced with a new dialog at the start of every request, so it always refers to the latest
	 * request's dialog.
	 */
	protected Dialog progressDialogBar;
	private int mPageSize = 10;
	private int mPageNo = 1;
	/**
	 * Total number of students reported by the server, or -1 when no successful page has arrived
	 * since the last reset.
	 */
	private int mCount = -1;
	/**
	 * uids of the checked students, kept as strings. They are converted to numbers only when the
	 * plan is submitted.
	 */
	private List<String> mStu = new ArrayList<String>();
	/**
	 * Stays -1 if the launching intent has no "intrainid" extra, and is then sent unchanged.
	 */
	private long mIntrainid = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_executable_company_plan);

		mIntrainid = getIntent().getLongExtra("intrainid", -1);
		initTitle();
		initView();
		// isLoad is false, so a successful response replaces the list rather than appending to it.
		getStudentsList(false);
	}

	private void initTitle() {
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("确定执行信息");
	}

	private void initView() {
		mStartTime = (TextView) findViewById(R.id.executable_start_time);
		// The start time shown is derived from the "time" extra through two DateUtils conversions.
		// The end time below is computed from this displayed text.
		mStartTime.setText(DateUtils.convert(DateUtils
				.convert2longYM(getIntent().getStringExtra("time")) + ""));
		mStartTime.setOnClickListener(this);
		mEndTime = (TextView) findViewById(R.id.executable_end_time);
		// The end time is the start text passed to DateUtils with an offset of 1.
		mEndTime.setText(DateUtils.getStringDateFromSomeday(mStartTime
				.getText().toString(), 1));
		mEndTime.setOnClickListener(this);
		mAddress = (EditText) findViewById(R.id.executable_adds);
		mAddress.setText(getIntent().getStringExtra("adds"));
		mSubmit = (TextView) findViewById(R.id.executable_confirm);
		mSubmit.setOnClickListener(this);
		mCancel = (TextView) findViewById(R.id.executable_cancel);
		mCancel.setOnClickListener(this);
		mListView = (XListView) findViewById(R.id.students_listview);
		mInflater = LayoutInflater.from(this);
		// Must run before the adapter is set, since getCount reads mListData immediately.
		initData();
		mMyAdapter = new MyAdapter();
		mListView.setAdapter(mMyAdapter);
		mListView.setXListViewListener(this);
		// Pull-to-refresh is off, so paging only advances through onLoadMore.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position is offset by one because of the list header
				final Map<String, String> student = mListData.get(position - 1);
				CheckBox cb = (CheckBox) view
						.findViewById(R.id.students_checkbox);
				// The box's current state decides the action. Unchecking removes every entry equal
				// to this uid, and checking adds it once. getView rebuilds each box from mStu, so
				// the list and the boxes stay in step.
				if (cb.isChecked()) {
					cb.setChecked(false);
					Iterator<String> it = mStu.iterator();
					while (it.hasNext()) {
						if (student.get("uid").equals(it.next())) {
							it.remove();
						}
					}
				} else {
					cb.setChecked(true);
					mStu.add(student.get("uid"));
				}

			}
		});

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

	/**
	 * Shows one row per entry in mListData. The item id is simply the position.
	 */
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
						R.layout.item_list_students_in_ececutable, null);
			}
			// Fills every field on each call, because a recycled view still holds the previous
			// row's text.
			Map<String, String> map = mListData.get(position);
			TextView name = ViewHolder.get(convertView, R.id.students_name);
			TextView number = ViewHolder.get(convertView, R.id.students_number);
			TextView department = ViewHolder.get(convertView,
					R.id.students_department);
			TextView post = ViewHolder.get(convertView, R.id.students_post);
			TextView phone = ViewHolder.get(convertView, R.id.students_phone);
			TextView email = ViewHolder.get(convertView, R.id.students_email);
			name.setText(map.get("realName"));
			number.setText(map.get("stuNum"));
			department.setText(map.get("department"));
			post.setText(map.get("job"));
			phone.setText(map.get("cellPhone"));
			email.setText(map.get("username"));
			// A recycled row shows its own student's choice, which the click toggles.
			((CheckBox) ViewHolder.get(convertView, R.id.students_checkbox))
					.setChecked(mStu.contains(map.get("uid")));
			return convertView;
		}
	}

	@Override
	public void onRefresh() {
		// Resetting mCount to -1 also lets a code "2000" reply clear the list.
		mPageNo = 1;
		mCount = -1;
		getStudentsList(false);
	}

	@Override
	public void onLoadMore() {
		// With 10 per page, on page 2 and a total of 15, 2*10=20 ≥ 15, so loading stops. Before
		// any total is known, mCount is -1 and the test is always true.
		if (mPageNo * mPageSize >= mCount) {
			mListView.stopLoadMore();
			ToastUtil.show("已显示所有数据");
		} else {
			// The page is advanced before the request. onFailure undoes this for load requests, so
			// the next load retries the same page.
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
		case R.id.executable_start_time:
			// The picker is given the field and its current text as the initial value.
			DateTimePickerDialog3 datePicker1 = new DateTimePickerDialog3(
					mStartTime, mStartTime.getText().toString());
			datePicker1.show(getFragmentManager(), "");
			break;
		case R.id.executable_end_time:
			DateTimePickerDialog3 datePicker2 = new DateTimePickerDialog3(
					mEndTime, mEndTime.getText().toString());
			datePicker2.show(getFragmentManager(), "");
			break;
		case R.id.executable_cancel:
			finish();
			break;
		case R.id.executable_confirm:

			executablePlan();

			break;
		default:
			break;
		}
	}

	/**
	 * Requests page mPageNo, ordered by "createtime". isLoad true appends the result to the list,
	 * and false replaces it.
	 */
	private void getStudentsList(final boolean isLoad) {
		UserInfo info = PreferencesUtils.getUserInfo(this);
		JSONObject data = new JSONObject();
		try {
			data.put("token", info.getUser_token());
			data.put("pageNo", mPageNo);
			data.put("pageSize", mPageSize);
			data.put("orderBy", "createtime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.i("http_server",
				HttpUrl.GET_STUDENT_LIST);
		XHttpClient.apiPost(
				HttpUrl.GET_STUDENT_LIST,
				data.toString(), new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						progressDialogBar = ProgressDialogBar
								.createDialog(ExecutableCompanyPlanActivity.this);
						if (!progressDialogBar.isShowing()) {
							progressDialogBar.show();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Skips dismissing the dialog once the activity is finishing.
						if (progressDialogBar.isShowing() && !isFinishing()) {
							progressDialogBar.dismiss();
						}
						// Both indicators are stopped whatever the outcome, so the list never
						// stays in a loading state.
						mListView.stopRefresh();
						mListView.stopLoadMore();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtil.show("连接出错");
						if (isLoad) {
							// Restores the page counter that onLoadMore advanced before this
							// request.
							mPageNo--;
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String data;
						try {
							data = new String(responseBody);
							LogUtil.i("http_server", data.toString());
							System.out
									.println("================     "
											+ data.toString());
							try {
								JSONObject obj = new JSONObject(data);
								// Code "1" is success. The stored total drives the stop test in
								// onLoadMore.
								if (obj.optString("code").equals("1")) {
									mCount = obj.optInt("total");
									// getJSONArray throws when "students" is absent, which leads
									// to the JSONException branch below.
									JSONArray students = obj
											.getJSONArray("students");
									// Only a first or refreshed page clears old rows; load-more
									// pages are appended after them.
									if (!isLoad) {
										mListData.clear();
									}
									if (students != null) {
										for (int i = 0; i < students.length(); i++) {
											JSONObject stu = students
													.getJSONObject(i);
											// optString yields an empty string for a missing key,
											// so every map value is non-null. This keeps the uid
											// comparison in the click handler from failing on
											// null.
											Map<String, String> st = new HashMap<String, String>();
											st.put("username",
													stu.optString("username"));
											st.put("cellPhone",
													stu.optString("cellPhone"));
											st.put("stuNum",
													stu.optString("stuNum"));
											st.put("realName",
													stu.optString("realName"));
											st.put("department",
													stu.optString("department"));
											st.put("job",
													stu.optString("job"));
											st.put("uid",
													stu.optString("uid"));
											mListData.add(st);
										}
									}

									mMyAdapter.notifyDataSetChanged();
								} else if (obj.optString("code")
										.equals("2000")) {
									// Code "2000" empties the list only when no total has been
									// received since the last reset. Otherwise rows loaded earlier
									// stay on screen.
									if (mCount == -1) {
										mListData.clear();
										mMyAdapter.notifyDataSetChanged();
									}
								} else {
									ToastUtil.show(obj.optString("msg"));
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

	/**
	 * Checks the address first, then that at least one student is selected. Only when both pass is
	 * the plan posted.
	 */
	private void executablePlan() {
		String adds = mAddress.getText().toString();
		if (StringUtils.isEmpty2(adds)) {
			ToastUtil.show("请填写完整信息");
		} else if (mStu.size() <= 0) {
			ToastUtil.show("请先选择学员");
		} else {
			UserInfo info = PreferencesUtils.getUserInfo(this);
			JSONObject data = new JSONObject();
			try {
				data.put("token", info.getUser_token());
				data.put("intrainid", mIntrainid);
				// Both times are read back from the displayed text, so any value chosen in the
				// pickers is what gets sent.
				data.put("startTime", DateUtils.convert2longYMSubmit(mStartTime
						.getText().toString()));
				data.put("endTime", DateUtils.convert2longYMSubmit(mEndTime
						.getText().toString()));
				data.put("detailAddress", adds);
				JSONArray stu = new JSONArray();
				for (String uid : mStu) {
					// Each stored uid string is parsed to a long, so "uids" is sent as an array of
					// numbers.
					stu.put(Long.parseLong(uid));
				}
				data.put("uids", stu);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			LogUtil.i("http_server",
					HttpUrl.MANAGER_EXECUTABLE_MANAGE_PLAN);
			XHttpClient.apiPost(
					HttpUrl.MANAGER_EXECUTABLE_MANAGE_PLAN,
					data.toString(), new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
							super.onStart();
							progressDialogBar = ProgressDialogBar
									.createDialog(ExecutableCompanyPlanActivity.this);
							if (!progressDialogBar.isShowing()) {
								progressDialogBar.show();
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();
							if (progressDialogBar.isShowing()) {
								progressDialogBar.dismiss();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							ToastUtil.show("连接出错");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String data;
							try {
								data = new String(responseBody);
								LogUtil.i("http_server", data.toString());
								System.out.println("================     "
										+ data.toString());
								try {
									JSONObject obj = new JSONObject(data);
									if (obj.optString("code").equals("1")) {
										ToastUtil.show("操作成功");
										// Result code 10021 is set before finish so the launching
										// screen receives it.
										setResult(10021);
										finish();
									} else {
										ToastUtil.show(obj.optString("msg"));
									}

								} catch (JSONException e) {
									e.printStackTrace();
									ToastUtil.show("数据出错");
								}
							} catch (Exception e) {
								ToastUtil.show("数据出错");
							}
						}
					});
		}
	}

}
