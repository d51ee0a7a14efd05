/*
 * Shows one company training plan for approval, taking every value from string extras of the
 * launching Intent, and sends the approver's decision to the server. onCreate sets up the title
 * bar, looks up the views, then fills them in refreshView; the numeric extras go through parseInt
 * or parseLong, so a missing or non-numeric one throws while the screen opens. Both approval
 * buttons need a non-empty remark before setCompanyApprovalConfirm posts a JSON body with the
 * token, plan id, status and remark. A progress dialog covers the request, and a response code of
 * "1" closes the screen.
 */
package com.raldebex.oaedu.ui.manage;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
import com.raldebex.oaedu.utils.XHttpClient;
import com.raldebex.oaedu.widgets.ProgressDialogBar;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyPlanApprovalDetailsActivity extends BaseActivity implements View.OnClickListener {


    private TextView mCreateTime;
    private TextView mUpdateTime;
    private TextView mModel;
    private TextView mContent;
    private TextView mCount;
    private TextView mDate;
    private TextView mAddress;
    private TextView mTraffic;
    private TextView mTrain;
    private TextView mLive;
    private TextView mMeeting;
    private TextView mTotal;
    private EditText mRemark;
    private TextView mAgree;
    private TextView mDisAgree;

    /**
     * Holds the plan id sent in every approval request; -1 means no id, and
     * setCompanyApprovalConfirm refuses to send while it has that value.
     */
    private long mIntrainid = -1;
    /**
     * Replaced in each request's onStart, so onFinish dismisses whichever dialog was created last.
     */
    private Dialog progressDialogBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_plan_approval_details);
        initTitle();
        // initView must run before refreshView, because refreshView writes into the view fields
        // that initView assigns and would hit null fields otherwise.
        initView();
        refreshView();
    }

    private void initTitle() {
        TextView back = (TextView) findViewById(R.id.titlebar_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.titlebar_title);
        title.setText("企业计划审批详情");
    }

    private void initView() {
        mCreateTime = (TextView) findViewById(R.id.company_plan_details_createtime);
        mUpdateTime = (TextView) findViewById(R.id.company_plan_details_updatetime);
        mModel = (TextView) findViewById(R.id.company_plan_details_model);
        mContent = (TextView) findViewById(R.id.company_plan_details_content);
        mCount = (TextView) findViewById(R.id.company_plan_details_count);
        mDate = (TextView) findViewById(R.id.company_plan_details_date);
        mAddress = (TextView) findViewById(R.id.company_plan_details_address);
        mTraffic = (TextView) findViewById(R.id.company_plan_details_fee_traffic);
        mTrain = (TextView) findViewById(R.id.company_plan_details_fee_train);
        mLive = (TextView) findViewById(R.id.company_plan_details_fee_live);
        mMeeting = (TextView) findViewById(R.id.company_plan_details_fee_meeting);
        mTotal = (TextView) findViewById(R.id.company_plan_details_fee_total);
        mAgree = (TextView) findViewById(R.id.company_plan_approval_aggree);
        mAgree.setOnClickListener(this);
        mDisAgree = (TextView) findViewById(R.id.company_plan_approval_disaggree);
        mDisAgree.setOnClickListener(this);
        mRemark = (EditText) findViewById(R.id.company_plan_approval_remark);

    }

    private void refreshView() {
        // Long.parseLong throws on a null or non-numeric extra, so the -1 guard later only trips
        // when the extra itself is "-1".
        mIntrainid = Long.parseLong(getIntent().getStringExtra("intrainid"));
        mCreateTime.setText(DateUtils.convert(getIntent().getStringExtra("createtime")));
        mUpdateTime.setText(DateUtils.convert(getIntent().getStringExtra("updatetime")));
        //培训业务类型(1/外聘讲师、2/内聘讲师、3/内部分享、4/视频在线、5/活动组织、6/读书会)
        switch (Integer.parseInt(getIntent().getStringExtra("model"))){
            // A model code outside 1 to 6 matches no case, so mModel keeps whatever text the
            // layout gave it.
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
        // String concatenation turns a missing extra into the text "null", so type "A" with no
        // course shows "A/null".
        mContent.setText(getIntent().getStringExtra("type") + "/" + getIntent().getStringExtra("course"));
        mCount.setText(getIntent().getStringExtra("stuCount"));
        mDate.setText(DateUtils.convert(getIntent().getStringExtra("time")));
        // Both codes must be numeric strings; DataListControl.getCity turns the pair into the
        // names read below under the keys "province" and "city".
        int province = Integer.parseInt(getIntent().getStringExtra("province"));
        int city = Integer.parseInt(getIntent().getStringExtra("city"));
        Map<String, String> map = DataListControl.getCity(province, city);
        mAddress.setText(map.get("province") + "/" + map.get("city"));
        // The fee values are shown exactly as received, with no parsing or formatting, and the
        // total is not computed from the parts.
        mTraffic.setText(getIntent().getStringExtra("traffic"));
        mTrain.setText(getIntent().getStringExtra("train"));
        mLive.setText(getIntent().getStringExtra("live"));
        mMeeting.setText(getIntent().getStringExtra("meeting"));
        mTotal.setText(getIntent().getStringExtra("totalFee"));

    }

    @Override
    public void onClick(View v) {
        // One listener serves the back button and both approval buttons, told apart by view id.
        switch (v.getId()){
            case R.id.company_plan_approval_aggree:{
                String content = mRemark.getText().toString();
                // With no remark only a toast appears, no request is sent, and the entered state
                // stays as it is.
                if (StringUtils.isEmpty2(content)) {
                    ToastUtil.show("请输入批注");
                }else {
                    setCompanyApprovalConfirm(true, content);
                }
                break;
            }
            case R.id.company_plan_approval_disaggree:{
                String content = mRemark.getText().toString();
                if (StringUtils.isEmpty2(content)) {
                    ToastUtil.show("请输入批注");
                }else {
                    // Disagree differs from agree only in the flag, which picks the status sent.
                    setCompanyApprovalConfirm(false, content);
                }
                break;
            }
            case R.id.titlebar_back:{
                finish();
                break;
            }
        }
    }

    private void setCompanyApprovalConfirm(boolean agree,String remark) {
        // Stops before any network call when the id was never set to a real value.
        if (mIntrainid==-1){
            ToastUtil.show("数据出错，请返回");
        }else {
            // The stored user's token authenticates the request and goes into the body as "token".
            UserInfo userInfo = PreferencesUtils.getUserInfo(CompanyPlanApprovalDetailsActivity.this);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("token",userInfo.getUser_token());
                jsonObject.put("intrainid",mIntrainid);
                // Agree maps to PlanStatus.PLAN_STATUS_PASSED and disagree to
                // PlanStatus.PLAN_STATUS_NOT_BY.
                jsonObject.put("status", agree ? PlanStatus.PLAN_STATUS_PASSED : PlanStatus.PLAN_STATUS_NOT_BY);
                jsonObject.put("mark", remark);

            } catch (JSONException e) {
                // A failed put is only printed, and the request still goes out with whichever keys
                // were added before it.
                e.printStackTrace();
            }

            // the request body carries the user token, so only the address is logged
            LogUtil.i("http_server",HttpUrl.APPROVAL_COMPANY_PLAN);
            // The JSON object is sent as a string body, and the handler below runs the reply
            // through onStart, then onSuccess or onFailure, then onFinish.
            XHttpClient.apiPost(HttpUrl.APPROVAL_COMPANY_PLAN,jsonObject.toString(),new AsyncHttpResponseHandler(){
                @Override
                public void onStart() {
                    super.onStart();
                    // A new dialog is built for every request, and the isShowing check only guards
                    // that fresh instance.
                    progressDialogBar = ProgressDialogBar.createDialog(CompanyPlanApprovalDetailsActivity.this);
                    if (!progressDialogBar.isShowing()) {
                        progressDialogBar.show();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs after both success and failure, so the dialog closes whatever the
                    // outcome.
                    if (progressDialogBar.isShowing()) {
                        progressDialogBar.dismiss();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // The screen stays open on a connection error, so the user can press a button
                    // again to retry.
                    ToastUtil.show("连接出错");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // new String uses the platform default charset to decode the reply bytes.
                        String data = new String(responseBody);
                        LogUtil.i("http_server",data.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // optString returns an empty string for a missing key, so a reply
                            // without "code" counts as a refusal, and its toast may then be empty.
                            if (jsonObject.optString("code").equals("1")){
                                ToastUtil.show("操作成功");
                             // Closing the screen only on code "1" leaves the remark in place for
                             // another try after any refusal.
                             finish();
                            }else {
                                ToastUtil.show(jsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                            // Malformed JSON gets the same toast, and the screen stays open.
                            e.printStackTrace();
                            ToastUtil.show("数据出错");
                        }
                    }catch (Exception e){
                        // Any other exception while handling the reply gets the same toast as
                        // malformed JSON, and the screen stays open.
                        ToastUtil.show("数据出错");
                    }
                }
            });

        }
    }
}
