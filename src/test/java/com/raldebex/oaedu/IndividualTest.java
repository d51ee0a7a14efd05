/*
 * Drives the personal-centre screens end to end and checks both what the UI shows and what the
 * server then holds. profile() reads a user record with a token from token(), so each test can
 * compare a screen's effect with the stored data. Most tests start from a new Company or a newly
 * registered student, so their data do not collide. Each bad input is followed by the toast it
 * must raise, in the order the screen checks them, before the valid submission.
 */
package com.raldebex.oaedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.raldebex.oaedu.ui.MainActivity;
import com.raldebex.oaedu.ui.individual.AboutUsActivity;
import com.raldebex.oaedu.ui.individual.AddStudentActivity;
import com.raldebex.oaedu.ui.individual.ChangePasswordActivity;
import com.raldebex.oaedu.ui.individual.CompanyInfoActivity;
import com.raldebex.oaedu.ui.individual.FeedBackActivity;
import com.raldebex.oaedu.ui.individual.InvitationStudentActivity;
import com.raldebex.oaedu.ui.individual.MyInfoActivity;
import com.raldebex.oaedu.ui.individual.PersonalDataActivity;
import com.raldebex.oaedu.ui.individual.SettingsActivity;
import com.raldebex.oaedu.ui.individual.StudentsActivity;
import com.raldebex.oaedu.ui.login.LoginWelcomeActivity;
import com.raldebex.oaedu.utils.DateUtils;
import com.raldebex.oaedu.utils.PreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;

public class IndividualTest extends StandInTest {

	private static JSONObject profile(boolean manager, String name) throws Exception {
		// Managers and personal users have different profile endpoints; both answer with the
		// record under "user".
		return api(manager ? "/oa/companyuser/getuserinfopost/client/0" : "/oa/user/getuserinfopost/client/0",
				new JSONObject().put("token", token(manager, name))).getJSONObject("user");
	}

	@Test
	public void avatarIsShotUploadedAndShown() throws Exception {
		String name = registerStudent();
		login(false, name);
		MyInfoActivity info = start(MyInfoActivity.class);
		pickImage(info, R.id.my_info_avatar_layout);
		AlertDialog upload = ShadowAlertDialog.getLatestAlertDialog();
		upload.findViewById(R.id.dialog_upload).performClick();
		waitForToast("上传图片成功");
		// The saved URL may appear after the toast, so the test waits for it instead of reading it
		// at once.
		waitFor(() -> !PreferencesUtils.getString(info, "avatar_uri", "").isEmpty());
		String url = PreferencesUtils.getString(info, "avatar_uri", "");
		assertEquals(url, profile(false, name).getString("avatarUrl"));
		assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
		assertFalse(upload.isShowing());
		ImageView avatar = (ImageView) info.findViewById(R.id.user_info_avatar);
		waitFor(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.avatar_enterprise);

		pickGalleryImage(info, R.id.my_info_avatar_layout);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		showsPickedPhoto((ImageView) again.findViewById(R.id.dialog_upload_avatar));
		again.findViewById(R.id.dialog_upload).performClick();
		waitForToast("上传图片成功");
		// A second upload must replace the saved URL rather than keep the first one.
		waitFor(() -> !url.equals(PreferencesUtils.getString(info, "avatar_uri", "")));
	}

