/*
 * Shows a form for creating or, when the intent carries an "intrainid" extra, editing a company
 * plan, then posts it as JSON to one server URL. The form has a study-model radio group, two pairs
 * of spinners where the first choice rebuilds the second list (category to course, province to
 * city), a student count, a start month, and four budget fields whose sum is kept in a total
 * field. In edit mode the intent extras arrive as strings and prefill every field. refreshView
 * relies on the views and listeners that initView has already set up. The child spinners' saved
 * positions are restored through the one-shot flag fields.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

/**
 * The activity is its own click listener for the back button, the date view and the submit button.
 */
@SuppressLint("NewApi")
@SuppressWarnings({"deprecation" })
public class CompanyPlanActivity extends BaseActivity implements View.OnClickListener{

	private Spinner mFirstSpinner = null;
	private Spinner mSecondSpinner = null;
	private ArrayAdapter<Item> mFirstAdapter = null;
	private ArrayAdapter<Item> mSecondAdapter = null;
	private Spinner mProvinceSpinner = null;
	private Spinner mCitysSpinner = null;
	private ArrayAdapter<Item> mProvinceAdapter = null;
	private ArrayAdapter<Item> mCitysAdapter = null;
	private RadioGroup mStudyModel;
	// Holds 1 to 6, matching the checked radio button. It stays 1 until a check event changes it.
	private int mStudyModelType = 1;
	private TextView mStudentCount;
	private TextView mDate;
	private EditText mBudgetTrain;
	private EditText mBudgetTraffic;
	private EditText mBudgetLive;
	private EditText mBudgetMeeting;
	private EditText mBudgetTotal;
	private Button mSubmit;
	protected Dialog progressDialogBar;

	// Stays -1 for a new plan. Any other value is sent as "intrainid" and makes the success toast
	// say the plan was saved rather than added.
	private long mIntrainid = -1;
	
