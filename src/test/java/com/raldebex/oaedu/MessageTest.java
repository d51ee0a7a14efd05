/*
 * Drives the app's message screens under Robolectric against a test server. The tests cover
 * publishing an announcement, reading announcements page by page as a manager and as a member,
 * leaving the main screen while a request is held, and opening the three training documents. Each
 * test builds its data either through the UI or by posting JSON with a user's token straight to a
 * server path. It then starts activities and waits for asynchronous results with waitFor or
 * waitForToast before asserting on views or on what the server returns. The login call must come
 * before the activity is started, so the screen runs as that user.
 */
package com.raldebex.oaedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.raldebex.oaedu.model.HttpUrl;
import com.raldebex.oaedu.ui.MainActivity;
import com.raldebex.oaedu.ui.message.InformationDetalisActivity;
import com.raldebex.oaedu.ui.message.InformationListActivity;
import com.raldebex.oaedu.ui.message.ReleaseInformationActivity;
import com.raldebex.oaedu.ui.message.ViewDocActivity;
import com.raldebex.oaedu.utils.XHttpClient;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

public class MessageTest extends StandInTest {

	/**
	 * Logs in, opens the main screen and switches to the message tab; idle runs the main-looper
	 * work the tab switch queued, so callers see its views settled.
	 */
	private static MainActivity messageTab(boolean manager, String name) throws Exception {
		login(manager, name);
		MainActivity main = start(MainActivity.class);
		click(main, R.id.activity_main_indicator_message);
		idle();
		return main;
	}

	/**
	 * Creates an announcement on the server without the UI. The summary is the title plus the
	 * suffix "的内容" ("'s content"), which the details screen later shows, as checked for "开课通知".
	 */
	private static void publish(String token, String title, int type) throws Exception {
		api("/oa/companyinformation/setinformationpost/client/0", new JSONObject().put("token", token)
				.put("title", title).put("type", type).put("summary", title + "的内容"));
	}

	@Test
	public void managerPublishesAnAnnouncement() throws Exception {
		Company c = new Company();
		MainActivity main = messageTab(true, c.organizer);
		click(main, R.id.message_page_announcement);
		ReleaseInformationActivity release = next(main, ReleaseInformationActivity.class);
		type(release, R.id.release_infomation_title, "周五培训");
		click(release, R.id.release_infomation_submit);
		// With only a title filled in, submitting is refused with the "title or summary must not
		// be empty" toast and the form stays open.
		waitForToast("标题或概要不能为空");
		type(release, R.id.release_infomation_summary, "下午三点在三楼会议室");
		click(release, R.id.release_infomation_type_2);
		click(release, R.id.release_infomation_submit);
		waitForToast("发布公告成功");
		assertTrue(release.isFinishing());
		// Read back as the student, to show the announcement reached members; element 0 is the one
		// just published.
		JSONObject info = api("/oa/userinformation/listinformationpost/client/0", new JSONObject()
				.put("token", token(false, c.student))).getJSONArray("informations").getJSONObject(0);
		assertEquals("周五培训", info.getString("title"));
		assertEquals(2, info.getInt("type"));

		MainActivity personal = messageTab(false, c.student);
		// The publish entry is hidden on a member's message tab.
		assertEquals(View.GONE, personal.findViewById(R.id.message_page_announcement).getVisibility());
	}