	@Test
	public void personalDataIsCheckedSavedAndReadBack() throws Exception {
		Company c = new Company();
		login(false, c.student);
		PersonalDataActivity data = start(PersonalDataActivity.class);
		waitFor(() -> !text(data, R.id.personal_data_student_id).isEmpty());
		assertEquals(c.student, text(data, R.id.personal_data_accout));
		assertEquals(View.VISIBLE, data.findViewById(R.id.personal_data_student_id_layout).getVisibility());
		type(data, R.id.personal_data_real_name, "李四");
		type(data, R.id.personal_data_department, "研发部");
		type(data, R.id.personal_data_job, "工");
		click(data, R.id.titlebar_option);
		waitForToast("职务名应大于两位");
		type(data, R.id.personal_data_job, "工程师");
		click(data, R.id.titlebar_option);
		waitForToast("生日不能为空");

		pickDate(data, R.id.personal_data_birthday, 1990, 4, 12);
		assertEquals("1990-05-12", text(data, R.id.personal_data_birthday));
		click(data, R.id.personal_data_education);
		// Item 1 of the education list must be saved as 本科.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		type(data, R.id.personal_data_wechatid, "wx2026");
		type(data, R.id.personal_data_introduction, "热爱学习");
		click(data, R.id.titlebar_option);
		waitForToast("保存成功");
		JSONObject user = profile(false, c.student);
		assertEquals("李四", user.getString("realName"));
		assertEquals("本科", user.getString("degree"));
		// The server keeps the birthday as a timestamp in seconds, so it is compared through the
		// same conversion the app uses.
		assertEquals(DateUtils.convert2longString("1990-05-12"), user.getString("birthday"));

		// Reopening must load the saved values, and a save that changes only hometown must leave
		// the birthday as it was.
		PersonalDataActivity again = start(PersonalDataActivity.class);
		waitFor(() -> "李四".equals(text(again, R.id.personal_data_real_name)));
		assertEquals("1990-05-12", text(again, R.id.personal_data_birthday));
		assertEquals("本科", text(again, R.id.personal_data_education));
		type(again, R.id.personal_data_hometown, "杭州");
		click(again, R.id.titlebar_option);
		waitForToast("保存成功");
		assertEquals("杭州", profile(false, c.student).getString("hometown"));
		assertEquals(DateUtils.convert2longString("1990-05-12"), profile(false, c.student).getString("birthday"));
	}

	@Test
	public void passwordChangesAfterTheOldOneIsChecked() throws Exception {
		Company c = new Company();
		login(true, c.organizer);
		ChangePasswordActivity change = start(ChangePasswordActivity.class);
		click(change, R.id.change_password_submit);
		waitForToast("请输入完整信息");
		type(change, R.id.change_password_old, "wrong-old");
		type(change, R.id.change_password_new, "newpass9");
		type(change, R.id.change_password_new_pre, "newpass8");
		click(change, R.id.change_password_submit);
		waitForToast("两次输入的新密码不一样");
		type(change, R.id.change_password_new_pre, "newpass9");
		click(change, R.id.change_password_submit);
		waitForToast("原密码错误");
		type(change, R.id.change_password_old, PWD);
		click(change, R.id.change_password_submit);
		waitForToast("修改密码成功");
		assertTrue(change.isFinishing());
		assertEquals(1, api("/index/applogin/companyloginpost", new JSONObject().put("username", c.organizer)
				.put("password", "newpass9")).getInt("code"));
	}

