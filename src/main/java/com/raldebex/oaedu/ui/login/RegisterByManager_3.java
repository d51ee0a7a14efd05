/*
 * Collects the last page of a manager's company registration: the business owner, licence code, a
 * role choice and a licence photo, then posts them together with the account and company values
 * passed in from earlier pages. The photo comes from the camera or gallery through showDialog and
 * onActivityResult, and saveImageCache stores it. Pressing upload calls getUploadToken, which
 * chains into uploadImage to send the bytes to Qiniu storage. submit only sends the form after
 * mIsUploadImage is true. One progress dialog is shared by these requests. On success the user
 * info is saved and the activity returns INTENT_RESULT_DONE.
 */
package com.raldebex.oaedu.ui.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldebex.oaedu.R;
import com.raldebex.oaedu.model.HttpUrl;
import com.raldebex.oaedu.model.IntentControl;
import com.raldebex.oaedu.model.UploadPre;
import com.raldebex.oaedu.model.UserInfo;
import com.raldebex.oaedu.ui.BaseActivity;
import com.raldebex.oaedu.utils.LogUtil;
import com.raldebex.oaedu.utils.PreferencesUtils;
import com.raldebex.oaedu.utils.StringUtils;
import com.raldebex.oaedu.utils.ToastUtil;
import com.raldebex.oaedu.utils.XHttpClient;
import com.raldebex.oaedu.widgets.ProgressDialogBar;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 经理注册页面_3
 */
public class RegisterByManager_3 extends BaseActivity implements View.OnClickListener {

    /**
     * Label doubles as the upload state: saveImageCache sets it to "上传" and a finished upload sets
     * it to "已上传".
     */
    private TextView mUploadImage;
    private ImageView mLicense;
    private EditText mCompanyOwner;
    private EditText mLicenceCode;
    private RadioGroup mRole;

    /**
     * Filled once from intent extras in onCreate and sent unchanged by submit; a missing extra
     * stays null.
     */
    private String mAccount;
    private String mPwd;
    private String mPhone;
    private String mVC;
    private String mLogoUri;
    private String mCompanyName;
    private String mCompanyContact;
    private String mCompanyPhone;
    private String mCompanyInstructs;
    /**
     * Role sent as jobType; it stays 0 unless radio_button_1 is checked, and checking
     * radio_button_0 sets it back to 0.
     */
    private int mJobType = 0;

    /**
     * Picked image waiting to be uploaded; null until onActivityResult gets one, which the upload
     * click checks.
     */
    private Bitmap mUploadBitmap;
    /**
     * Holds the local file path before upload ("" for camera shots), used for the key suffix, and
     * the storage key once the upload succeeds, which submit sends.
     */
    private String mUploadBitmapUri;
    /**
     * Gate for submit; cleared on every new image so a replaced photo must be uploaded again.
     */
    private boolean mIsUploadImage = false;
    /**
     * Token from getUploadToken, read by uploadImage straight after it is set.
     */
    private String mUploadToken;

