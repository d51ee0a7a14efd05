/*
 * Shows a paged, pull-to-refresh list of personal plans waiting for approval and lets the user
 * agree or disagree with each one after typing a remark. getPersonalPlanList posts the current
 * page number and page size, flattens each returned plan into a string map in mListData, and
 * MyAdapter renders that list. mListPageNo and mListCount are shared paging state: onResume,
 * onRefresh and a successful decision reset them to 1 and -1 and reload, while onLoadMore asks for
 * the next page only while rows remain. A row's agree or disagree button stores its plan id in
 * mOuttrainid before opening the remark dialog, and setCompanyApprovalConfirm posts the decision
 * for that id.
 */
package com.raldebex.oaedu.ui.manage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.raldebex.oaedu.utils.StringUtils;
import com.raldebex.oaedu.utils.ToastUtil;
import com.raldebex.oaedu.utils.ToolsUtils;
import com.raldebex.oaedu.utils.XHttpClient;
import com.raldebex.oaedu.widgets.ProgressDialogBar;
import com.raldebex.oaedu.widgets.ViewHolder;
import com.raldebex.oaedu.widgets.XListView;
import com.raldebex.oaedu.widgets.XListView.IXListViewListener;
import com.raldebex.oaedu.widgets.XListView.OnXScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalPlanApprovalActivity extends BaseActivity implements
		OnXScrollListener, IXListViewListener, OnClickListener {

	private XListView mListView;
	private LayoutInflater mInflater;
	private List<Map<String, String>> mListData;
	private MyAdapter mListAdapter;
	/**
	 * The remark dialog opened most recently; the cancel button and a successful decision both
	 * dismiss it through this field.
	 */
	private Dialog mDialog;

	private int mListPageSize = 10; // 数据库查询数据的最大条数
	private int mListPageNo = 1; // 数据库查询数据的起始页、已经读取第几页
	/**
	 * -1 means no page has been counted since the last reset; a code 2000 reply clears the list
	 * only in that state.
	 */
	private int mListCount = -1; // 数据库中数据的总条数

	/**
	 * Id of the plan the open dialog acts on, set by a row button; while it is still -1,
	 * setCompanyApprovalConfirm refuses to post.
	 */
	private long mOuttrainid = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_plan_approval);
		initTitle();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onCreate, so the first fetch happens here, and coming back from the
		// details screen reloads page 1 as well.
		mListPageNo = 1;
		mListCount = -1;
		getPersonalPlanList(false);
	}

	private void initTitle() {
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		((TextView) findViewById(R.id.titlebar_title)).setText("个人计划审批");
	}

	private void initView() {
		mListView = (XListView) findViewById(R.id.personal_plan_approval_list);
		mInflater = LayoutInflater.from(this);

		initData();

		mListAdapter = new MyAdapter();
		mListView.setAdapter(mListAdapter);

		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);

		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long id) {
				// the list's header view takes position 0
				Map<String, String> map = mListData.get(pos - 1);
				// Every key of the row map becomes a string extra, and the details screen reads
				// outtrainid, province, city and the fees from them, so a key renamed in the
				// parser must be renamed there too.
				Intent intent = new Intent(PersonalPlanApprovalActivity.this,
						PersonalPlanApprovalDetailsActivity.class);
				for (Map.Entry<String, String> entry : map.entrySet()) {
					intent.putExtra(entry.getKey(), entry.getValue());
				}
				startActivity(intent);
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

	@Override
	public void onRefresh() {
		mListPageNo = 1;
		mListCount = -1;
		getPersonalPlanList(false);
	}

	@Override
	public void onLoadMore() {
		// With size 10 and total 25: on page 2, 20 < 25, so page 3 is fetched and appended; on
		// page 3, 30 >= 25, so loading stops. While mListCount is -1, the test is always true, so
		// nothing more is fetched.
		if (mListPageNo * mListPageSize >= mListCount) {
			mListView.stopLoadMore();
			ToastUtil.show("已显示所有数据");
		} else {
			// The page moves before the request; onFailure moves it back.
			mListPageNo++;
			getPersonalPlanList(true);
		}
	}

	@Override
	public void onXScrolling(View view) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			this.finish();
			break;
		}
	}

	private void getPersonalPlanList(boolean isLoad) {

		// true appends the next page to mListData, false replaces the list.
		final boolean is_load = isLoad;
		UserInfo info = PreferencesUtils.getUserInfo(this);

		JSONObject data = new JSONObject();
		try {
			data.put("token", info.getUser_token());
			data.put("pageNo", mListPageNo);
			data.put("pageSize", mListPageSize);
			data.put("orderBy", "createtime");
			// Only plans in the waiting status are requested.
			data.put("status", PlanStatus.PLAN_STATUS_WAIT);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		LogUtil.i("http_server",
				HttpUrl.GET_ALL_PERSONAL_PLAN_LIST);

		XHttpClient.apiPost(HttpUrl.GET_ALL_PERSONAL_PLAN_LIST,
				data.toString(), new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Both loading indicators stop here, so the list settles after success and
						// after failure alike.
						mListView.stopRefresh();
						mListView.stopLoadMore();
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						ToastUtil.show("连接出错");
						if (is_load) {
							// Undoes the increment from onLoadMore, so the next load-more asks for
							// the same page again.
							mListPageNo--;
						}
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							byte[] resourceData) {
						try {
							String data = new String(resourceData);
							LogUtil.i("http_server", data.toString());
							try {
								JSONObject obj = new JSONObject(data);
								if (obj.optString("code").equals("1")) {

									// The old rows are cleared only once a code 1 reply arrives,
									// so a refresh that fails keeps them on screen.
									if (!is_load) {
										mListData.clear();
									}

									JSONArray outTrains = obj
											.getJSONArray("outTrains");
									for (int i = 0; i < outTrains.length(); i++) {

										Map<String, String> map = new HashMap<String, String>();

										JSONObject train = outTrains
												.getJSONObject(i);
										JSONObject content = train
												.getJSONObject("content");

										int contentid = content
												.optInt("contentid");
										int subid = content.optInt("subid");
										// Of the keys the adapter reads, only "type" and "course"
										// are not put below, so they come from this merge.
										map.putAll(DataListControl.getStudyType(
												contentid, subid));
										map.put("createtime",
												train.optString("createtime"));
										map.put("updatetime",
												train.optString("updatetime"));
										map.put("status",
												train.optString("status"));
										map.put("createUser",
												train.optString("createUser"));
										// Kept as text; MyAdapter parses it with Long.parseLong,
										// so it must be numeric.
										map.put("outtrainid",
												train.optString("outtrainid"));
										map.put("contentid",
												content.optString("contentid"));
										map.put("subid",
												content.optString("subid"));
										map.put("time",
												train.optString("time"));

										// getJSONObject throws when address or budget is absent;
										// the catch below then shows the rows added so far and
										// leaves mListCount unchanged.
										JSONObject address = train
												.getJSONObject("address");
										map.put("province",
												address.optString("province"));
										map.put("city",
												address.optString("city"));

										JSONObject budget = train
												.getJSONObject("budget");
										map.put("train",
												budget.optString("train"));
										map.put("live",
												budget.optString("live"));
										map.put("traffic",
												budget.optString("traffic"));
										map.put("totalFee",
												train.optString("totalFee"));

										mListData.add(map);
									}

									// optInt gives 0 when "total" is missing, and onLoadMore then
									// treats every row as shown.
									mListCount = obj.optInt("total");
									mListAdapter.notifyDataSetChanged();
								} else if (obj.optString("code").equals("2000")) {
									// Only a fresh load empties the list here.
									if (mListCount == -1) {
										mListData.clear();
										mListAdapter.notifyDataSetChanged();
									}
								} else {
									ToastUtil.show(obj.optString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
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
	 * Reads mListData directly, so notifyDataSetChanged is needed after each change to it; item
	 * ids are simply positions.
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
						R.layout.item_list_personal_plan_approval, null);
			}

			// The listeners below are set again on every call, so a recycled row acts on the plan
			// at its current position.
			TextView type = ViewHolder.get(convertView, R.id.plan_content);
			TextView date = ViewHolder.get(convertView, R.id.plan_createtime);
			TextView agree = ViewHolder.get(convertView,
					R.id.plan_approval_aggree);
			TextView disagree = ViewHolder.get(convertView,
					R.id.plan_approval_disaggree);

			Map<String, String> map = mListData.get(position);
			// Parsed on each bind and captured by both listeners for this row.
			final long outtrainid = Long.parseLong(map.get("outtrainid"));

			type.setText(map.get("type") + "/" + map.get("course"));
			date.setText(DateUtils.convert(map.get("createtime")));

			agree.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UserInfo info = PreferencesUtils
							.getUserInfo(PersonalPlanApprovalActivity.this);
					// Job type 1 needs a non-zero "aproval_able" preference, absent counting as 0;
					// other job types pass.
					if (info.getJob_type() == 1
							&& PreferencesUtils.getInt(
									PersonalPlanApprovalActivity.this,
									"aproval_able", 0) == 0) {
						ToastUtil.show("您当前还不具备审核资格");
					} else {
						// Set before the dialog opens, so the confirm button sends this row's id.
						mOuttrainid = outtrainid;
						showUploadImageDialog(true);
					}
				}
			});

			disagree.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UserInfo info = PreferencesUtils
							.getUserInfo(PersonalPlanApprovalActivity.this);
					if (info.getJob_type() == 1
							&& PreferencesUtils.getInt(
									PersonalPlanApprovalActivity.this,
									"aproval_able", 0) == 0) {
						ToastUtil.show("您当前还不具备审核资格");
					} else {
						mOuttrainid = outtrainid;
						showUploadImageDialog(false);
					}
				}
			});

			return convertView;
		}

	}

	/**
	 * Builds a new dialog on each call; agree picks the title here and the status sent on confirm.
	 */
	private void showUploadImageDialog(final boolean agree) {

		LayoutInflater inflaterDl = LayoutInflater.from(this);
		LinearLayout layout = (LinearLayout) inflaterDl.inflate(
				R.layout.dialog_approval_comfirm, null);
		mDialog = new AlertDialog.Builder(this).create();
		mDialog.show();
		// The window's content is replaced after show(), so the inflated layout takes the place of
		// the empty alert's own views.
		mDialog.getWindow().setContentView(layout);
		// An AlertDialog with no text field of its own keeps these flags, which stop the keyboard
		// opening for the EditText; clearing them and asking for a visible input state lets it
		// open.
		mDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		mDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		TextView title = (TextView) layout.findViewById(R.id.dialog_title);
		title.setText(agree ? "确定同意审核吗？" : "确定不同意审核吗？");

		final EditText content = (EditText) layout
				.findViewById(R.id.dialog_content);
		content.setText("");
		content.setFocusable(true);
		content.setFocusableInTouchMode(true);
		content.requestFocus();
		ToolsUtils.keyBoard(content, 0);

		TextView btnCancel = (TextView) layout.findViewById(R.id.dialog_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		TextView btnSubmit = (TextView) layout
				.findViewById(R.id.dialog_confirm);
		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String _content = content.getText().toString();
				// A remark is required; whatever StringUtils.isEmpty2 reports as empty is refused.
				if (StringUtils.isEmpty2(_content)) {
					ToastUtil.show("请输入批注");
				} else {
					setCompanyApprovalConfirm(agree, _content);
				}
			}
		});

	}

	/**
	 * Replaced with a new progress dialog when each decision request starts.
	 */
	protected Dialog progressDialogBar;

	private void setCompanyApprovalConfirm(boolean agree, String remark) {

		if (mOuttrainid == -1) {
			ToastUtil.show("数据出错，请返回");
		} else {

			UserInfo info = PreferencesUtils.getUserInfo(this);

			JSONObject data = new JSONObject();
			try {
				data.put("token", info.getUser_token());
				data.put("outtrainid", mOuttrainid);
				// agree chooses between the passed and not-passed statuses.
				data.put("status", agree ? PlanStatus.PLAN_STATUS_PASSED : PlanStatus.PLAN_STATUS_NOT_BY);
				data.put("mark", remark);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			LogUtil.i("http_server",
					HttpUrl.APPROVAL_PERSONAL_PLAN);

			XHttpClient.apiPost(
					HttpUrl.APPROVAL_PERSONAL_PLAN,
					data.toString(), new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							progressDialogBar = ProgressDialogBar
									.createDialog(PersonalPlanApprovalActivity.this);
							if (!progressDialogBar.isShowing()) {
								progressDialogBar.show();
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// Dismissed only while the activity is not finishing.
							if (progressDialogBar.isShowing()
									&& !isFinishing()) {
								progressDialogBar.dismiss();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							ToastUtil.show("连接出错");
						}

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] resourceData) {
							try {
								String data = new String(resourceData);
								LogUtil.i("http_server", data.toString());
								try {
									JSONObject obj = new JSONObject(data);
									if (obj.optString("code").equals("1")) {
										ToastUtil.show("操作成功");
										// The remark dialog closes only on success; after an error
										// reply it stays open with the remark kept, so the user
										// can send again.
										mDialog.dismiss();

										// The list reloads from page 1, since only waiting plans
										// are requested.
										mListPageNo = 1;
										mListCount = -1;
										getPersonalPlanList(false);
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
