/*
 * Screen for creating or editing a personal training plan. It has two pairs of linked spinners
 * (study type to course, province to city), a year-month date field, three budget fields whose sum
 * is kept in a total field, and a submit button. onCreate runs initTitle, then initView, then
 * refreshView. refreshView acts only when the intent carries "outtrainid"; it then pre-selects the
 * spinners from intent extras and sets the mSpInit fields that the selection listeners read.
 * Submit packs the fields into JSON and posts it to a manager or student URL chosen by user type,
 * and a response code of "1" closes the screen.
 */
package com.raldebex.oaedu.ui.plan;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.raldebex.oaedu.R;
import com.raldebex.oaedu.model.DataListControl;
import com.raldebex.oaedu.model.HttpUrl;
import com.raldebex.oaedu.model.Item;
import com.raldebex.oaedu.model.UserInfo;
import com.raldebex.oaedu.ui.BaseActivity;
import com.raldebex.oaedu.utils.DateUtils;
import com.raldebex.oaedu.utils.LogUtil;
import com.raldebex.oaedu.utils.PreferencesUtils;
import com.raldebex.oaedu.utils.StringUtils;
import com.raldebex.oaedu.utils.ToastUtil;
import com.raldebex.oaedu.utils.XHttpClient;
import com.raldebex.oaedu.widgets.DateTimePickerDialog2;
import com.raldebex.oaedu.widgets.ProgressDialogBar;