	@Test
	public void managersAndMembersReadTheAnnouncements() throws Exception {
		Company c = new Company();
		String owner = token(true, c.owner);
		publish(owner, "开课通知", 1);
		// Eleven announcements: one of type 1 first, then ten of type 2, so the first page of ten
		// starts with "活动9" (the last published) and the type-1 notice only appears as row 10 once
		// a second page brings the count to eleven.
		for (int i = 0; i < 10; i++) {
			publish(owner, "活动" + i, 2);
		}
		login(true, c.owner);
		InformationListActivity list = start(InformationListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.list_information_listview);
		waitFor(() -> rows(rows) == 10);
		assertEquals("活动9", text(row(rows, 0), R.id.item_list_information_title));
		// In the list, type 2 is labelled "活动通知"; the details screen labels the same type "企业通知",
		// as the member's check below shows.
		assertEquals("活动通知", text(row(rows, 0), R.id.item_list_information_type));
		loadMoreAfterOutage(rows, 11);
		clickRow(rows, 10);
		InformationDetalisActivity details = next(list, InformationDetalisActivity.class);
		waitFor(() -> "开课通知".equals(text(details, R.id.information_details_title)));
		// Type 1 is labelled "课程通知" on the details screen.
		assertEquals("课程通知", text(details, R.id.information_details_type));
		assertEquals("开课通知的内容", text(details, R.id.information_details_summary));

		login(false, c.student);
		InformationListActivity memberList = start(InformationListActivity.class);
		ListView memberRows = (ListView) memberList.findViewById(R.id.list_information_listview);
		waitFor(() -> rows(memberRows) == 10);
		clickRow(memberRows, 0);
		InformationDetalisActivity memberDetails = next(memberList, InformationDetalisActivity.class);
		waitFor(() -> "活动9".equals(text(memberDetails, R.id.information_details_title)));
		assertEquals("企业通知", text(memberDetails, R.id.information_details_type));
		refreshAfterLogout(memberRows);
	}

	@Test
	public void leavingWhileTheDocumentsLoadIsHarmless() throws Exception {
		login(false, registerStudent());
		// While hold is set, the server's replies wait on this latch, so the request the main
		// screen fires at setup is still in flight when the screen is destroyed.
		server.hold = new CountDownLatch(1);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// A showing dialog marks that the request has started.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		main.pause().stop().destroy();
		// Releases the held reply. Clearing hold afterwards keeps later requests from waiting on a
		// spent latch.
		server.hold.countDown();
		server.hold = null;
		// Waits until XHttpClient's pool has no running task, so the reply's callback has run
		// against the destroyed activity. idle then runs whatever it posted; the test passes if
		// none of this throws.
		waitFor(() -> ((ThreadPoolExecutor) XHttpClient.client.getThreadPool()).getActiveCount() == 0);
		idle();
	}

	@Test
	public void theThreeTrainingDocumentsOpen() throws Exception {
		MainActivity main = messageTab(false, registerStudent());
		// rows, urls and names are parallel: entry i must start ViewDocActivity with type i + 1
		// and urls[i], and download to "download(i + 1).doc".
		int[] rows = { R.id.message_page_training_system, R.id.message_page_training_agreement,
				R.id.message_page_study_management_system };
		String[] urls = { HttpUrl.DEFAULT_DOWNLOAD_TRAIN_SYS, HttpUrl.DEFAULT_DOWNLOAD_TRAIN_AGREE,
				HttpUrl.DEFAULT_DOWNLOAD_TRAIN_CREDIT };
		String[] names = { "培训制度", "培训协议", "员工培训学分管理制度" };
		for (int i = 0; i < 3; i++) {
			click(main, rows[i]);
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(i + 1, started.getIntExtra("type", 0));
			assertEquals(urls[i], started.getStringExtra("url"));
			ViewDocActivity doc = start(ViewDocActivity.class, started);
			assertEquals(names[i], text(doc, R.id.view_doc_desc));
			click(doc, R.id.view_doc_view);
			// Viewing before downloading is refused with the "download the document first" toast.
			waitForToast("请先下载文档");
			click(doc, R.id.view_doc_download);
			// The status text turning to "已下载" (downloaded) marks the end of the download, after
			// which the screen launches a viewer intent for the file.
			waitFor(() -> "已下载".equals(text(doc, R.id.view_doc_text)));
			Intent view = shadowOf(doc).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("application/msword", view.getType());
			File file = new File(view.getData().getPath());
			assertTrue(file.getName().equals("download" + (i + 1) + ".doc"));
			// The saved file must hold RTF text even though the viewer intent declares the Word
			// MIME type.
			assertTrue(FileUtils.readFileToString(file, StandardCharsets.UTF_8).startsWith("{\\rtf1"));
		}
	}
}
