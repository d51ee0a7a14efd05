/*
 * Shows a message page with the stored user's name, type and avatar plus five entry rows that open
 * other screens. Creating the view posts the stored token to a system-info endpoint chosen by user
 * type. A success reply fills three document URLs, and the three document rows hand them to
 * ViewDocActivity, falling back to HttpUrl defaults while they are empty. The fields are written
 * by the response callback and read on click, so a click before the reply arrives opens the
 * defaults. Static helpers stream a URL into a file, Task runs that download for the
 * training-system URL, and getWordFileIntent builds a viewer intent for a local .doc file.
 */
package com.raldebex.oaedu.ui.message;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.raldebex.oaedu.R;
import com.raldebex.oaedu.model.HttpUrl;
import com.raldebex.oaedu.model.UserInfo;
import com.raldebex.oaedu.utils.LogUtil;
import com.raldebex.oaedu.utils.PreferencesUtils;
import com.raldebex.oaedu.utils.StringUtils;
import com.raldebex.oaedu.utils.ToastUtil;
import com.raldebex.oaedu.utils.UserInfoRefresh;
import com.raldebex.oaedu.utils.XHttpClient;
import com.raldebex.oaedu.utils.file.FileHelper;
import com.raldebex.oaedu.utils.file.FileManager;
import com.raldebex.oaedu.widgets.CircleImageView;
import com.raldebex.oaedu.widgets.ProgressDialogBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener of every entry row and dispatches on the view id in
 * onClick.
 */
public class MainMessagePageFragment2 extends Fragment implements View.OnClickListener{

	private TextView mRealName;
	private TextView mUserType;
	private CircleImageView mAvatar ;
	
	private LinearLayout mAnnouncement;
	private LinearLayout mEnterpriseAnnouncement;
	private LinearLayout mTrainingSystem;
	private LinearLayout mTrainingAgreement;
	private LinearLayout mStudyManagementSystem;
	
	private LayoutInflater mInflater;
	protected Dialog  progressDialogBar;
	
	/**
	 * These start as "" rather than null, so onClick's isEmpty2 check picks the defaults;
	 * optString also yields "" for a missing key, so a key absent from the reply keeps the default
	 * too.
	 */
	private String mTrainSysUrl = "";
	private String mTrainAgreeUrl = "";
	private String mCreditSysUrl = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Makes sure the save directory exists before anything writes into it, such as Task's
		// download.doc target.
		FileHelper.createDirectory(FileManager.getSaveImagePath());
		
		View view = inflater.inflate(R.layout.fragment_main_message_page_2, container, false);
		mInflater = LayoutInflater.from(getActivity());
		initView(view);
		