	@Test
	public void companyInfoIsShownToManagersAndMembersOnly() throws Exception {
		Company c = new Company();
		login(true, c.owner);
		CompanyInfoActivity info = start(CompanyInfoActivity.class);
		waitFor(() -> c.name.equals(text(info, R.id.company_info_name)));
		assertEquals(c.owner, text(info, R.id.company_info_owner));
		assertEquals(c.organizer, text(info, R.id.company_info_manager));
		login(false, c.student);
		CompanyInfoActivity member = start(CompanyInfoActivity.class);
		waitFor(() -> c.name.equals(text(member, R.id.company_info_name)));

		login(false, registerStudent());
		MainActivity main = start(MainActivity.class);
		click(main, R.id.activity_main_indicator_individual);
		click(main, R.id.individual_page_company_info);
		waitForToast("您还未成为公司成员，请与公司管理员联系");
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void membersAreListedByPage() throws Exception {
		Company c = new Company();
		JSONArray emails = new JSONArray();
		for (int i = 0; i < 10; i++) {
			emails.put(registerStudent());
		}
		api("/oa/companystudent/addbyemailpost/client/0", new JSONObject().put("token", token(true, c.owner)).put("emails", emails));
		login(true, c.owner);
		StudentsActivity students = start(StudentsActivity.class);
		ListView list = (ListView) students.findViewById(R.id.students_listview);
		waitFor(() -> rows(list) == 10);
		assertEquals(emails.getString(9), text(row(list, 0), R.id.students_email));
		loadMoreAfterOutage(list, 11);
		assertEquals(c.student, text(row(list, 10), R.id.students_email));
		refreshAfterLogout(list);
	}

	@Test
	public void memberIsAddedByStudentNumber() throws Exception {
		Company c = new Company();
		String student = registerStudent();
		String number = profile(false, student).getString("stuNum");
		login(true, c.owner);
		AddStudentActivity add = start(AddStudentActivity.class);
		type(add, R.id.add_student_id, "99999999");
		click(add, R.id.add_student_submit);
		waitForToast("学号不存在：99999999");
		type(add, R.id.add_student_id, number);
		click(add, R.id.add_student_submit);
		waitForToast("已添加");
		assertTrue(add.isFinishing());
		assertTrue(profile(false, student).getInt("companyid") != 0);
	}

	@Test
	public void memberIsInvitedByEmail() throws Exception {
		Company c = new Company();
		String student = registerStudent();
		login(true, c.owner);
		InvitationStudentActivity invite = start(InvitationStudentActivity.class);
		type(invite, R.id.individual_student_email, "nobody");
		click(invite, R.id.individual_student_submit);
		waitForToast("请输入正确的邮箱号");
		type(invite, R.id.individual_student_email, student);
		click(invite, R.id.individual_student_submit);
		waitForToast("已邀请");
		assertEquals(profile(true, c.owner).getInt("companyid"), profile(false, student).getInt("companyid"));
	}

	@Test
	public void feedbackIsCheckedAndSent() throws Exception {
		FeedBackActivity feedback = start(FeedBackActivity.class);
		click(feedback, R.id.feedback_submit);
		waitForToast("标题或者内容不能为空");
		type(feedback, R.id.feedback_title, "慢");
		type(feedback, R.id.feedback_content, "页面打开有点慢");
		click(feedback, R.id.feedback_submit);
		waitForToast("反馈标题为2-30位");
		type(feedback, R.id.feedback_title, "速度");
		click(feedback, R.id.feedback_submit);
		waitForToast("反馈内容为10-300位");
		type(feedback, R.id.feedback_content, "列表页面打开的速度有点慢，希望改进");
		click(feedback, R.id.feedback_submit);
		waitForToast("提交成功");
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void aboutUsShowsTheVersion() throws Exception {
		SettingsActivity settings = start(SettingsActivity.class);
		click(settings, R.id.settings_aboutus);
		AboutUsActivity about = next(settings, AboutUsActivity.class);
		assertEquals("版本 1.0", text(about, R.id.about_us_version));
	}

	@Test
	public void logoutClearsTheLoginAndReturnsToTheWelcomeScreen() throws Exception {
		String name = registerStudent();
		login(false, name);
		String token = PreferencesUtils.getUserInfo(RuntimeEnvironment.getApplication()).getUser_token();
		MainActivity main = start(MainActivity.class);
		click(main, R.id.activity_main_indicator_individual);
		click(main, R.id.individual_page_settings);
		// Settings is started from the intent MainActivity actually sent, so its result returns
		// through the same request.
		ShadowActivity.IntentForResult started = startedForResult(main);
		SettingsActivity settings = start(SettingsActivity.class, started.intent);
		click(settings, R.id.settings_login_out);
		waitForToast("退出登录成功");
		assertEquals(1002, shadowOf(settings).getResultCode());
		assertFalse(PreferencesUtils.getUserInfo(main).isIs_login());
		assertTrue(PreferencesUtils.getUserInfo(main).getUser_token().isEmpty());
		shadowOf(main).receiveResult(started.intent, 1002, null);
		assertEquals(LoginWelcomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertEquals(0, api("/oa/user/getuserinfopost/client/0", new JSONObject().put("token", token)).getInt("code"));
	}
}
