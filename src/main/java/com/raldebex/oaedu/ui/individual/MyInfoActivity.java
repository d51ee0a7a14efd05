/*
 * Lets the user replace their avatar and opens the personal-data and change-password screens. The
 * avatar flow runs in this order. A camera shot or gallery pick arrives in onActivityResult, which
 * decodes it into a bitmap. saveImageCache stores the bitmap and its path in fields and opens a
 * preview dialog. Submitting fetches a Qiniu upload token, uploads the bitmap bytes under a
 * generated key, posts that key to the manager or student info endpoint, then refetches user info
 * and saves the returned avatarUrl under the "avatar_uri" preference that onResume reads. One
 * progress dialog is shared by every request step.
 */
package com.raldebex.oaedu.ui.individual;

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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldebex.oaedu.R;
import com.raldebex.oaedu.model.HttpUrl;
import com.raldebex.oaedu.model.IntentControl;
import com.raldebex.oaedu.model.UserInfo;
import com.raldebex.oaedu.ui.BaseActivity;
import com.raldebex.oaedu.utils.LogUtil;
import com.raldebex.oaedu.utils.PreferencesUtils;
import com.raldebex.oaedu.utils.StringUtils;
import com.raldebex.oaedu.utils.ToastUtil;
import com.raldebex.oaedu.utils.ViewToolsUtils;
import com.raldebex.oaedu.utils.XHttpClient;
import com.raldebex.oaedu.widgets.CircleImageView;
import com.raldebex.oaedu.widgets.ProgressDialogBar;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的信息 Activity
 * 
 */