		// Runs on every view creation, so a recreated view fetches the URLs again.
		getSysPost();
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The hidden flag is not checked, so the header is reloaded on both hide and show.
		UserInfoRefresh.refresh(getActivity(), mRealName, mUserType, mAvatar);
	}
	
	
	private void initView(View view) {
		mRealName = (TextView)view.findViewById(R.id.message_page_name);
		mUserType = (TextView)view.findViewById(R.id.message_page_type);
		mAvatar = (CircleImageView)view.findViewById(R.id.message_page_avatar);
		mAnnouncement = (LinearLayout)view.findViewById(R.id.message_page_announcement);
		UserInfo userInfo = PreferencesUtils.getUserInfo(getActivity());
		// Personal users lose the announcement row; its listener is still set, but a GONE view
		// takes no touches.
		if (userInfo.getUser_type() == UserInfo.USER_TYPE_PERSONAL) {
			mAnnouncement.setVisibility(View.GONE);
		}
		mAnnouncement.setOnClickListener(this);
		mEnterpriseAnnouncement = (LinearLayout)view.findViewById(R.id.message_page_enterprise_announcement);
		mEnterpriseAnnouncement.setOnClickListener(this);
		mTrainingSystem = (LinearLayout)view.findViewById(R.id.message_page_training_system);
		mTrainingSystem.setOnClickListener(this);
		mTrainingAgreement = (LinearLayout)view.findViewById(R.id.message_page_training_agreement);
		mTrainingAgreement.setOnClickListener(this);
		mStudyManagementSystem = (LinearLayout)view.findViewById(R.id.message_page_study_management_system);
		mStudyManagementSystem.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	
	// Returns 0 on success, -1 on failure
	public static int downFile(String urlStr, String path)
    {
        // Any exception from connecting, reading or writing becomes -1, and the finally block
        // closes the input stream whatever the outcome.
        InputStream inputStream = null;
        try
        {
            inputStream = getInputStreamFromUrl(urlStr);
            File resultFile = write2SDFromInput(path,inputStream);
            // write2SDFromInput signals a failed copy with null.
            if(resultFile == null)
            {
                return -1;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
        finally
        {
            try
            {
                inputStream.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        return 0;
    }
	
	public static InputStream getInputStreamFromUrl(String urlStr)
    throws MalformedURLException, IOException
{
    URL url = new URL(urlStr);
    // getInputStream sends the request, and HttpURLConnection throws an IOException for error
    // statuses, which downFile turns into -1.
    HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
     InputStream inputStream = urlConn.getInputStream();
    return inputStream;
}
    
    public static File write2SDFromInput(String path,InputStream input)
    {

        File file = new File(path);
        // If createNewFile fails, the error is only printed; FileOutputStream then tries to create
        // the file itself, and it truncates an existing file.
        if(!file.exists()){
        	try {
        		file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        OutputStream output = null;
        try{
            output = new FileOutputStream(file);
            byte buffer [] = new byte[1024];

            // Copies up to 1024 bytes per read until read returns -1, writing only the temp bytes
            // actually read; for example, a 2500-byte body takes writes of 1024, 1024 and 452.
            while (true) {
                int temp = input.read(buffer,0,buffer.length);
                if(temp == -1)
                {
                    break;
                }
                output.write(buffer,0,temp);
            }
          
            output.flush();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // A broken download is no file: downFile reports it as a failure.
            file.delete();
            return null;
        }
        finally
        {
            try
            {
                output.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return file;
    }
	
	@Override
	public void onClick(View v) {
		// Built up front for the three document cases only; the two announcement cases start their
		// own intents.
		Intent intent = new Intent(getActivity(),ViewDocActivity.class);
		switch (v.getId()) {
		case R.id.message_page_announcement:
			startActivity(new Intent(getActivity(),ReleaseInformationActivity.class));
			break;
		case R.id.message_page_enterprise_announcement:
			startActivity(new Intent(getActivity(),InformationListActivity.class));
			break;
		case R.id.message_page_training_system:
			// The type extra tells ViewDocActivity which document is meant: 1 for the training
			// system, 2 for the agreement, 3 for study management.
			intent.putExtra("type", 1);
			if(StringUtils.isEmpty2(mTrainSysUrl)){
				intent.putExtra("url", HttpUrl.DEFAULT_DOWNLOAD_TRAIN_SYS);
			}else{
				intent.putExtra("url", mTrainSysUrl);
			}
			startActivity(intent);
			break;
		case R.id.message_page_training_agreement:
			intent.putExtra("type", 2);
			if(StringUtils.isEmpty2(mTrainAgreeUrl)){
				intent.putExtra("url", HttpUrl.DEFAULT_DOWNLOAD_TRAIN_AGREE);
			}else{
				intent.putExtra("url", mTrainAgreeUrl);
			}
			startActivity(intent);
			break;
		case R.id.message_page_study_management_system:
			intent.putExtra("type", 3);
			if(StringUtils.isEmpty2(mCreditSysUrl)){
				intent.putExtra("url", HttpUrl.DEFAULT_DOWNLOAD_TRAIN_CREDIT);
			}else{
				intent.putExtra("url", mCreditSysUrl);
			}
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	
	private void getSysPost(){
		UserInfo user = PreferencesUtils.getUserInfo(getActivity());
		// The body is {"token": <stored token>, "t": 0}; a JSONException is only printed, and the
		// request still goes out.
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("token", user.getUser_token());
			jobj.put("t", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String url = "";
		if(user.getUser_type()==UserInfo.USER_TYPE_PERSONAL){
			url = HttpUrl.STUDENT_GET_SYS_POST;
		}else{
			url = HttpUrl.GET_SYS_POST;
		}
		LogUtil.i("http_server", url);
		System.out.println("----"+url);
		XHttpClient.apiPost(url, jobj.toString(), new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				super.onStart();
				// Each request creates a fresh dialog in the shared field, and onFinish dismisses
				// whichever dialog the field holds.
				progressDialogBar = ProgressDialogBar.createDialog(getActivity());
				if (!progressDialogBar.isShowing()) {
					progressDialogBar.show();
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// A fragment that has left its activity has no activity to ask.
				if (progressDialogBar.isShowing() && getActivity() != null
						&& (!getActivity().isFinishing())) {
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
					// Decodes with the platform default charset; a null body throws here, and the
					// outer catch shows the data-error toast.
					String info = new String(responseBody);
					LogUtil.i("http_server",info.toString());
					System.out.println("----"+info.toString());
						try {
							 JSONObject jObj = new JSONObject(info);
							// optString turns a numeric 1 into "1", so both forms match. Any other
							// code leaves the URLs unchanged without a message, and a missing
							// "system" object throws into the JSONException toast.
							if (jObj.optString("code").equals("1")) {
								 JSONObject dataObj = jObj.getJSONObject("system");
								 mTrainSysUrl = dataObj.optString("trainSysUrl");
								 mTrainAgreeUrl = dataObj.optString("trainAgreeUrl");
								 mCreditSysUrl = dataObj.optString("creidtSysUrl");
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
	 * Returns an ACTION_VIEW intent whose data is a file URI for the path param, typed as msword.
	 * FLAG_ACTIVITY_NEW_TASK lets it start from a non-activity context. If building the URI
	 * throws, the intent is returned without data.
	 */
	public static Intent getWordFileIntent(String param) {
		Intent intent = null;
		try {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri = Uri.fromFile(new File(param));

			intent.setDataAndType(uri, "application/msword");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return intent;
	}
	
	
	class Task extends AsyncTask<String, String, String> {  
		@Override  
	    protected String doInBackground(String... params) {  
	    	// The URL is read when the task runs, not when it is created. The result is "success"
	    	// whatever downFile returns.
	    	String urlStr = mTrainSysUrl;
	        downFile(urlStr, FileManager.getSaveImagePath()+"download.doc");  
			return "success";
	    }  
	  
	    protected void onProgressUpdate(Integer... progress) {}  
	  
	    @Override
	    protected void onPostExecute(String result) {  
	    	System.out.println("======> "+result);
	    }  
	  
	    @Override
	    protected void onPreExecute() {  
	  
	    }  
	  
	    @Override
	    protected void onCancelled() {  
	  
	    }  
	}
}
