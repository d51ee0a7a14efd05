/*
 * Shows the details of one company training plan, which arrive as string extras on the launching
 * Intent, but only after the server timestamp has been fetched. onCreate binds the views and calls
 * getservertimestamppost. When that request succeeds, the timestamp is stored in mTimestamp and
 * refreshView fills the fields. refreshView also chooses which buttons are visible, based on the
 * plan status and the stored user's type and job type. The buttons open the students screen, open
 * the execution screen for a result, or post a completion status. Both requests share the
 * progressDialogBar field.
 */
package com.raldebex.oaedu.ui.plan;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.raldebex.oaedu.widgets.ProgressDialogBar;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks for the back arrow and the three action buttons through one onClick
 * switch on view id.
 */
public class CompanyPlanDetailsActivity extends BaseActivity implements View.OnClickListener {
    private TextView mCreateTime;
    private TextView mUpdateTime;
    private TextView mModel;
    // 培训内容：类型/课题
    private TextView mContent;
    // 培训人数
    private TextView mCount;
    private TextView mDateDesc;
    // 期望时间/执行时间
    private TextView mDate;
    // 期望地点/执行地点
    private TextView mAddress;
    private TextView mTraffic;
    private TextView mTrain;
    private TextView mLive;
    private TextView mMeeting;
    private TextView mTotal;
    private TextView mStatus;
    private Button mExecutable;
    private Button mViewStudents;
    private Button mComplete;
    /**
     * Reassigned in each request's onStart, so a newer request replaces the reference to an older
     * dialog.
     */
    protected Dialog progressDialogBar;
    /**
     * Read once in onCreate, and used by refreshView to decide which buttons the current user may
     * see.
     */
    private UserInfo mInfo;
    /**
     * Stays -1 until refreshView parses the extra, so a click before the timestamp reply arrives
     * sends -1 to the next screen.
     */
    private long mIntrainid = -1;
    /**
     * Server time string from the timestamp reply; set just before refreshView, which passes it to
     * castDateLong.
     */
    private String mTimestamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_company_plan_details);
        // Loaded before the request starts, because refreshView reads it when the reply arrives.
        mInfo = PreferencesUtils.getUserInfo(this);
        initTitle();
        initView();
        // The views are filled only from this request's success handler, so a failed request
        // leaves the layout's default texts on screen.
        getservertimestamppost();
    }

    private void initTitle() {
        TextView back = (TextView) this.findViewById(R.id.titlebar_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        ((TextView) this.findViewById(R.id.titlebar_title)).setText("企业计划详情");
    }

    private void initView() {
        mCreateTime = (TextView) findViewById(R.id.company_plan_details_createtime);
        mUpdateTime = (TextView) findViewById(R.id.company_plan_details_updatetime);
        mModel = (TextView) findViewById(R.id.company_plan_details_model);
        mContent = (TextView) findViewById(R.id.company_plan_details_content);
        mCount = (TextView) findViewById(R.id.company_plan_details_count);
        mDateDesc = (TextView) findViewById(R.id.company_plan_details_date_desc);
        mDate = (TextView) findViewById(R.id.company_plan_details_date);
        mAddress = (TextView) findViewById(R.id.company_plan_details_address);
        mTraffic = (TextView) findViewById(R.id.company_plan_details_fee_traffic);
        mTrain = (TextView) findViewById(R.id.company_plan_details_fee_train);
        mLive = (TextView) findViewById(R.id.company_plan_details_fee_live);
        mMeeting = (TextView) findViewById(R.id.company_plan_details_fee_meeting);
        mTotal = (TextView) findViewById(R.id.company_plan_details_fee_total);
        mStatus = (TextView) findViewById(R.id.company_plan_details_status);
        mExecutable = (Button) findViewById(R.id.company_plan_details_executable);
        mExecutable.setOnClickListener(this);
        mViewStudents = (Button) findViewById(R.id.company_plan_details_view_students);
        mViewStudents.setOnClickListener(this);
        mComplete = (Button) findViewById(R.id.company_plan_details_complete);
        mComplete.setOnClickListener(this);
    }

    private void refreshView() {
        // refreshView is called only from the timestamp success handler. A missing or non-numeric
        // extra here, or in the later parseInt calls, throws inside that handler's try block and
        // is shown as the generic data error toast.
        mIntrainid = Long.parseLong(getIntent().getStringExtra("intrainid"));
        mCreateTime.setText(DateUtils.convert(getIntent().getStringExtra("createtime")));
        mUpdateTime.setText(DateUtils.convert(getIntent().getStringExtra("updatetime")));

        // Codes 1 to 6 map to the six delivery-mode labels; any other value leaves the view's
        // layout text in place.
        int model = Integer.parseInt(getIntent().getStringExtra("model"));
        switch (model) {
            case 1:
                mModel.setText("外聘讲师");
                break;
            case 2:
                mModel.setText("内聘讲师");
                break;
            case 3:
                mModel.setText("内部分享");
                break;
            case 4:
                mModel.setText("视频在线");
                break;
            case 5:
                mModel.setText("活动组织");
                break;
            case 6:
                mModel.setText("读书会");
                break;
        }

        // The content is shown as type/course, for example "Sales/Negotiation"; a missing extra is
        // rendered as the text "null" by string concatenation.
        mContent.setText(getIntent().getStringExtra("type") + "/" + getIntent().getStringExtra("course"));
        mCount.setText(getIntent().getStringExtra("stuCount"));
        int province = Integer.parseInt(getIntent().getStringExtra("province"));
        int city = Integer.parseInt(getIntent().getStringExtra("city"));
        // The province and city codes are looked up as names. The map's "province" and "city"
        // entries form the expected location, which the executing and completed cases later
        // replace with detailAddress.
        Map<String, String> address = DataListControl.getCity(province, city);
        mAddress.setText(address.get("province") + "/" + address.get("city"));
        mTraffic.setText(getIntent().getStringExtra("traffic"));
        mTrain.setText(getIntent().getStringExtra("train"));
        mLive.setText(getIntent().getStringExtra("live"));
        mMeeting.setText(getIntent().getStringExtra("meeting"));
        mTotal.setText(getIntent().getStringExtra("totalFee"));

        // Each case sets the status label, the execute and students buttons, and whether mDate
        // holds an expected month or an actual start-to-end range. mComplete is changed only in
        // the executing case.
        int status = Integer.parseInt(getIntent().getStringExtra("status"));
        switch (status) {
            case PlanStatus.PLAN_STATUS_WAIT:
                mStatus.setText("待审核");
                mExecutable.setVisibility(View.GONE);
                mViewStudents.setVisibility(View.GONE);
                // Plans not yet executed show only the expected time formatted by
                // convert2StringYM, under the expected-time caption.
                mDate.setText(DateUtils.convert2StringYM(getIntent().getStringExtra("time")));
                mDateDesc.setText("期望时间");
                break;
            case PlanStatus.PLAN_STATUS_NOT_BY:
                mStatus.setText("未通过");
                mExecutable.setVisibility(View.GONE);
                mViewStudents.setVisibility(View.GONE);
                mDate.setText(DateUtils.convert2StringYM(getIntent().getStringExtra("time")));
                mDateDesc.setText("期望时间");
                break;
            case PlanStatus.PLAN_STATUS_PASSED:
                mStatus.setText("审核通过");
                // The execute button appears only for a non-personal user whose job type is not 0.
                // For example, a personal user never sees it, whatever the job type.
                if (mInfo.getUser_type() == UserInfo.USER_TYPE_PERSONAL
                        || mInfo.getJob_type() == 0) {
                    mExecutable.setVisibility(View.GONE);
                } else {
                    mExecutable.setVisibility(View.VISIBLE);
                }
                mViewStudents.setVisibility(View.GONE);
                mDate.setText(DateUtils.convert2StringYM(getIntent().getStringExtra("time")));
                mDateDesc.setText("期望时间");
                break;
            case PlanStatus.PLAN_STATUS_EXECUTION:
                mStatus.setText("执行中");
                mExecutable.setVisibility(View.GONE);
                mViewStudents.setVisibility(View.VISIBLE);
                // 修改期望地点为执行地点
                mAddress.setText(getIntent().getStringExtra("detailAddress"));
                // 修改期望时间为执行时间
                mDate.setText(DateUtils.convert(getIntent().getStringExtra("startTime"))
                        + " 至 " + DateUtils.convert(getIntent().getStringExtra("endTime")));
                mDateDesc.setText("执行时间");
                // 是否可以进行执行结果上传
                if (mInfo.getUser_type() != UserInfo.USER_TYPE_MANAGER
                        || mInfo.getJob_type() != 1) break;
                // Compares the plan's end time with the server timestamp rather than the device
                // clock, which is why mTimestamp must be set before refreshView runs. The button
                // is shown only when the result is at least 1.
                long days = DateUtils.castDateLong(getIntent().getStringExtra("endTime"), mTimestamp);
                if (days >= 1L) {
                    mComplete.setVisibility(View.VISIBLE);
                }
                break;
            case PlanStatus.PLAN_STATUS_COMPLETE:
                mStatus.setText("执行完成");
                mExecutable.setVisibility(View.GONE);
                mViewStudents.setVisibility(View.VISIBLE);
                // 修改期望地点为执行地点
                mAddress.setText(getIntent().getStringExtra("detailAddress"));
                // 修改期望时间为执行时间
                mDate.setText(DateUtils.convert(getIntent().getStringExtra("startTime"))
                        + " - " + DateUtils.convert(getIntent().getStringExtra("endTime")));
                mDateDesc.setText("执行时间");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_back:
                finish();
                break;
            case R.id.company_plan_details_view_students:
                Intent view = new Intent(this, ViewExecutableStudentsActivity.class);
                // The id was parsed to a long in refreshView, so the receiving screen gets a long
                // extra, not the string this screen was given.
                view.putExtra("intrainid", mIntrainid);
                startActivity(view);
                break;
            case R.id.company_plan_details_executable:
                Intent intent = new Intent(this, ExecutableCompanyPlanActivity.class);
                // Passes the texts exactly as refreshView displayed them, that is, the formatted
                // date and the location string.
                intent.putExtra("time", mDate.getText().toString());
                intent.putExtra("adds", mAddress.getText().toString());
                intent.putExtra("intrainid", mIntrainid);
                // Request code 0 is not checked on return; only the result code decides what
                // onActivityResult does.
                startActivityForResult(intent, 0);
                break;
            case R.id.company_plan_details_complete:
                // Sends the completion status directly, with no confirmation step.
                excuteResultPost();
                break;
        }
    }

    private void excuteResultPost() {
        // The user is re-read from preferences, so the token is the one stored at click time, not
        // the copy in mInfo.
        UserInfo info = PreferencesUtils.getUserInfo(this);
        JSONObject data = new JSONObject();
        try {
            data.put("token", info.getUser_token());
            data.put("status", PlanStatus.PLAN_STATUS_COMPLETE);
            data.put("intrainid", mIntrainid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = HttpUrl.EXCUTE_RESULT_POST;
        // the request body carries the user token, so only the URL is logged
        LogUtil.i("http_server", url);
        XHttpClient.apiPost(url, data.toString(),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // A new dialog is created for every request and stored in the shared field
                        // that onFinish dismisses.
                        progressDialogBar = ProgressDialogBar.createDialog(CompanyPlanDetailsActivity.this);
                        if (!progressDialogBar.isShowing()) {
                            progressDialogBar.show();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Dismisses without the finishing check the timestamp request uses, even
                        // though a successful reply calls finish just before this runs.
                        if (progressDialogBar.isShowing()) {
                            progressDialogBar.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        ToastUtil.show("连接出错");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            // Uses the platform default charset. A null body throws here and is
                            // caught by the outer handler as a data error.
                            String data = new String(responseBody);
                            LogUtil.i("http_server", data.toString());
                            System.out.println("================     " + data.toString());
                            try {
                                JSONObject obj = new JSONObject(data);
                                // optString returns an empty string for a missing code, so the
                                // comparison cannot throw and falls to the message branch.
                                if (obj.optString("code").equals("1")) {
                                    ToastUtil.show("操作成功");
                                    // Closes the details screen after a successful completion, so
                                    // the stale status is not left on display.
                                    CompanyPlanDetailsActivity.this.finish();
                                } else {
                                    // Shows the server's msg text. If msg is absent, optString
                                    // yields an empty toast text.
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

    private void getservertimestamppost() {
        // The body is an empty JSON object, so the logged line shows the URL followed by "{}".
        JSONObject data = new JSONObject();
        String url = HttpUrl.GET_SERVER_TIME_STAMPPOST;
        LogUtil.i("http_server", url + " : " + data.toString());
        XHttpClient.apiPost(url, data.toString(),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        progressDialogBar = ProgressDialogBar.createDialog(CompanyPlanDetailsActivity.this);
                        if (!progressDialogBar.isShowing()) {
                            progressDialogBar.show();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Skips dismissing once the activity is finishing.
                        if (progressDialogBar.isShowing() && !isFinishing()) {
                            progressDialogBar.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        ToastUtil.show("连接出错");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String data = new String(responseBody);
                            LogUtil.i("http_server", data.toString());
                            System.out.println("================     " + data.toString());
                            try {
                                JSONObject obj = new JSONObject(data);
                                // Only code "1" leads to refreshView. Any other code shows msg and
                                // leaves the fields at their layout defaults and mIntrainid at -1.
                                if (obj.optString("code").equals("1")) {
                                    // Stored before refreshView because the completion check
                                    // inside it reads this value.
                                    mTimestamp = obj.optString("timestamp");
                                    refreshView();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 10021 from any child screen closes this screen as well, whatever the request
        // code was.
        if (resultCode == 10021) {
            finish();
        }
    }
}