public class MyInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Circular avatar on the screen, filled from the "avatar_uri" preference in onResume and again
	 * when an upload or user-info response returns a URL.
	 */
	private CircleImageView mAvatar;

	private Dialog mUploadAvatarDialog;
	/**
	 * Picked image and its file path, written together by saveImageCache and read by the preview
	 * dialog and uploadImage; the path is "" for camera shots.
	 */
	private Bitmap mAvatarBitmap;
	private String mAvatarImageUri;

	/**
	 * Created once in initView; every dismiss checks isShowing and !isFinishing, so no path
	 * touches the dialog after the activity starts finishing.
	 */
	protected Dialog progressDialogBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initTitle and initView look views up by id, so they must run after setContentView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		initTitle();
		initView();
	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, so an avatar URL saved while away shows up; an
		// empty value, as judged by isEmpty2, falls back to the default drawable.
		super.onResume();
		String avatar_uri = PreferencesUtils.getString(this, "avatar_uri",
				"");
		if (!StringUtils.isEmpty2(avatar_uri)) {
			ImageLoader.getInstance().displayImage(avatar_uri, mAvatar);
		}else {
			mAvatar.setImageResource(R.drawable.avatar_enterprise);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// ================================== Init Data ==================================

	private void initTitle() {
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		((TextView) findViewById(R.id.titlebar_title)).setText("我的信息"); // title
	}

	private void initView() {
		findViewById(R.id.my_info_avatar_layout).setOnClickListener(this);
		findViewById(R.id.my_info_personal_data).setOnClickListener(this);
		findViewById(R.id.my_info_change_password).setOnClickListener(this);

		mAvatar = (CircleImageView) findViewById(R.id.user_info_avatar);
		progressDialogBar = ProgressDialogBar.createDialog(this);
	}

	// ================================== 事件处理 ==================================

	@Override
	public void onClick(View v) {
		// Back closes the screen, the avatar row opens the source chooser, and the other two rows
		// start their own activities; any other id is ignored.
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;

		case R.id.my_info_avatar_layout:
			showDialog();
			break;

		case R.id.my_info_personal_data:// 个人信息
			Intent mPersonalDataIntent = new Intent(MyInfoActivity.this,
					PersonalDataActivity.class);
			startActivity(mPersonalDataIntent);
			break;

		case R.id.my_info_change_password:// 修改密码
			Intent mChangePasswordIntent = new Intent(MyInfoActivity.this,
					ChangePasswordActivity.class);
			startActivity(mChangePasswordIntent);
			break;

		default:
			break;
		}
	}

	/**************** 更换头像 ********************/
	private void showDialog() {
		new AlertDialog.Builder(this)
				.setTitle("请选择")
				.setItems(new String[] { "拍摄照片", "从相册获取" },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The index follows the item array order: 0 is the camera, 1 is
								// the gallery.
								switch (which) {
								case 0:
									// With no output URI supplied, the camera returns only a small
									// bitmap under the "data" extra, which is what the capture
									// branch reads.
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									startActivityForResult(intent, IntentControl.INTENT_IMAGE_CAPTURE);
									break;

								case 1:
									Intent getImage = new Intent(Intent.ACTION_PICK,
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									startActivityForResult(getImage, IntentControl.INTENT_ACTION_PICK);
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
		// A child reporting INTENT_RESULT_DONE has that code passed up to this screen's caller
		// before the request-code handling below.
		if (resultCode == IntentControl.INTENT_RESULT_DONE) {
			setResult(IntentControl.INTENT_RESULT_DONE);
			finish();
		}

		Bitmap bm = null;
		switch (requestCode) {
		case IntentControl.INTENT_IMAGE_CAPTURE:
			// Only RESULT_OK is handled, so a cancelled capture or pick does nothing.
			switch (resultCode) {
			case RESULT_OK:
				Bundle extras = data.getExtras();
				bm = (Bitmap) extras.get("data");
				// The path is passed as "", so the upload key's suffix comes from getImageSuffix
				// of an empty string.
				saveImageCache(bm, "");
				break;
			}
			break;

		case IntentControl.INTENT_ACTION_PICK:
			switch (resultCode) {
			case RESULT_OK:

				Uri originalUri = data.getData(); // 获得图片的uri
				// The file path is asked for by its column, whose place differs between providers
				Cursor cursor = getContentResolver().query(originalUri,
						new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				// The query asks for a single row, so moving to the next row lands on the first
				// and only result.
				cursor.moveToNext();
				String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				cursor.close();

				// Decodes the full-size file from disk, unlike the camera branch, which gets a
				// thumbnail.
				bm = BitmapFactory.decodeFile(path);
				saveImageCache(bm, path);
				break;
			}
			break;
		}
	}

	/**
	 * 保存图片信息
	 * 
	 * @param avatar
	 */
	private void saveImageCache(Bitmap avatar, String uri) {
		// The fields must be set before the dialog opens, because the dialog and the later upload
		// read them rather than taking parameters.
		mAvatarBitmap = avatar;
		mAvatarImageUri = uri;
		showUploadImageDialog();
	}

	private void showUploadImageDialog() {
		LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.dialog_upload_avatar, null);

		// The dialog is shown first and only then has its window content replaced by the inflated
		// layout, so the view lookups below search that layout.
		mUploadAvatarDialog = new AlertDialog.Builder(this).create();
		mUploadAvatarDialog.show();
		mUploadAvatarDialog.getWindow().setContentView(dialogLayout);

		CircleImageView avatar = (CircleImageView) dialogLayout
				.findViewById(R.id.dialog_upload_avatar);
		avatar.setImageBitmap(mAvatarBitmap);

		TextView btnCancel = (TextView) dialogLayout
				.findViewById(R.id.dialog_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only closes the preview; the stored bitmap and path stay until the next pick
				// overwrites them.
				mUploadAvatarDialog.dismiss();
			}
		});

		TextView btnSubmit = (TextView) dialogLayout
				.findViewById(R.id.dialog_upload);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The preview stays open through the whole upload chain and is closed only when
				// setImageKey gets a success code.
				getUploadToken();
			}
		});

	}

	/**
	 * Posts {"client":"0"} to the token endpoint and hands a non-empty "uptoken" to uploadImage;
	 * otherwise it shows a data error and hides the spinner.
	 */
	private void getUploadToken() {
		// 显示等待动画
		if (!progressDialogBar.isShowing()) {
			progressDialogBar.show();
		}

		JSONObject data = new JSONObject();
		try {
			data.put("client", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.i("http_server", HttpUrl.GET_QINIU_UPTOKEN + " : "
				+ data.toString());
		// 执行请求并返回
		String url = HttpUrl.GET_QINIU_UPTOKEN;
		XHttpClient.apiPost(url, data.toString(),
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after either onSuccess or onFailure, so the failure branch below
						// needs no dismiss of its own.
						if (progressDialogBar.isShowing() && !isFinishing()) {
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
							JSONObject uptoken = new JSONObject(data);
							// optString yields "" for a missing field, so the isEmpty2 check
							// covers both an absent and an empty token.
							String up_token = uptoken.optString("uptoken");
							if (!StringUtils.isEmpty2(up_token)) {
								uploadImage(up_token);
							} else {
								ToastUtil.show("数据出错");
								// 隐藏等待动画
								if (progressDialogBar.isShowing() && !isFinishing()) {
									progressDialogBar.dismiss();
								}
							}

						} catch (Exception e) {
							ToastUtil.show("数据出错");
							// 隐藏等待动画
							if (progressDialogBar.isShowing() && !isFinishing()) {
								progressDialogBar.dismiss();
							}
						}
					}
				});

	}

	// 上传图片到七牛
	private void uploadImage(String token) {
		// Key is "businessLicence_", then the current time in milliseconds, then the suffix of the
		// stored path; for example, time 1234 gives businessLicence_1234 followed by whatever
		// getImageSuffix returns.
		UploadManager uploadManager = XHttpClient.uploadManager();
		byte[] data = ViewToolsUtils.bitmap2Bytes(mAvatarBitmap);
		String key = "businessLicence_" +
				String.valueOf(System.currentTimeMillis()) 
				+ StringUtils.getImageSuffix(mAvatarImageUri);

		// Uploads the in-memory bytes with no extra options; the callback passes back the key the
		// file was stored under.
		uploadManager.put(data, key, token, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info,
					JSONObject response) {
				if (info.isOK()) {
					// Passes the key from the callback, not the local one, to the server step.
					setImageKey(key);
				} else {
					ToastUtil.show("上传图片失败");
					// 隐藏等待动画
					if (progressDialogBar.isShowing() && !isFinishing()) {
						progressDialogBar.dismiss();
					}
				}
			}
		}, null);
	}

	//向后台设置头像图片key
	private void setImageKey(final String key) {
		// Posts the user token and the new avatar key, picking the manager endpoint when the
		// stored user type is USER_TYPE_MANAGER and the student endpoint otherwise.
		UserInfo userInfo = PreferencesUtils.getUserInfo(this);
		JSONObject data = new JSONObject();
		try {
			data.put("token", userInfo.getUser_token());
			data.put("avatar", key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = null;
		if (userInfo.getUser_type() == UserInfo.USER_TYPE_MANAGER) {
			// 管理员
			url = HttpUrl.SET_MANAGER_INFO;
		} else {
			// 普通用户
			url = HttpUrl.SET_STUDENT_INFO;
		}
		LogUtil.i("http_server", url);
		// 执行请求并返回
		XHttpClient.apiPost(url, data.toString(),
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Hides the spinner after this step whatever the outcome; the getUserInfo
						// refresh that follows success runs without it.
						if (progressDialogBar.isShowing() && !isFinishing()) {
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
							try {
								JSONObject json = new JSONObject(data);
								// optString turns a numeric 1 into "1" as well, so the server may
								// send the code as either a number or a string.
								if (json.optString("code").equals("1")) {// 成功
									if (mUploadAvatarDialog != null && mUploadAvatarDialog.isShowing()) {
										mUploadAvatarDialog.dismiss();
									}
									ToastUtil.show("上传图片成功");
									// The new avatar URL is not in this response, so it is fetched
									// through getUserInfo, which stores and displays it.
									getUserInfo();
								} else {
									// A non-success code shows the server's "msg", and the preview
									// stays open so the user can retry or cancel.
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

	//上传图片后获得uri并显示
	private void getUploadImageUri(String key) {
		// Posts client and key to the image-URI endpoint, then on code "1" saves and shows the
		// returned "privateUrl", closes the preview and reports success.
		JSONObject data = new JSONObject();
		try {
			data.put("client", "0");
			data.put("key", key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.i("http_server", HttpUrl.GET_UPLOAD_IMAGE_URI
				+ " : " + data.toString());
		// 执行请求并返回
		String url = HttpUrl.GET_UPLOAD_IMAGE_URI;
		XHttpClient.apiPost(url, data.toString(),
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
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
							byte[] responseBody, Throwable error) {
						ToastUtil.show("连接出错");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						try {
							String data = new String(responseBody);
							LogUtil.i("http_server", data.toString());
							try {
								JSONObject json = new JSONObject(data);
								if (json.optString("code").equals("1")) {// 成功
									String uri = json.optString("privateUrl");
									//保存用户头像并显示
									if (!StringUtils.isEmpty2(uri)) {
										PreferencesUtils.putString(MyInfoActivity.this, "avatar_uri", uri);
										ImageLoader.getInstance().displayImage(
												uri, mAvatar);
									}
									
									if (mUploadAvatarDialog != null && mUploadAvatarDialog.isShowing()) {
										mUploadAvatarDialog.dismiss();
									}
									ToastUtil.show("上传图片成功");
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

	//获取用户信息
	private void getUserInfo() {
		// Posts the user token with t = 0 to the manager or student info endpoint, chosen by the
		// same user-type rule as setImageKey.
		UserInfo userInfo = PreferencesUtils.getUserInfo(this);
		JSONObject data = new JSONObject();
		try {
			data.put("token", userInfo.getUser_token());
			data.put("t", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = null;
		if (userInfo.getUser_type() == UserInfo.USER_TYPE_MANAGER) {
			//管理员
			url = HttpUrl.GET_MANAGER_INFO;
		}else {
			//普通用户
			url = HttpUrl.GET_STUDENT_INFO;
		}
		LogUtil.i("http_server", url);
		// 执行请求并返回
		XHttpClient.apiPost(url, data.toString(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						// No spinner handling here, since setImageKey's onFinish already hides it.
						super.onFinish();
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
							System.out.println("234================     " + data.toString());
							try {
								JSONObject json = new JSONObject(data);
								// Any code other than "1" is dropped silently, with no toast.
								if (json.optString("code").equals("1")) {// 成功
									
									// getJSONObject throws when "user" is missing, which lands in
									// the JSONException handler and shows a data error.
									JSONObject userInfo = json.getJSONObject("user");
									// A missing avatarUrl is stored as "", so the next onResume
									// shows the default drawable instead of the old avatar.
									PreferencesUtils.putString(MyInfoActivity.this, "avatar_uri", userInfo.optString("avatarUrl", ""));
									ImageLoader.getInstance().displayImage(userInfo.optString("avatarUrl", ""), mAvatar);
									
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