import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class PersonalPlanActivity extends BaseActivity implements View.OnClickListener {

	private Spinner mFirstSpinner = null;
	private Spinner mSecondSpinner = null;
	private ArrayAdapter<Item> mFirstAdapter = null;
	private ArrayAdapter<Item> mSecondAdapter = null;
	private Spinner mProvinceSpinner = null;
	private Spinner mCitysSpinner = null;
	private ArrayAdapter<Item> mProvinceAdapter = null;
	private ArrayAdapter<Item> mCitysAdapter = null;
	private TextView mDate;
	private EditText mBudgetTrain;
	private EditText mBudgetTraffic;
	private EditText mBudgetLive;
	private EditText mBudgetTotal;
	private Button mSubmit;
	protected Dialog progressDialogBar;
	/**
	 * Stays -1 for a new plan; edit mode sets it from the "outtrainid" extra. submit sends it only
	 * when it is not -1, and the success toast is chosen by it.
	 */
	private long mOuttrainid = -1;

	/**
	 * Each flag is true only while the matching restore still applies. A listener ANDs it with
	 * "selected position equals the saved parent position", so once the user picks another parent
	 * item it becomes false for good. Because && short-circuits, the intent extra is parsed only
	 * while the flag is still true.
	 */
	private boolean mSpInitBoolean1 = false;
	/**
	 * Zero-based child position to restore into the course spinner; -1 means nothing to restore.
	 */
	private int mSpInitValue1 = -1;
	private boolean mSpInitBoolean2 = false;
	private int mSpInitValue2 = -1;
	

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_plan);
        initTitle();
        initView();
        refreshView();
    }

	private void refreshView() {
		// 从 edit过来为修改计划
		String _id = getIntent().getStringExtra("outtrainid");
		if (!StringUtils.isEmpty2(_id)) {
			mOuttrainid = Long.parseLong(_id);
			((TextView) findViewById(R.id.titlebar_title)).setText("修改个人计划");
			// 第一个spinner初始化
			mSpInitBoolean1 = true;
			// Intent values are one-based, so 1 is subtracted to get a spinner position; for
			// example subid "3" restores course position 2.
			mSpInitValue1 = Integer.parseInt(getIntent().getStringExtra("subid")) - 1;
			mFirstSpinner.setSelection(Integer.parseInt(getIntent().getStringExtra("contentid")) - 1);
			// The listener is called directly so the course list is rebuilt for the chosen type
			// and the saved course is applied at once. Since the flag stays true while the
			// position still matches, a later callback for the same position applies it again.
			mFirstSpinner.getOnItemSelectedListener().onItemSelected(mFirstSpinner, null, mFirstSpinner.getSelectedItemPosition(), 0);
			// 第二个spinner初始化
			mSpInitBoolean2 = true;
			mSpInitValue2 = Integer.parseInt(getIntent().getStringExtra("city")) - 1;
			mProvinceSpinner.setSelection(Integer.parseInt(getIntent().getStringExtra("province")) - 1);
			// Same restore sequence as above, for the province and city spinners.
			mProvinceSpinner.getOnItemSelectedListener().onItemSelected(mProvinceSpinner, null, mProvinceSpinner.getSelectedItemPosition(), 0);
			// 时间初始化
			mDate.setText(DateUtils.convert2StringYM(getIntent().getStringExtra("time")));
			// 各项费用初始化
			mBudgetTrain.setText(getIntent().getStringExtra("train"));
			mBudgetTraffic.setText(getIntent().getStringExtra("traffic"));
			mBudgetLive.setText(getIntent().getStringExtra("live"));
			// 变按钮
			mSubmit.setText("保存");
		}
	}

	private void initTitle() {
        TextView back = ((TextView) findViewById(R.id.titlebar_back));
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.titlebar_title)).setText("新建个人计划");
    }
    
    private void initView() {
    	mFirstSpinner = (Spinner) findViewById(R.id.personal_plan_first_spin);
    	mSecondSpinner = (Spinner) findViewById(R.id.personal_plan_second_spin);
    	mFirstAdapter = new ArrayAdapter<Item>(this, android.R.layout.simple_spinner_dropdown_item, DataListControl.getStudyType());
    	mFirstSpinner.setAdapter(mFirstAdapter);
    	mFirstSpinner.setSelection(0, true);
    	// Seeded with the course list for id 1 until the first spinner's listener replaces it with
    	// the list for the selected item's id.
    	mSecondAdapter = new ArrayAdapter<Item>(this, android.R.layout.simple_spinner_dropdown_item, DataListControl.getStudyCourse(1));
    	mSecondSpinner.setAdapter(mSecondAdapter);
    	mSecondSpinner.setSelection(0, true);
    	mFirstSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long rowId) {
				// Courses are looked up by the selected Item's id, not by its position.
				int id = ((Item) mFirstSpinner.getSelectedItem()).getId();
				mSecondAdapter = new ArrayAdapter<Item>(PersonalPlanActivity.this, 
						android.R.layout.simple_spinner_dropdown_item, DataListControl.getStudyCourse(id));
				// A new adapter resets the course spinner to its first entry unless the restore
				// below applies.
				mSecondSpinner.setAdapter(mSecondAdapter);
				mSpInitBoolean1 = mSpInitBoolean1 && position == Integer.parseInt(getIntent().getStringExtra("contentid")) - 1;
				if (mSpInitBoolean1 && mSpInitValue1 != -1) {
					mSecondSpinner.setSelection(mSpInitValue1);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
    	mProvinceSpinner = (Spinner) findViewById(R.id.personal_plan_province);
    	mCitysSpinner = (Spinner) findViewById(R.id.personal_plan_city);
    	mProvinceAdapter  = new ArrayAdapter<Item>(this, android.R.layout.simple_spinner_dropdown_item, DataListControl.getProvince());
    	mProvinceSpinner.setAdapter(mProvinceAdapter);
    	mProvinceSpinner.setSelection(0, true);
    	// Seeded with the city list for id 1 until the province listener replaces it.
    	mCitysAdapter = new ArrayAdapter<Item>(this, android.R.layout.simple_spinner_dropdown_item, DataListControl.getCitys(1));
    	mCitysSpinner.setAdapter(mCitysAdapter);
    	mCitysSpinner.setSelection(0, true);
    	mProvinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long rowId) {
				// Cities are looked up by the selected province's Item id.
				int id = ((Item) mProvinceSpinner.getSelectedItem()).getId();
				mCitysAdapter = new ArrayAdapter<Item>(PersonalPlanActivity.this, 
						android.R.layout.simple_spinner_dropdown_item, DataListControl.getCitys(id));
				mCitysSpinner.setAdapter(mCitysAdapter);
				mSpInitBoolean2 = mSpInitBoolean2 && position == Integer.parseInt(getIntent().getStringExtra("province")) - 1;
				if (mSpInitBoolean2 && mSpInitValue2 != -1) {
					mCitysSpinner.setSelection(mSpInitValue2);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
    	
    	mDate = (TextView) findViewById(R.id.personal_plan_start_date);
    	// 获取当前时间（年月）
    	Calendar c = Calendar.getInstance();    
    	// Defaults to the current month of next year. Calendar.MONTH is zero-based, so 1 is added:
    	// a month index of 2 with year Y gives "Y+1-3", with no zero padding.
    	mDate.setText(new StringBuilder().append(c.get(Calendar.YEAR) + 1)
    			.append("-").append(c.get(Calendar.MONTH) + 1));
    	mDate.setOnClickListener(this);
    	mBudgetTrain = (EditText) findViewById(R.id.personal_plan_budget_train);
    	mBudgetTrain.addTextChangedListener(new MyTextWatcher());
    	mBudgetTraffic = (EditText) findViewById(R.id.personal_plan_budget_traffic);
    	mBudgetTraffic.addTextChangedListener(new MyTextWatcher());
    	mBudgetLive = (EditText) findViewById(R.id.personal_plan_budget_live);
    	mBudgetLive.addTextChangedListener(new MyTextWatcher());
    	mBudgetTotal = (EditText) findViewById(R.id.personal_plan_budget_total);
    	mSubmit = (Button) findViewById(R.id.personal_plan_submit);
    	mSubmit.setOnClickListener(this);
    }
    
    /**
     * One instance is attached to each budget field, and each recomputes the total from all three
     * fields whenever its own field changes.
     */
    class MyTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// A cleared field is refilled with "0". The append fires afterTextChanged again, which
			// now sees "0" and only recomputes, so the fields and the total never hold an empty
			// value after an edit.
			if (StringUtils.isEmpty2(s.toString()))
				s.append("0");
			long l_train = 0, l_traffic = 0, l_live = 0;
			String _train = mBudgetTrain.getText().toString();
			if (!StringUtils.isEmpty2(_train)) {
				l_train += Long.parseLong(_train);
			} 
			String _traffic = mBudgetTraffic.getText().toString();
			if (!StringUtils.isEmpty2(_traffic)) {
				l_traffic += Long.parseLong(_traffic);
			} 
			String _live = mBudgetLive.getText().toString();
			if (!StringUtils.isEmpty2(_live)) {
				l_live += Long.parseLong(_live);
			} 
			// Example: train "100", traffic "50", live cleared to "0" gives a total of 150.
			mBudgetTotal.setText("" + (l_train + l_traffic + l_live));
		}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.personal_plan_start_date:
			// The picker is given the date field and its current text.
			DateTimePickerDialog2 datePicker2 = new DateTimePickerDialog2(mDate, mDate.getText().toString());
			datePicker2.show(getFragmentManager(), "");
			break;
		case R.id.personal_plan_submit:
			submit();
			break;
		}
	}

	private void submit() {
		String train = mBudgetTrain.getText().toString(); 
		String traffic = mBudgetTraffic.getText().toString(); 
		String live = mBudgetLive.getText().toString(); 
		// Rejects the submit if any budget field is empty and shows a toast.
		if (StringUtils.isEmpty2(train)
				|| StringUtils.isEmpty2(traffic)
				|| StringUtils.isEmpty2(live)) {
			ToastUtil.show("请填写相应的费用");
			return;
		}
		
		// 数据准备
		UserInfo info = PreferencesUtils.getUserInfo(this);
		JSONObject data = new JSONObject();
		try {
			// The token comes from the user info stored in preferences.
			data.put("token", info.getUser_token());
			if (mOuttrainid != -1)
				data.put("outtrainid", mOuttrainid);	// 如果是修改， 则需要上传自己的id
			JSONObject content = new JSONObject();
			content.put("contentid", ((Item) mFirstSpinner.getSelectedItem()).getId());
			content.put("subid", ((Item) mSecondSpinner.getSelectedItem()).getId());
			data.put("content", content);
			// The year-month text is sent as a long produced by DateUtils.
			data.put("time", DateUtils.convert2longYM(mDate.getText().toString()));
			JSONObject address = new JSONObject();
			address.put("province", ((Item) mProvinceSpinner.getSelectedItem()).getId());
			address.put("city", ((Item) mCitysSpinner.getSelectedItem()).getId());
			data.put("address", address);
			// totalFee is read from the total field, which the watcher keeps equal to the sum of
			// the three budgets.
			data.put("totalFee", Long.parseLong(mBudgetTotal.getText().toString()));
			JSONObject budget = new JSONObject();
			budget.put("train", Long.parseLong(train));
			budget.put("traffic", Long.parseLong(traffic));
			budget.put("live", Long.parseLong(live));
			data.put("budget", budget);
		} catch (JSONException e) {
			// The exception is only printed, and the request is still sent with whatever keys were
			// put before it.
			e.printStackTrace();
		}

		String url = null;
		// Managers and students post the same JSON body to different endpoints.
		if (info.getUser_type() == UserInfo.USER_TYPE_MANAGER) {
			url = HttpUrl.MANAGER_ADD_PERSONAL_PLAN;
		} else {
			url = HttpUrl.STUDENT_ADD_PERSONAL_PLAN;
		}
		LogUtil.i("http_server", url);
		XHttpClient.apiPost(url, data.toString(), 
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						// onStart creates a new dialog for each request and keeps it in the field
						// so onFinish can dismiss it.
						progressDialogBar = ProgressDialogBar
								.createDialog(PersonalPlanActivity.this);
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
						// On a connection or HTTP failure a toast is shown and the screen stays
						// open, so the user can retry.
						ToastUtil.show("连接出错");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String data = new String(responseBody);
							LogUtil.i("http_server", data.toString());
							try {
								JSONObject obj = new JSONObject(data);
								// optString returns "" for a missing key, so this comparison
								// cannot hit null. Any code other than "1" shows the server's
								// "msg" text and keeps the screen open.
								if (obj.optString("code").equals("1")) {
									if (mOuttrainid != -1) {
										ToastUtil.show("修改成功");
									} else {
										ToastUtil.show("添加成功");
									}
									// Success closes the screen in both modes; only the toast text
									// differs.
									PersonalPlanActivity.this.finish();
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
