package com.raldebex.oaedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.oaedu.model.UserInfo;
import com.raldebex.oaedu.ui.login.LoginActivity;
import com.raldebex.oaedu.utils.DateUtils;
import com.raldebex.oaedu.utils.PreferencesUtils;
import com.raldebex.oaedu.utils.XHttpClient;

import org.apache.http.client.protocol.RequestProxyAuthentication;
import org.apache.http.impl.client.AbstractHttpClient;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Base of the tests: they drive the real activities against the stand-in server, which runs in
 * this JVM, and idle the main looper until the answers have come.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
	protected static StandInServer server;
	private static int serial, toastsSeen;

	@BeforeClass
	public static void startStandIn() throws Exception {
		server = StandInServer.start();
	}

	/** A name no other test uses, since the stand-in keeps its state for the whole run. */
	protected static String unique(String prefix) {
		return prefix + System.nanoTime() % 1000000000 + (++serial);
	}

	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
			}
			Thread.sleep(10);
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a toast with that text, newer than the one the last call waited for. */
	protected static void waitForToast(final String text) throws Exception {
		waitFor(() -> ShadowToast.shownToastCount() > toastsSeen && text.equals(ShadowToast.getTextOfLatestToast()));
		toastsSeen = ShadowToast.shownToastCount();
	}

	/**
	 * loopj shares one HttpContext between concurrent requests. Android's own Apache HttpClient
	 * reads no connection from it, but httpclient 4.5's RequestProxyAuthentication does, and so
	 * on the JVM it can get another request's released connection ("Connection has been shut
	 * down"). No proxy is used, so the tests run without it, as on the platform.
	 */
	@Before
	public void setUp() {
		toastsSeen = 0;
		((AbstractHttpClient) XHttpClient.client.getHttpClient())
				.removeRequestInterceptorByClass(RequestProxyAuthentication.class);
	}

	/** Calls the stand-in the way the app does: a JSON object posted to the path. */
	protected static JSONObject api(String path, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
		}
		return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
	}

	protected static final String PWD = "secret1";

	/** Registers a manager (job type 0 owner, 1 organizer) of the company through the stand-in. */
	protected static String registerManager(String company, int jobType) throws Exception {
		String name = unique("m") + "@corp.cn";
		api("/index/applogin/companyregisterpost", new JSONObject().put("username", name).put("password", PWD)
				.put("companyName", company).put("jobType", jobType));
		return name;
	}

	protected static String registerStudent() throws Exception {
		String name = unique("s") + "@mail.cn";
		api("/index/applogin/userregisterpost", new JSONObject().put("username", name).put("password", PWD));
		return name;
	}

	protected static String token(boolean manager, String name) throws Exception {
		return api(manager ? "/index/applogin/companyloginpost" : "/index/applogin/userloginpost",
				new JSONObject().put("username", name).put("password", PWD)).getString("token");
	}

	/** Logs in through LoginActivity, which saves the login. */
	protected static void login(boolean manager, String name) throws Exception {
		LoginActivity a = start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
				.putExtra("login_way", manager ? UserInfo.USER_TYPE_MANAGER : UserInfo.USER_TYPE_PERSONAL));
		type(a, R.id.login_name, name);
		type(a, R.id.login_pwd, PWD);
		click(a, R.id.login_login);
		waitFor(() -> a.isFinishing());
	}

	/** A company with its owner, an organizer and a student member. */
	protected static class Company {
		public final String name = unique("公司"), owner, organizer, student;

		public Company() throws Exception {
			owner = registerManager(name, 0);
			organizer = registerManager(name, 1);
			student = registerStudent();
			api("/oa/companystudent/addbyemailpost/client/0", new JSONObject().put("token", token(true, owner))
					.put("emails", new org.json.JSONArray().put(student)));
		}
	}

	/** Sends a plan as the plan forms do (company: organizer's token) and returns its id. */
	protected static long plan(boolean company, boolean manager, String token, int contentid, int subid,
			int province, int city) throws Exception {
		JSONObject body = new JSONObject().put("token", token)
				.put("content", new JSONObject().put("contentid", contentid).put("subid", subid))
				.put("time", DateUtils.convert2longYM("2027-3"))
				.put("address", new JSONObject().put("province", province).put("city", city)).put("totalFee", 600)
				.put("budget", new JSONObject().put("train", 100).put("traffic", 200).put("live", 300).put("meeting", 0));
		if (company) {
			body.put("model", 2).put("stuCount", 8);
		}
		String path = company ? "companyintrain/setintrainpost" : manager ? "companyouttrain/setouttrainpost"
				: "userouttrain/setouttrainpost";
		assertEquals(1, api("/oa/" + path + "/client/0", body).getInt("code"));
		return newest(company, manager, token).getLong(company ? "intrainid" : "outtrainid");
	}

	/** The caller's newest company plan, or own personal plan, as the lists give it. */
	protected static JSONObject newest(boolean company, boolean manager, String token) throws Exception {
		String path = company ? "companyintrain/listallpost" : manager ? "companyouttrain/listmypost"
				: "userouttrain/listouttrainpost";
		return api("/oa/" + path + "/client/0", new JSONObject().put("token", token))
				.getJSONArray(company ? "inTrains" : "outTrains").getJSONObject(0);
	}

	/** The owner's approval (status 2) or rejection (1) of a waiting plan. */
	protected static void decide(boolean company, String ownerToken, long id, int status) throws Exception {
		assertEquals(1, api("/oa/companyaproval/" + (company ? "aprovalintrainpost" : "aprovalouttrainpost") + "/client/0",
				new JSONObject().put("token", ownerToken).put(company ? "intrainid" : "outtrainid", id)
						.put("status", status).put("mark", "批注" + status)).getInt("code"));
	}

	/** Rows of an XListView's adapter; row i stands at position i + 1, after the header. */
	protected static int rows(ListView list) {
		return list.getAdapter().getCount() - 2;
	}

	protected static View row(ListView list, int i) {
		return list.getAdapter().getView(i + 1, null, list);
	}

	protected static void clickRow(ListView list, int i) {
		list.performItemClick(row(list, i), i + 1, i + 1);
	}

	/** Taps the list's footer, which loads the next page. */
	protected static void loadMore(ListView list) {
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
				.findViewById(R.id.xlistview_footer_content).performClick();
	}

	/** A load-more while the server is down, then one once it is back, which gets the page that the first missed. */
	protected static void loadMoreAfterOutage(ListView list, int rowsAfter) throws Exception {
		server.down = true;
		loadMore(list);
		waitForToast("连接出错");
		server.down = false;
		loadMore(list);
		waitFor(() -> rows(list) == rowsAfter);
	}

	/** Pulls the list down from its top, past the header's height, and lets go. */
	protected static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 400, 0));
	}

	/** Ends the saved session elsewhere; a refresh then gets the server's refusal and keeps the rows on screen. */
	protected static void refreshAfterLogout(ListView list) throws Exception {
		int shown = rows(list);
		api("/index/applogout/userlogout", new JSONObject().put("token",
				PreferencesUtils.getUserInfo(RuntimeEnvironment.getApplication()).getUser_token()));
		pullDown(list);
		waitForToast("登录已失效，请重新登录");
		assertEquals(shown, rows(list));
		assertEquals(list.getAdapter().getCount(), list.getCount());
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The screen's newest start for a result, once it has come; -1 would be a plain start, whose result is lost. */
	protected static ShadowActivity.IntentForResult startedForResult(Activity from) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertTrue(started.requestCode >= 0);
		return started;
	}

	/** Hands the child screen's result back to the parent that started it for that result. */
	protected static void handBack(Activity parent, ShadowActivity.IntentForResult started, Activity child) {
		shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Picks a camera shot through the screen's image choice, the way the camera hands it back. */
	protected static void pickImage(Activity screen, int clickId) {
		click(screen, clickId);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(1002, camera.requestCode);
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
	}

	/** A photo app's images: asked for no columns, it gives all, with the file path in no fixed place. */
	public static class Photos extends ContentProvider {
		static File file;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection != null ? projection
					: new String[] { "_id", "_display_name", MediaStore.Images.Media.DATA });
			MatrixCursor.RowBuilder row = cursor.newRow();
			for (String column : cursor.getColumnNames()) {
				row.add(column.equals(MediaStore.Images.Media.DATA) ? file.getPath()
						: column.equals("_id") ? uri.getLastPathSegment() : file.getName());
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Picks a PNG file through the screen's image choice from the gallery, which hands back its content uri. */
	protected static void pickGalleryImage(Activity screen, int clickId) throws Exception {
		Photos.file = File.createTempFile("photo", ".png");
		try (OutputStream out = new FileOutputStream(Photos.file)) {
			Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Robolectric.setupContentProvider(Photos.class, "photos");
		click(screen, clickId);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(1001, gallery.requestCode);
		shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://photos/images/7")));
	}

	/** The image view shows the photo file that the last gallery pick handed over. */
	protected static void showsPickedPhoto(ImageView view) {
		assertEquals(Photos.file.getPath(), shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromPath());
	}

	/** Picks a date (month from 0) in the date picker that the field opens. */
	protected static void pickDate(Activity screen, int fieldId, int year, int month, int day) {
		click(screen, fieldId);
		idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the activity that the given one started last, with that intent. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			fail("expected " + type.getSimpleName() + ", started " + intent);
		}
		return start(type, intent);
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}
}
