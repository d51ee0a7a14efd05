/*
 * Shows a paged list of company training plans waiting for approval, each row with agree and
 * disagree buttons. getCompanyPlanList posts the token, page number, page size, sort field and the
 * waiting status. It turns each returned entry into a flat string map and either replaces
 * mListData (refresh) or appends to it (load more) before notifying MyAdapter. Pressing agree or
 * disagree stores that row's intrainid in mIntrainid and opens a remark dialog; confirming with a
 * non-empty remark posts the decision through setCompanyApprovalConfirm, which on success closes
 * the dialog and reloads page one. Tapping a row opens the details screen with every map entry as
 * an intent extra.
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
import java.util.Map.Entry;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyPlanApprovalActivity extends BaseActivity implements
		OnXScrollListener, IXListViewListener, OnClickListener {
	protected Dialog progressDialogBar;

	private LayoutInflater mInflater;
	private XListView mListView;

	/**
	 * Rows requested per page. Multiplied by mListPageNo, it gives how many rows have been asked
	 * for so far.
	 */
	private int mListPageSize = 10;
	private int mListPageNo = 1;
	/**
	 * The "total" from the last successful list response. -1 means no success since the last
	 * reset, which onLoadMore and the code "2000" branch both test for.
	 */
	private int mListCount = -1;

	private List<Map<String, String>> mListData;
	private MyAdapter mListAdapter;

	private Dialog mDialog;

	/**
	 * intrainid of the row whose agree or disagree button was pressed last. It stays -1 until a
	 * button is pressed, and setCompanyApprovalConfirm refuses to send while it is -1.
	 */
	private long mIntrainid = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_plan_approval);

		initTitle();
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets paging and reloads page one each time the screen comes back to the foreground,
		// for example on return from the details screen.
		mListPageNo = 1;
		mListCount = -1;
		getCompanyPlanList(false);

	}

	private void initTitle() {
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("企业计划审批");
	}

	private void initView() {
		mListView = (XListView) findViewById(R.id.company_plan_approval_list);

		mInflater = LayoutInflater.from(this);

		initData();

		mListAdapter = new MyAdapter();
		mListView.setAdapter(mListAdapter);

		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);

		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The code treats click position 1 as the first data row, so it subtracts one to
				// index mListData.
				Map<String, String> map = mListData.get(position - 1);

				Intent i = new Intent(CompanyPlanApprovalActivity.this,
						CompanyPlanApprovalDetailsActivity.class);
				// Every key in the row's map becomes a String extra, so the details screen can
				// read the same keys this activity stored.
				for (Entry<String, String> entry : map.entrySet()) {
					i.putExtra(entry.getKey(), entry.getValue());
				}

				startActivity(i);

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
		getCompanyPlanList(false);
	}

	@Override
	public void onLoadMore() {
		// Example with a total of 25: at page 2, 2×10 = 20 < 25, so page 3 is requested; at page
		// 3, 30 ≥ 25 and loading stops. While mListCount is -1 the test is always true, so no
		// extra page is requested before the first success.
		if (mListPageNo * mListPageSize >= mListCount) {
			mListView.stopLoadMore();
			ToastUtil.show("已显示所有数据");
		} else {
			mListPageNo++;
			getCompanyPlanList(true);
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
		default:
			break;
		}
	}

	/**
	 * isLoad true appends the page to mListData, while false replaces the list once the response
	 * succeeds.
	 */
	private void getCompanyPlanList(final boolean isLoad) {
		UserInfo userInfo = PreferencesUtils
				.getUserInfo(CompanyPlanApprovalActivity.this);
		JSONObject json = new JSONObject();
		try {
			json.put("token", userInfo.getUser_token());
			json.put("pageNo", mListPageNo);
			json.put("pageSize", mListPageSize);
			json.put("orderBy", "createtime");
			json.put("status", PlanStatus.PLAN_STATUS_WAIT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = HttpUrl.MANAGER_GET_COMPANY_PLAN_LIST;
		LogUtil.i("http_server", url);
		XHttpClient.apiPost(url, json.toString(),
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						mListView.stopRefresh();
						mListView.stopLoadMore();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] binaryData, Throwable error) {
						ToastUtil.show("连接出错");
						// Undoes the increment from onLoadMore, so the next load-more asks for the
						// same page again.
						if (isLoad) {
							mListPageNo--;
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] binaryData) {
						try {
							String result = new String(binaryData);
							LogUtil.i("http_server", result.toString());

							try {
								JSONObject json = new JSONObject(result);

								String code = json.optString("code");

								if (code.equals("1")) {

									// Clearing waits for a successful response, so a failed
									// refresh keeps the rows already shown.
									if (!isLoad) {
										mListData.clear();
									}

									// Entries are read from the "inTrains" array of the response.
									JSONArray outTrains = json
											.getJSONArray("inTrains");

									for (int i = 0; i < outTrains.length(); i++) {
										Map<String, String> map = new HashMap<String, String>();
										JSONObject outTrain = outTrains
												.getJSONObject(i);
										JSONObject content = outTrain
												.getJSONObject("content");

										int contentid = content
												.optInt("contentid");
										int subid = content.optInt("subid");

										// No other put in this loop sets "type" or "course", which
										// getView shows, so those keys can only come from the map
										// that getStudyType returns.
										map.putAll(DataListControl
												.getStudyType(contentid, subid));

										map.put("createtime",
												outTrain.optString("createtime"));
										map.put("updatetime",
												outTrain.optString("updatetime"));
										map.put("status",
												outTrain.optString("status"));
										map.put("createUser",
												outTrain.optString("createUser"));
										map.put("model",
												outTrain.optString("model"));
										map.put("intrainid",
												outTrain.optString("intrainid"));
										map.put("model",
												outTrain.optString("model"));

										map.put("contentid",
												content.optString("contentid"));
										map.put("subid",
												content.optString("subid"));

										map.put("stuCount",
												outTrain.optString("stuCount"));
										map.put("time",
												outTrain.optString("time"));

										// getJSONObject throws when "address" or "budget" is
										// missing. That sends the whole response to the
										// JSONException branch, which keeps rows already appended
										// from earlier entries and leaves mListCount unchanged.
										JSONObject address = outTrain
												.getJSONObject("address");
										map.put("province",
												address.optString("province"));
										map.put("city",
												address.optString("city"));

										JSONObject budget = outTrain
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
												outTrain.optString("totalFee"));

										mListData.add(map);
									}

									// Stores the server total that onLoadMore compares against.
									mListCount = json.optInt("total");

									mListAdapter.notifyDataSetChanged();

								} else if (code.equals("2000")) {
									if (mListCount == -1) {
										mListData.clear();
										mListAdapter.notifyDataSetChanged();
									}
								} else {
									ToastUtil.show(json.optString("msg"));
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
	 * Builds the remark dialog. agree chooses the title here and the status that
	 * setCompanyApprovalConfirm sends.
	 */
	private void showUploadImageDialog(final boolean agree) {
		LayoutInflater factory = LayoutInflater.from(this);
		LinearLayout mInputText = (LinearLayout) factory.inflate(
				R.layout.dialog_approval_comfirm, null);

		mDialog = new AlertDialog.Builder(this).create();

		// The dialog is shown before its window content is replaced, because showing an
		// AlertDialog installs its default content, which would otherwise overwrite the custom
		// layout.
		mDialog.show();

		mDialog.getWindow().setContentView(mInputText);
		// let the dialog's EditText take focus and show the soft keyboard
		mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		TextView title = (TextView) mInputText.findViewById(R.id.dialog_title);
		title.setText(agree ? "确定同意审核吗？" : "确定不同意审核吗？");

		final EditText content = (EditText) mInputText.findViewById(R.id.dialog_content);
		content.setText("");
		content.setFocusable(true);
		content.setFocusableInTouchMode(true);
		content.requestFocus();
		
		ToolsUtils.keyBoard(content, 0);
		
		TextView btnCancel = (TextView) mInputText.findViewById(R.id.dialog_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		TextView btnSubmit = (TextView) mInputText.findViewById(R.id.dialog_confirm);
		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String _content = content.getText().toString();
				// The request is sent only when StringUtils.isEmpty2 rejects the remark as empty;
				// otherwise the user is asked to enter one.
				if (StringUtils.isEmpty2(_content)) {
					ToastUtil.show("请输入批注");
				} else {
					setCompanyApprovalConfirm(agree, _content);
				}

			}
		});
	}

	private void setCompanyApprovalConfirm(final boolean agree,
			final String remark) {
		// Guards against confirming before any row's button has set mIntrainid.
		if (mIntrainid == -1) {
			ToastUtil.show("数据出错，请返回");
			return;
		}

		UserInfo userInfo = PreferencesUtils
				.getUserInfo(CompanyPlanApprovalActivity.this);
		JSONObject json = new JSONObject();
		try {
			json.put("token", userInfo.getUser_token());

			json.put("intrainid", mIntrainid);
			// Agree sends PLAN_STATUS_PASSED and disagree sends PLAN_STATUS_NOT_BY, together with
			// the remark as "mark".
			json.put("status", agree ? PlanStatus.PLAN_STATUS_PASSED : PlanStatus.PLAN_STATUS_NOT_BY);
			json.put("mark", remark);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = HttpUrl.APPROVAL_COMPANY_PLAN;
		LogUtil.i("http_server", url);
		XHttpClient.apiPost(url, json.toString(),
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						progressDialogBar = ProgressDialogBar
								.createDialog(CompanyPlanApprovalActivity.this);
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
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] binaryData, Throwable error) {
						ToastUtil.show("连接出错");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] binaryData) {
						try {
							String result = new String(binaryData);
							LogUtil.i("http_server", result.toString());

							try {
								JSONObject json = new JSONObject(result);

								String code = json.optString("code");

								if (code.equals("1")) {
									ToastUtil.show("操作成功");
									// The dialog closes only on success; on an error reply it
									// stays open so the user can retry. Paging is then reset so
									// the decided plan's row reflects the new list from the
									// server.
									mDialog.dismiss();
									mListPageNo = 1;
									mListCount = -1;
									getCompanyPlanList(false);
								} else {
									ToastUtil.show(json.optString("msg"));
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

	/**
	 * Builds one row per entry in mListData, reusing convertView when the list passes one in.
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
						R.layout.item_list_company_plan_approval, null);
			}
			TextView type = ViewHolder.get(convertView, R.id.plan_content);
			TextView date = ViewHolder.get(convertView, R.id.plan_createtime);
			TextView content = ViewHolder.get(convertView, R.id.plan_model);
			TextView agree = ViewHolder.get(convertView,
					R.id.company_plan_approval_aggree);
			TextView disagree = ViewHolder.get(convertView,
					R.id.company_plan_approval_disaggree);

			final Map<String, String> map = mListData.get(position);

			type.setText(map.get("type") + "/" + map.get("course"));
			date.setText(DateUtils.convert(map.get("createtime")));

			// Only models 1 to 6 set a label; any other value leaves whatever text a reused row
			// view already held.
			int model = Integer.parseInt(map.get("model"));
			switch (model) {
			case 1:
				content.setText("外聘讲师");
				break;
			case 2:
				content.setText("内聘讲师");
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
			}

			agree.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads intrainid from this row's captured map at click time, so the dialog
					// acts on the row whose button was pressed.
					mIntrainid = Long.parseLong(map.get("intrainid"));
					showUploadImageDialog(true);
				}
			});

			disagree.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mIntrainid = Long.parseLong(map.get("intrainid"));
					showUploadImageDialog(false);
				}
			});

			return convertView;
		}
	}
}