	// One-shot preselection for the dependent spinners. Each value is a position in a child list
	// that only exists after its parent's listener rebuilds the adapter. The flag is cleared once
	// the parent shows another position than the saved one, so later manual parent changes leave
	// the child at its default.
	private boolean mSpInitBoolean1 = false;
	private int mSpInitValue1 = -1;
	private boolean mSpInitBoolean2 = false;
	private int mSpInitValue2 = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_plan);
		initTitle();
		initView();
		refreshView();
	}

	// Edit mode is chosen only when the "intrainid" extra is non-empty. Every id extra becomes a
	// list position by subtracting one, so this code expects an item's id to be its position plus
	// one. For example, contentid "3" selects position 2.
	private void refreshView(){
		String intrainid = getIntent().getStringExtra("intrainid");
		if(!StringUtils.isEmpty2(intrainid)){
			//修改
			mIntrainid = Long.parseLong(intrainid);
			((TextView) findViewById(R.id.titlebar_title)).setText("修改企业计划");
			// A model extra of "2" checks child index 1. That fires the group's listener, which
			// sets mStudyModelType from the button id.
			RadioButton button = (RadioButton) mStudyModel.getChildAt(Integer.parseInt(getIntent().getStringExtra("model")) - 1);
			button.setChecked(true);
			// The flag and value must be set before the parent setSelection call. The listener
			// that reads them replaces the child adapter, which discards any selection made on the
			// child earlier. It runs here once, since a parent already at its position gets no
			// selection event, and again at each event while the parent keeps that position.
			mSpInitBoolean1 = true;
			mSpInitValue1 = Integer.parseInt(getIntent().getStringExtra("subid")) - 1;
			mFirstSpinner.setSelection(Integer.parseInt(getIntent().getStringExtra("contentid")) - 1);
			mFirstSpinner.getOnItemSelectedListener().onItemSelected(mFirstSpinner, null, mFirstSpinner.getSelectedItemPosition(), 0);
			mSpInitBoolean2 = true;
			mSpInitValue2 = Integer.parseInt(getIntent().getStringExtra("city")) - 1;
			mProvinceSpinner.setSelection(Integer.parseInt(getIntent().getStringExtra("province")) - 1);
			mProvinceSpinner.getOnItemSelectedListener().onItemSelected(mProvinceSpinner, null, mProvinceSpinner.getSelectedItemPosition(), 0);
			mStudentCount.setText(getIntent().getStringExtra("stuCount"));
			// The stored time is turned into the year-month text that mDate shows and that submit
			// parses back.
			mDate.setText(DateUtils.convert2StringYM(getIntent().getStringExtra("time")));
			mBudgetTrain.setText(getIntent().getStringExtra("train"));
			mBudgetTraffic.setText(getIntent().getStringExtra("traffic"));
			mBudgetLive.setText(getIntent().getStringExtra("live"));
			mBudgetMeeting.setText(getIntent().getStringExtra("meeting"));
			mSubmit.setText("保存");
		}
	}
	
	private void initTitle() {
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		((TextView) findViewById(R.id.titlebar_title)).setText("新建企业计划");
	}
	
	private void initView(){
		mStudyModel = (RadioGroup) findViewById(R.id.company_plan_study_model);
		mStudyModel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.company_plan_study_model_1:
					mStudyModelType = 1;
					break;
				case R.id.company_plan_study_model_2:
					mStudyModelType = 2;
					break;
				case R.id.company_plan_study_model_3:
					mStudyModelType = 3;
					break;
				case R.id.company_plan_study_model_4:
					mStudyModelType = 4;
					break;
				case R.id.company_plan_study_model_5:
					mStudyModelType = 5;
					break;
				case R.id.company_plan_study_model_6:
					mStudyModelType = 6;
					break;

				default:
					break;
				}
			}
		});
		//课程选择调用方法
		mFirstSpinner = (Spinner) findViewById(R.id.company_plan_first_spin);
		mSecondSpinner = (Spinner) findViewById(R.id.company_plan_second_spin);
		//课程类别
		 mFirstAdapter = new ArrayAdapter<Item>(this, 
				 android.R.layout.simple_spinner_dropdown_item, DataListControl.getStudyType());
		 mFirstSpinner.setAdapter(mFirstAdapter);
		 // The parent gets position 0 before its listener is attached.
		 mFirstSpinner.setSelection(0, true);
		 mSecondAdapter =  new ArrayAdapter<Item>(this, 
				 android.R.layout.simple_spinner_dropdown_item, DataListControl.getStudyCourse(1));
		 mSecondSpinner.setAdapter(mSecondAdapter);
		 mSecondSpinner.setSelection(0, true);
		 mFirstSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// The course list is keyed by the selected Item's id, not by the position
					// argument.
					int id = ((Item) mFirstSpinner.getSelectedItem()).getId();
					mSecondAdapter =  new ArrayAdapter<Item>(CompanyPlanActivity.this, 
							 android.R.layout.simple_spinner_dropdown_item, DataListControl.getStudyCourse(id));
					mSecondSpinner.setAdapter(mSecondAdapter);
					// In new mode the flag is already false, so the && stops before reading the
					// "contentid" extra, which may be absent.
					mSpInitBoolean1 = mSpInitBoolean1 && position == Integer.parseInt(getIntent().getStringExtra("contentid")) - 1;
					if(mSpInitBoolean1 && mSpInitValue1 != -1){
						// Must follow setAdapter, because a new adapter drops any earlier child
						// selection.
						mSecondSpinner.setSelection(mSpInitValue1);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});		
		 
		 //省市选择
		 mProvinceSpinner = (Spinner) findViewById(R.id.company_plan_province);
		 mCitysSpinner = (Spinner) findViewById(R.id.company_plan_city);
		//省份列表
		 mProvinceAdapter = new ArrayAdapter<Item>(this, 
				 android.R.layout.simple_spinner_dropdown_item, DataListControl.getProvince());
		 mProvinceSpinner.setAdapter(mProvinceAdapter);
		 mProvinceSpinner.setSelection(0, true);
		 mCitysAdapter =  new ArrayAdapter<Item>(this, 
				 android.R.layout.simple_spinner_dropdown_item, DataListControl.getCitys(1));
		 mCitysSpinner.setAdapter(mCitysAdapter);
		 mCitysSpinner.setSelection(0, true);
		 mProvinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					int id = ((Item) mProvinceSpinner.getSelectedItem()).getId();
					mCitysAdapter =  new ArrayAdapter<Item>(CompanyPlanActivity.this, 
							 android.R.layout.simple_spinner_dropdown_item, DataListControl.getCitys(id));
					mCitysSpinner.setAdapter(mCitysAdapter);
					// The short-circuit also keeps the absent "province" extra from being parsed
					// in new mode.
					mSpInitBoolean2 = mSpInitBoolean2 && position == Integer.parseInt(getIntent().getStringExtra("province")) - 1;
					if(mSpInitBoolean2 && mSpInitValue2 != -1){
						mCitysSpinner.setSelection(mSpInitValue2);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
		 
		 mStudentCount = (TextView) findViewById(R.id.company_plan_count);
		 mDate = (TextView) findViewById(R.id.company_plan_start_date);
		 Calendar c = Calendar.getInstance();
		 // The default start month is the current month one year ahead. Calendar months are
		 // zero-based, so a month field of 2 shows as "-3".
		 mDate.setText((c.get(Calendar.YEAR) + 1) + "-" + (c.get(Calendar.MONTH) + 1));
		 mDate.setOnClickListener(this);
		 mBudgetTrain = (EditText) findViewById(R.id.company_plan_budget_train);
		 // Each budget field gets its own watcher instance, and all of them recompute the same
		 // total.
		 mBudgetTrain.addTextChangedListener(new MyTextWatcher());
		 mBudgetTraffic = (EditText) findViewById(R.id.company_plan_budget_traffic);
		 mBudgetTraffic.addTextChangedListener(new MyTextWatcher());
		 mBudgetLive = (EditText) findViewById(R.id.company_plan_budget_live);
		 mBudgetLive.addTextChangedListener(new MyTextWatcher());
		 mBudgetMeeting = (EditText) findViewById(R.id.company_plan_budget_meeting);
		 mBudgetMeeting.addTextChangedListener(new MyTextWatcher());
		 mBudgetTotal = (EditText) findViewById(R.id.company_plan_budget_total);
		 mSubmit = (Button) findViewById(R.id.company_plan_submit);
		 mSubmit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.company_plan_start_date:
			// The dialog receives the date view and its current text. The chosen value is read
			// back from mDate at submit.
			DateTimePickerDialog2 datePicker2 = new DateTimePickerDialog2(
					mDate, mDate.getText().toString());
			datePicker2.show(getFragmentManager(), "");
			break;
		case R.id.company_plan_submit:
			submit();
			break;
		case R.id.titlebar_back:
			finish();
			break;
		default:
			break;
		}	
	}
	
	// Each check shows a toast and returns before anything is sent. The budget check comes first,
	// then the count check.
	private void submit(){
		String train = mBudgetTrain.getText().toString();
		String traffic = mBudgetTraffic.getText().toString();
		String live = mBudgetLive.getText().toString();
		String meeting = mBudgetMeeting.getText().toString();
		if(StringUtils.isEmpty2(train) || StringUtils.isEmpty2(traffic)
				|| StringUtils.isEmpty2(live) || StringUtils.isEmpty2(meeting)){
			ToastUtil.show("请填写相应的费用");
			return;
		}
		String count = mStudentCount.getText().toString();
		if(StringUtils.isEmpty2(count)){
			ToastUtil.show("请填写参与人数");
			return;
		}
		UserInfo info = PreferencesUtils.getUserInfo(this);
		JSONObject data = new JSONObject();
		try {
			data.put("token", info.getUser_token());
			// New and edited plans go to the same URL. Only the presence of "intrainid" tells the
			// server which one it is.
			if(mIntrainid != -1){
				data.put("intrainid", mIntrainid);
			}
			data.put("model", mStudyModelType);
			// Student count, budgets and total are sent as numbers, not strings.
			data.put("stuCount", Integer.parseInt(count));
			JSONObject content = new JSONObject();
			content.put("contentid", ((Item) mFirstSpinner.getSelectedItem()).getId());
			content.put("subid", ((Item) mSecondSpinner.getSelectedItem()).getId());
			data.put("content", content);
			// The year-month text is converted back to a long timestamp.
			data.put("time", DateUtils.convert2longYM(mDate.getText().toString()));
			JSONObject address = new JSONObject();
			address.put("province", ((Item) mProvinceSpinner.getSelectedItem()).getId());
			address.put("city", ((Item) mCitysSpinner.getSelectedItem()).getId());
			data.put("address", address);
			// The total comes from the field that the budget watchers keep up to date.
			data.put("totalFee",Long.parseLong(mBudgetTotal.getText().toString()));
			JSONObject budget = new JSONObject();
			budget.put("train", Long.parseLong(train));
			budget.put("traffic", Long.parseLong(traffic));
			budget.put("live", Long.parseLong(live));
			budget.put("meeting", Long.parseLong(meeting));
			data.put("budget", budget);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.i("http_server", HttpUrl.MANAGER_ADD_COMPANY_PLAN);
		// The post is asynchronous. submit returns at once and the result arrives in the callbacks
		// below.
		XHttpClient.apiPost(HttpUrl.MANAGER_ADD_COMPANY_PLAN, data.toString(), new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
				super.onStart();
				// A new dialog is created on every start and stored in the shared field, so
				// onFinish dismisses the dialog of the latest request.
				progressDialogBar = ProgressDialogBar.createDialog(CompanyPlanActivity.this);
				if (!progressDialogBar.isShowing()) { 
			    	progressDialogBar.show(); 
			    } 
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// On success the activity has already called finish() by the time this runs; the
				// dialog is still dismissed, before the activity is destroyed.
				if(progressDialogBar.isShowing()){
					progressDialogBar.dismiss();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				ToastUtil.show("连接出错");
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String data = new String(arg2);
					LogUtil.i("http_server", data.toString());
					try {
						JSONObject obj = new JSONObject(data);
						// Only a code of "1" counts as success. If code is missing, optString
						// returns an empty string and the server's msg is shown instead.
						if(obj.optString("code").equals("1")){
							if(mIntrainid != -1){
								ToastUtil.show("保存成功");
							}else{
								ToastUtil.show("添加成功");
							}
							// Closing the activity on success returns the user to the previous
							// screen. The form is not reset.
							CompanyPlanActivity.this.finish();
						}else{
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
	
	// Recomputes the total from all four budget fields whenever any one of them changes, whichever
	// field fired.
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
			// Appending "0" to an emptied field edits the Editable, which runs this watcher again
			// with "0" before the outer call goes on to sum. The total is therefore written twice,
			// with the same result.
			if(StringUtils.isEmpty2(s.toString())){
				s.append("0");
			}
			long l_train = 0;
			// Each field is read again here rather than taken from s, so every watcher sees the
			// whole set of current values.
			String _train = mBudgetTrain.getText().toString();
			if(!StringUtils.isEmpty2(_train)){
				l_train += Long.parseLong(_train);
			}
			long l_traffic = 0;
			String _traffic = mBudgetTraffic.getText().toString();
			if(!StringUtils.isEmpty2(_traffic)){
				l_traffic += Long.parseLong(_traffic);
			}
			long l_live = 0;
			String _live = mBudgetLive.getText().toString();
			if(!StringUtils.isEmpty2(_live)){
				l_live += Long.parseLong(_live);
			}
			long l_meeting = 0;
			String _meeting = mBudgetMeeting.getText().toString();
			if(!StringUtils.isEmpty2(_meeting)){
				l_live += Long.parseLong(_meeting);
			}
			// For example, 100, 20, 30 and 50 give "200". The total field has no watcher, so
			// writing it does not loop.
			mBudgetTotal.setText((l_train + l_traffic + l_live + l_meeting) + "");
		}
	}
}