    /**
     * Shared by submit, getUploadToken and uploadImage, so each request checks isShowing before
     * showing or dismissing it.
     */
    protected Dialog   progressDialogBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_by_manager_3);

        // The extra keys must match those written by the page that starts this one, or the fields
        // arrive as null.
        mAccount = getIntent().getStringExtra("login_name");
        mPwd = getIntent().getStringExtra("login_pwd");
        mPhone = getIntent().getStringExtra("user_phone");
        mVC = getIntent().getStringExtra("v_code");
        mLogoUri = getIntent().getStringExtra("login_uri");
        mCompanyName = getIntent().getStringExtra("company_name");
        mCompanyContact = getIntent().getStringExtra("company_contact");
        mCompanyPhone = getIntent().getStringExtra("company_phone");
        mCompanyInstructs = getIntent().getStringExtra("comapny_instructs");

        initTitle();
        initView();
    }

    /**
     * 初始化标题栏
     */
    private void initTitle(){
        TextView back = (TextView) findViewById(R.id.titlebar_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.titlebar_title);
        title.setText("企业信息");

        TextView option = (TextView) findViewById(R.id.titlebar_option);
        option.setVisibility(View.VISIBLE);
        option.setText("完成");
        option.setOnClickListener(this);
    }

    private void initView(){

        mUploadImage = (TextView) findViewById(R.id.register_by_manager_upload);
        mUploadImage.setOnClickListener(this);
        mLicense = (ImageView) findViewById(R.id.register_by_manager_license);
        mLicense.setOnClickListener(this);
        mCompanyOwner = (EditText) findViewById(R.id.company_owner);
        mLicenceCode = (EditText) findViewById(R.id.company_licence_code);

        mRole = (RadioGroup) findViewById(R.id.radio_group_role);
        // Ids other than the two radio buttons leave mJobType unchanged.
        mRole.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.radio_button_0:
                        mJobType = 0;
                        break;
                    case R.id.radio_button_1:
                        mJobType = 1;
                        break;
                }
            }
        });

        // Created here because the network callbacks use it without a null check.
        progressDialogBar = ProgressDialogBar.createDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.titlebar_back:
                finish();
                break;
            case R.id.titlebar_option:
                submit();
                break;
            case R.id.register_by_manager_upload:
                // Uploading needs a bitmap first; otherwise the user is told to tap the picture to
                // pick one.
                if(mUploadBitmap == null){
                    ToastUtil.show("请先通过点击图案选择图片");
                }else {
                    getUploadToken();
                }
                break;
            case R.id.register_by_manager_license:
                showDialog();
                break;
        }
    }

    private void submit(){

        String company_owner = mCompanyOwner.getText().toString().trim();
        String licence_code = mLicenceCode.getText().toString().trim();

        // The upload check comes before the text check, so a user missing both sees only the
        // upload message.
        if(!mIsUploadImage){
            ToastUtil.show("请先上传营业执照");
        }else if(StringUtils.isEmpty2(company_owner) || StringUtils.isEmpty2(licence_code)){
            ToastUtil.show("请填写完成的信息");
        }else {

            JSONObject data = new JSONObject();
            try{
                data.put("client","0");
                data.put("username",mAccount);
                data.put("password",mPwd);
                data.put("cellPhone",mPhone);
                data.put("phoneVerify",mVC);
                data.put("companyName",mCompanyName);
                data.put("logo",mLogoUri);
                data.put("contactMan",mCompanyContact);
                data.put("contactNumber",mCompanyPhone);
                data.put("profiles",mCompanyInstructs);
                data.put("jobType",mJobType);
                data.put("businessOwner",company_owner);
                data.put("businessLicenceCode",licence_code);
                // After an upload this is the storage key set by uploadImage, not a local path.
                data.put("businessLicenceImg",mUploadBitmapUri);
            }catch (JSONException e){
                e.printStackTrace();
            }

            String server = HttpUrl.REGISTER_MANAGER;
            LogUtil.i("http_server", server);
            // The request runs asynchronously; the handler callbacks run after submit has
            // returned.
            XHttpClient.apiPost(server, data.toString(), new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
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
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    ToastUtil.show("连接出错");
                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {
                        String result = new String(bytes);
                        try {
                            JSONObject obj = new JSONObject(result);
                            // A code of "1" means success; anything else shows the server's msg.
                            if (obj.optString("code").equals("1")) {
                                // The new manager is stored as logged in but not yet authorised,
                                // with id, token and job type read from the reply, falling back to
                                // "" or 0 when absent.
                                UserInfo user_info = new UserInfo();
                                user_info.setIs_login(true);
                                user_info.setAuth_state(false);
                                user_info.setUser_name(mAccount);
                                user_info.setUser_pwd(mPwd);
                                user_info.setUser_type(UserInfo.USER_TYPE_MANAGER);
                                user_info.setUser_id(obj.optString("cid",""));
                                user_info.setUser_token(obj.optString("token",""));
                                user_info.setJob_type(obj.optInt("jobType",0));
                                PreferencesUtils.saveUserInfo(RegisterByManager_3.this,user_info);

                                ToastUtil.show("注册成功");
                                // The result tells the calling page that registration is done
                                // before this page closes.
                                RegisterByManager_3.this.setResult(IntentControl.INTENT_RESULT_DONE);
                                finish();
                            }else {
                                ToastUtil.show(obj.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.show("数据出错");
                        }
                    }catch (Exception e){
                        ToastUtil.show("数据出错");
                    }
                }
            });
        }
    }

    /**
     * 显示选择图片方式对话框
     */
    private void showDialog(){
        // Item index 0 starts the camera and index 1 starts the gallery picker; each uses its own
        // request code so onActivityResult can tell them apart.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle("请选择")
                .setItems(new String[]{"拍摄照片", "从相册获取"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        switch (which) {
                            case 0:
                                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                startActivityForResult(intent, IntentControl.INTENT_IMAGE_CAPTURE);
                                break;
                            case 1:
                                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent, IntentControl.INTENT_ACTION_PICK);
                                break;
                        }
                    }
                });
        dialog.setNegativeButton("取消",null);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A resultCode of -1 is Activity.RESULT_OK; cancelled or other results are ignored, so the
        // current image stays.
        if(requestCode == IntentControl.INTENT_IMAGE_CAPTURE){
            switch (resultCode) {
                case -1:
                    // The camera returns its picture as a Bitmap in the "data" extra with no file
                    // path, so an empty path is stored.
                    Bitmap bitmap = (Bitmap)data.getExtras().get("data");
                    saveImageCache(bitmap,"");
                    break;
            }
        }else if(requestCode == IntentControl.INTENT_ACTION_PICK) {
            switch (resultCode) {
                case -1:
                    Uri uri = data.getData();
                    ContentResolver cr = this.getContentResolver();
                    // The file path is asked for by its column, whose place differs between providers
                    Cursor cursor = cr.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
                    // Only the first row is read, since a single picked image gives one row.
                    cursor.moveToNext();
                    String imgPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    cursor.close();

                    // The full file is decoded and later compressed to PNG for upload.
                    Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                    saveImageCache(bitmap,imgPath);
                    break;
            }
        }
    }

    /**
     * Shows the new image, keeps it for upload and resets the upload state so the old upload no
     * longer counts.
     */
    private void  saveImageCache(Bitmap avatar,String uri){

        mLicense.setImageBitmap(avatar);
        mUploadBitmap = avatar;
        mUploadBitmapUri = uri;
        mIsUploadImage = false;
        mUploadImage.setText("上传");
    }

    /**
     * 请求上传过的图片地址
     */
    private void getUploadImageUri(String key){

        JSONObject data = new JSONObject();
        try{
            data.put("client","0");
            data.put("key",key);
        }catch (JSONException e){
            e.printStackTrace();
        }

        String server = HttpUrl.GET_UPLOAD_IMAGE_URI;
        LogUtil.i("http_server", server+" : "+data.toString());
        XHttpClient.apiPost(server,data.toString(), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // The dialog is only dismissed while the activity is still alive, since a
                // finishing activity may no longer own its window.
                if (progressDialogBar.isShowing()&& !isFinishing()) {
                    progressDialogBar.dismiss();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtil.show("连接出错");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                try{
                    String result = new String(bytes);
                    LogUtil.i("http_server",result + "");
                    System.out.println("================     " + result + "");
                    try {
                        JSONObject obj = new JSONObject(result);
                        if(obj.optString("code").equals("1")){

                            String uri = obj.optString("privateUrl");
                            if(!StringUtils.isEmpty2(uri)){
                                ImageLoader.getInstance().displayImage(uri,mLicense);
                            }
                            mIsUploadImage = true;
                            mUploadBitmapUri = uri;
                            mUploadImage.setText("已上传");
                            ToastUtil.show("上传图片成功");

                        }else {
                            ToastUtil.show(obj.optString("msg"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }catch (Exception e){
                    ToastUtil.show("数据出错");
                }
            }
        });
    }

    /**
     * 得到图片上传的凭证
     */
    private void getUploadToken() {

        // Shown here and left open through uploadImage; only a failed token request or the
        // upload's completion handler closes it.
        if (!progressDialogBar.isShowing()) {
            progressDialogBar.show();
        }

        JSONObject data = new JSONObject();
        try{
            data.put("client","0");
        }catch (JSONException e){
            e.printStackTrace();
        }

        String server = HttpUrl.GET_QINIU_UPTOKEN;
        LogUtil.i("http_server", server+" : "+data.toString());
        XHttpClient.apiPost(server,data.toString(), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                ToastUtil.show("连接出错");
                if (progressDialogBar.isShowing()&& !isFinishing()) {
                    progressDialogBar.dismiss();
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try{
                    String result = new String(bytes);
                    JSONObject obj = new JSONObject(result);
                    // A reply without "uptoken" yields "", and the upload is still attempted with
                    // it.
                    mUploadToken = obj.optString("uptoken");
                    // Chaining here ensures the token is set before uploadImage reads it.
                    uploadImage();
                }catch (Exception e){
                    ToastUtil.show("数据出错");
                    if (progressDialogBar.isShowing()&& !isFinishing()) {
                        progressDialogBar.dismiss();
                    }
                }
            }
        });
    }

    /**
     * 上传图片至七牛云服务器
     */
    private void uploadImage(){
        // The bitmap is turned into PNG bytes, so the uploaded data is a PNG whatever suffix the
        // key gets.
        UploadManager uploadManager = XHttpClient.uploadManager();
        byte[] b = bitmap2Bytes(mUploadBitmap);
        // The key joins the LICENCE prefix, the current time in milliseconds and a suffix from the
        // path; at time 12345 the key is the prefix, then 12345, then the suffix. After a first
        // upload the path field holds a key, so a second upload of the same image takes its suffix
        // from that key.
        String key = UploadPre.LICENCE + System.currentTimeMillis() + StringUtils.getImageSuffix(mUploadBitmapUri);
        String token = mUploadToken;
        // The last argument passes no upload options.
        uploadManager.put(b, key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        System.out.println("======qiniu   " + key + ",\r\n " + info + ",\r\n " + res);
                        // On success the key replaces the local path so submit sends the stored
                        // key; on failure the state stays unuploaded.
                        if (info.isOK()) {
                            mIsUploadImage = true;
                            mUploadBitmapUri = key;
                            mUploadImage.setText("已上传");
                            ToastUtil.show("上传图片成功");
                        }else {
                            ToastUtil.show("上传图片失败");
                        }

                        // Closes the dialog opened by getUploadToken whether the upload succeeded
                        // or not.
                        if (progressDialogBar.isShowing()&& !isFinishing()) {
                            progressDialogBar.dismiss();
                        }
                    }
                }, null);
    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect; the whole image is kept in
     * memory as one byte array.
     */
    public byte[] bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
}
