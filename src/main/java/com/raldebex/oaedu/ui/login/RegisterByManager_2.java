/*
 * Runs the second step of a manager's registration. It collects company details and a logo,
 * uploads the logo to Qiniu storage, then passes everything on to RegisterByManager_3. Tapping the
 * logo picks an image from the camera or gallery, and onActivityResult hands it to saveImageCache.
 * Tapping upload calls getUploadToken; its success runs uploadImage, whose completion sets
 * mIsUploadImage and replaces mUploadBitmapUri with the storage key. submit refuses to continue
 * until that flag is set and the four text fields are filled.
 */
package com.raldebex.oaedu.ui.login;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldebex.oaedu.R;
import com.raldebex.oaedu.model.HttpUrl;
import com.raldebex.oaedu.model.IntentControl;
import com.raldebex.oaedu.model.UploadPre;
import com.raldebex.oaedu.ui.BaseActivity;
import com.raldebex.oaedu.utils.LogUtil;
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

public class RegisterByManager_2 extends BaseActivity implements View.OnClickListener {

	private EditText mCompanyName;
	private EditText mCompanyContact;
	private TextView mUploadImage;
	private ImageView mLogo;
	private EditText mCompanyPhone;
	private EditText mCompanyInstructs;
	/**
	 * Bitmap last chosen from the camera or gallery; it is null until one is picked, which the
	 * upload click checks before any network call.
	 */
	private Bitmap mUploadBitmap;
	/**
	 * Set only after a successful upload and cleared whenever a new image is chosen, so submit
	 * blocks until the current image has been uploaded.
	 */
	private boolean mIsUploadImage = false;
	/**
	 * mUploadBitmapUri first holds the gallery file path ("" for camera shots), used only for the
	 * key suffix; after a successful upload it holds the storage key that submit sends on as
	 * login_uri.
	 */
	private String mAccount,mPwd,mVC,mPhone,mUploadBitmapUri;
	/**
	 * Filled from the token response; optString yields "" if the field is absent, and uploadImage
	 * uses whatever is stored here.
	 */
	private String mUploadToken;
	/**
	 * One progress dialog shared by the token request and the upload; initView creates it, so it
	 * exists before any click can reach getUploadToken.
	 */
	protected Dialog progressDialogBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_by_manager_2);
		// Credentials and verification code from the previous step, carried unchanged into the
		// next screen by submit.
		mAccount = getIntent().getStringExtra("login_name");
		mPwd = getIntent().getStringExtra("login_pwd");
		mPhone = getIntent().getStringExtra("user_phone");
		mVC = getIntent().getStringExtra("v_code");
		initTitle();
		initView();
	}

	private void initTitle() {
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("企业信息");

		TextView option = (TextView) findViewById(R.id.titlebar_option);
		option.setVisibility(View.VISIBLE);
		option.setText("下一步");
		option.setOnClickListener(this);
	}

	private void initView() {
		mUploadImage = (TextView) findViewById(R.id.register_by_manager_upload);
		mUploadImage.setOnClickListener(this);

		mLogo = (ImageView) findViewById(R.id.register_by_manager_logo);
		mLogo.setOnClickListener(this);

		mCompanyName = (EditText) findViewById(R.id.register_by_manager_conpany_name);
		mCompanyContact = (EditText) findViewById(R.id.register_by_manager_contact);
		mCompanyPhone = (EditText) findViewById(R.id.register_by_manager_contact_number);
		mCompanyInstructs = (EditText) findViewById(R.id.register_by_manager_instructs);
		progressDialogBar = ProgressDialogBar.createDialog(RegisterByManager_2.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.titlebar_option:
			submit();
			break;
		case R.id.register_by_manager_logo:
			showDialog();
			break;
		case R.id.register_by_manager_upload:
			// Upload needs a chosen image; the token request is the first of two chained network
			// calls, and the upload itself follows only on its success.
			if (mUploadBitmap == null) {
				ToastUtil.show("请先通过点击图案选择图片");
			} else {
				getUploadToken();
			}
		default:
			break;
		}
	}
	/**
	 * Encodes as PNG, which is lossless, so the quality argument of 100 has no effect; a large
	 * gallery photo gives a correspondingly large byte array.
	 */
	public byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	private void submit() {
		String company_name = mCompanyName.getText().toString().trim();
		String company_contact = mCompanyContact.getText().toString().trim();
		String company_phone = mCompanyPhone.getText().toString().trim();
		String company_instructs = mCompanyInstructs.getText().toString().trim();
		// Checks run in order: uploaded logo first, then all four fields non-empty after trimming,
		// then a contact of at least two characters, so a contact of "A" is rejected with its own
		// message.
		if (!mIsUploadImage) {
			ToastUtil.show("请先上传公司LOGO");
		} else if (!StringUtils.isEmpty2(company_name) && !StringUtils.isEmpty2(company_contact) && !StringUtils.isEmpty2(company_phone) && !StringUtils.isEmpty2(company_instructs)) {
			if (company_contact.length() < 2) {
				ToastUtil.show("请填写正确的公司联系人信息");
			} else {
				// Everything gathered so far goes forward as extras, and the extra keys must match
				// what the next screen reads, spelling included. The next screen is started for a
				// result so its INTENT_RESULT_DONE can close this one too.
				Intent intent = new Intent(this, RegisterByManager_3.class);
				intent.putExtra("login_name", mAccount);
				intent.putExtra("login_pwd", mPwd);
				intent.putExtra("user_phone", mPhone);
				intent.putExtra("v_code", mVC);
				intent.putExtra("login_uri", mUploadBitmapUri);
				
				intent.putExtra("company_name", company_name);
				intent.putExtra("company_contact", company_contact);
				intent.putExtra("company_phone", company_phone);
				intent.putExtra("comapny_instructs", company_instructs);
				startActivityForResult(intent, 0);
			}
		} else {
			ToastUtil.show("请填写完整的认证信息");
		}
	}

	private void showDialog() {
		new AlertDialog.Builder(this).setTitle("请选择").setItems(new String[] { "拍摄照片", "从相册获取" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index in the items array: 0 is the camera and 1 the gallery.
				switch (which) {
				case 0:
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, IntentControl.INTENT_IMAGE_CAPTURE);
					break;
				case 1:
					Intent intent2 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent2, IntentControl.INTENT_ACTION_PICK);
					break;
				default:
					break;
				}
			}
		}).setNegativeButton("取消", null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A registration finished further on is passed back with the same result code and this
		// screen closes; the request-code checks below still run afterwards.
		if (resultCode == IntentControl.INTENT_RESULT_DONE) {
			setResult(IntentControl.INTENT_RESULT_DONE);
			finish();
		}
		if (requestCode == IntentControl.INTENT_IMAGE_CAPTURE) {
			switch (resultCode) {
			case RESULT_OK:
				// Without an output location, the camera app returns its picture as a bitmap in
				// the "data" extra, so no file path exists and "" is recorded.
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				saveImageCache(bitmap, "");
				break;
			default:
				break;
			}
		} else if (requestCode == IntentControl.INTENT_ACTION_PICK) {
			switch (resultCode) {
			case RESULT_OK:
				Uri uri = data.getData();
				// The file path is asked for by its column, whose place differs between providers
				Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				cursor.moveToNext();
				String imgPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				cursor.close();
				// Decodes the whole file at its original size; the path is kept so uploadImage can
				// take its suffix for the storage key.
				Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
				saveImageCache(bitmap, imgPath);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Keeps the chosen bitmap for upload and records its file path, or "" for camera shots. A new
	 * image must be uploaded again, so an earlier upload's state is reset.
	 */
	private void saveImageCache(Bitmap avatar, String uri) {
		mLogo.setImageBitmap(avatar);
		mUploadBitmap = avatar;
		mUploadBitmapUri = uri;
		mIsUploadImage = false;
		mUploadImage.setText("上传");
	}

	private void getUploadImageUri(String key) {
		JSONObject data = new JSONObject();
		try {
			data.put("client", "0");
			data.put("key", key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.i("http_server", HttpUrl.GET_UPLOAD_IMAGE_URI + " : " + data.toString());
		XHttpClient.apiPost(HttpUrl.GET_UPLOAD_IMAGE_URI, data.toString(), new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if(progressDialogBar.isShowing() && !isFinishing())
					progressDialogBar.dismiss();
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
						if (obj.optString("code").equals("1")) {
							String uri = obj.optString("privateUrl");
							if (!StringUtils.isEmpty2(uri))
								ImageLoader.getInstance().displayImage(uri, mLogo);
							mIsUploadImage = true;
							mUploadBitmapUri = uri;
							mUploadImage.setText("已上传");
							ToastUtil.show("上传图片成功");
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

	private void getUploadToken() {
		// Shown only if it is not already up, so repeated upload taps don't stack dialogs. This
		// request's success leaves it showing, and uploadImage dismisses it.
		if(!progressDialogBar.isShowing())
			progressDialogBar.show();
		JSONObject data = new JSONObject();
		try {
			data.put("client", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.i("http_server", HttpUrl.GET_QINIU_UPTOKEN + " : " + data.toString());
		XHttpClient.apiPost(HttpUrl.GET_QINIU_UPTOKEN, data.toString(), new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.show("连接出错");
				// Dismissal is skipped once the activity is finishing, since the window may
				// already be going away.
				if(progressDialogBar.isShowing() && !isFinishing())
					progressDialogBar.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String data = new String(responseBody);
					JSONObject obj = new JSONObject(data);
					mUploadToken = obj.optString("uptoken");
					// The upload starts only after the token has arrived, because uploadImage
					// reads mUploadToken rather than taking it as an argument.
					uploadImage();
				} catch (Exception e) {
					ToastUtil.show("数据出错");
					if(progressDialogBar.isShowing() && !isFinishing())
						progressDialogBar.dismiss();
				}
			}
		});
	}

	private void uploadImage() {
		UploadManager uploadManager = XHttpClient.uploadManager();
		byte[] data = bitmap2Bytes(mUploadBitmap);
		// The key is the logo prefix plus the current millis plus a suffix taken from
		// mUploadBitmapUri. For example, at millis 123456 it starts "businessLogo_123456". For
		// camera shots that uri is "".
		String key = UploadPre.LOGO+System.currentTimeMillis()+StringUtils.getImageSuffix(mUploadBitmapUri);
		String token = mUploadToken;
		uploadManager.put(data, key, token,
				new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info, JSONObject res) {
						 System.out.println("======qiniu   "+key+",\r\n "
						 +info+",\r\n "+res);
						// On success, the storage key replaces the local path in mUploadBitmapUri.
						// On failure, the flag stays false and the same bitmap can be uploaded
						// again with a new token.
						if(info.isOK()){
							mIsUploadImage = true;
							mUploadBitmapUri = key;
							mUploadImage.setText("已上传");
							ToastUtil.show("上传图片成功");
						}else{
							ToastUtil.show("上传图片失败");
						}
						// This is the last step of the chain, so the dialog shown by
						// getUploadToken is dismissed here whatever the outcome.
						if(progressDialogBar.isShowing() && !isFinishing())
							progressDialogBar.dismiss();
					}
				}, null);
	}

}
