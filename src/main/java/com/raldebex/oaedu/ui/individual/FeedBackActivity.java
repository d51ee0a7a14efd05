/*
 * Collects a feedback title and body, checks them locally and posts them to the opinion endpoint.
 * Clicking submit runs feedback(), which rejects empty fields and out-of-range lengths before
 * building JSON with client "0", the title and the content. Every submission shares one progress
 * dialog, created in initView. A reply with code "1" toasts success and closes the screen; any
 * other code toasts the server's message and keeps the entered text.
 */
package com.raldebex.oaedu.ui.individual;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.raldebex.oaedu.R;
import com.raldebex.oaedu.model.HttpUrl;
import com.raldebex.oaedu.ui.BaseActivity;
import com.raldebex.oaedu.utils.LogUtil;
import com.raldebex.oaedu.utils.StringUtils;
import com.raldebex.oaedu.utils.ToastUtil;
import com.raldebex.oaedu.utils.XHttpClient;
import com.raldebex.oaedu.widgets.ProgressDialogBar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private EditText mFeedbackTitle;
	private EditText mFeedbackContent;
	private TextView mSubmit;


	/**
	 * Created once in initView and reused for every submission, so repeated taps show and dismiss
	 * the same dialog.
	 */
	protected Dialog progressDialogBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initTitle();
		initView();
		
	}

	private void initTitle() {
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("意见反馈");
	}

	private void initView() {
		mFeedbackTitle = (EditText) findViewById(R.id.feedback_title);
		mFeedbackContent = (EditText) findViewById(R.id.feedback_content);
		mSubmit = (TextView) findViewById(R.id.feedback_submit);
		mSubmit.setOnClickListener(this);
		progressDialogBar = ProgressDialogBar.createDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.feedback_submit:
			feedback();
			break;
		default:
			break;
		}
	}

	private void feedback() {
		String title = mFeedbackTitle.getText().toString();
		String content = mFeedbackContent.getText().toString();
		// The emptiness check comes first, so an empty field gets the combined message instead of
		// a length message.
		if(StringUtils.isEmpty2(title)||StringUtils.isEmpty2(content)){
			ToastUtil.show("标题或者内容不能为空");
			return;
		}
		// Lengths are the raw char counts of the text, with no trimming in this method. For
		// example, a 1-char title is rejected and a 2-char title passes; content of 9 chars fails
		// and 10 passes.
		if(title.length()<2||title.length()>30){
			ToastUtil.show("反馈标题为2-30位");
			return;
		}
		if(content.length()<10||content.length()>300){
			ToastUtil.show("反馈内容为10-300位");
			return;
		}
		final JSONObject data = new JSONObject();
		try {
			// Unlike the company-info and invitation requests, this body carries no token, and the
			// whole body is logged below.
			data.put("client", "0");
			data.put("title", title);
			data.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		LogUtil.i("http_server", HttpUrl.ADD_OPINION + " : "
				+ data.toString());
		XHttpClient.apiPost(HttpUrl.ADD_OPINION, data.toString(),
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						try {
							// Skips showing the dialog while the activity is finishing. Any
							// exception from show is swallowed so the request still goes ahead.
							if (!progressDialogBar.isShowing()&&!FeedBackActivity.this.isFinishing()) {
								progressDialogBar.show();
							}
						} catch (Exception e) {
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
						try {
							String data = new String(responseBody);
							LogUtil.i("http_server", data.toString());
							System.out.println("================     " + data.toString());
							try {
								JSONObject obj = new JSONObject(data);
								if (obj.optString("code").equals("1")) {
									ToastUtil.show("提交成功");
									// The screen closes only on success; after a failure the
									// inputs stay in place so the user can resubmit.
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
