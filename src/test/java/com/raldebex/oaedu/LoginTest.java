/*
 * Drives the login-side screens end to end under Robolectric: the welcome screen, the login
 * screen, the one-step and three-step registrations, the forgotten-password reset and the main
 * screen's profile load. Each test types into views and clicks them, then waits for a toast or for
 * a screen to finish. It passes each screen's result back to the screen that started it for a
 * result, in order from the innermost screen outwards. It then checks the saved UserInfo, the next
 * started activity or the server's answer to a direct API call.
 */
package com.raldebex.oaedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.raldebex.oaedu.model.UserInfo;
import com.raldebex.oaedu.ui.MainActivity;
import com.raldebex.oaedu.ui.login.ForgetPasswordActivity;
import com.raldebex.oaedu.ui.login.ForgetPasswordChangeActivity;
import com.raldebex.oaedu.ui.login.LoginActivity;
import com.raldebex.oaedu.ui.login.LoginWelcomeActivity;
import com.raldebex.oaedu.ui.login.RegisterByManager_1;
import com.raldebex.oaedu.ui.login.RegisterByManager_2;
import com.raldebex.oaedu.ui.login.RegisterByManager_3;
import com.raldebex.oaedu.utils.PreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.MailStandIn;

public class LoginTest extends StandInTest {

	/**
	 * Reads the persisted UserInfo again on each call instead of keeping one copy, so an assertion
	 * made after a later login sees that login's data.
	 */
	private static UserInfo saved() {
		return PreferencesUtils.getUserInfo(RuntimeEnvironment.getApplication());
	}

	/** The welcome screen and the login screen that it starts for a result. */
	private static ShadowActivity.IntentForResult fromWelcome(LoginWelcomeActivity welcome, int button) throws Exception {
		click(welcome, button);
		// Callers keep the returned IntentForResult so that landsOnMain can later deliver the
		// login screen's result to this same request.
		return startedForResult(welcome);
	}

	/**
	 * The login screen must already have set its result; the welcome screen then has to start
	 * MainActivity and finish itself, or the user could navigate back to it.
	 */
	private static void landsOnMain(LoginWelcomeActivity welcome, ShadowActivity.IntentForResult toLogin, LoginActivity login) {
		handBack(welcome, toLogin, login);
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	/**
	 * Opens the login screen without going through the welcome screen. The login_way extra alone
	 * decides which title the screen shows, as the managerLogsIn and personalUserLogsIn tests
	 * show.
	 */
	private static LoginActivity loginScreen(int way) {
		return start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
				.putExtra("login_way", way));
	}

	@Test
	public void startOffersBothLoginsAndSkipsToMainWithASavedLogin() throws Exception {
		// The package's launch intent must resolve to the welcome screen, so this test also covers
		// the launcher entry in the manifest.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(LoginWelcomeActivity.class.getName(), launch.getComponent().getClassName());
		LoginWelcomeActivity welcome = start(LoginWelcomeActivity.class, launch);
		// With nothing saved yet, the welcome screen stays open and waits for a choice.
		assertFalse(welcome.isFinishing());
		click(welcome, R.id.login_by_user);
		// The default of -1 keeps a missing extra from matching USER_TYPE_PERSONAL by chance.
		assertEquals(UserInfo.USER_TYPE_PERSONAL, shadowOf(welcome).getNextStartedActivity().getIntExtra("login_way", -1));

		// Once a login is saved, a new welcome screen finishes right away and goes straight to
		// MainActivity.
		PreferencesUtils.saveUserInfo(RuntimeEnvironment.getApplication(),
				new UserInfo(true, "a@b.cn", PWD, "1", "token", 0, false, 0, 0));
		LoginWelcomeActivity again = start(LoginWelcomeActivity.class);
		assertTrue(again.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void managerLogsInFromTheWelcomeScreen() throws Exception {
		Company company = new Company();
		LoginWelcomeActivity welcome = start(LoginWelcomeActivity.class);
		ShadowActivity.IntentForResult toLogin = fromWelcome(welcome, R.id.login_by_manager);
		// Starting from the exact intent the welcome screen asked for carries its login_way extra
		// over, which selects the manager title.
		LoginActivity login = start(LoginActivity.class, toLogin.intent);
		assertEquals("企业管理员", text(login, R.id.login_title));
		type(login, R.id.login_name, company.organizer);
		type(login, R.id.login_pwd, PWD);
		click(login, R.id.login_login);
		// The login screen finishes only after the server has answered, so the test polls instead
		// of asserting right away.
		waitFor(() -> login.isFinishing());
		landsOnMain(welcome, toLogin, login);
		UserInfo info = saved();
		assertEquals(company.organizer, info.getUser_name());
		assertEquals(UserInfo.USER_TYPE_MANAGER, info.getUser_type());
		assertEquals(1, info.getJob_type());
		// A manager login also has to store a company id; the default value of 0 would mean it was
		// never filled in.
		assertTrue(info.getCompany_id() != 0);
	}

	@Test
	public void personalUserLogsIn() throws Exception {
		Company company = new Company();
		LoginActivity login = loginScreen(UserInfo.USER_TYPE_PERSONAL);
		assertEquals("个人用户", text(login, R.id.login_title));
		type(login, R.id.login_name, company.student);
		type(login, R.id.login_pwd, PWD);
		click(login, R.id.login_login);
		waitFor(() -> login.isFinishing());
		// Expects result code 101, the same code that the registration screen returns below on
		// success.
		assertEquals(101, shadowOf(login).getResultCode());
		assertEquals(UserInfo.USER_TYPE_PERSONAL, saved().getUser_type());
		assertTrue(saved().isIs_login());
	}

	@Test
	public void loginRefusesEmptyFieldsBadNamesAndWrongPasswords() throws Exception {
		// The account must already exist so that the wrong password gets past the name checks and
		// is rejected by the server.
		String name = registerStudent();
		LoginActivity login = loginScreen(UserInfo.USER_TYPE_PERSONAL);
		// The checks are reached in order: empty fields first, then the email format, then the
		// server's credential check. Each step keeps the fields typed in the step before.
		click(login, R.id.login_login);
		waitForToast("用户名或密码不能为空");
		type(login, R.id.login_name, "not-an-email");
		type(login, R.id.login_pwd, PWD);
		click(login, R.id.login_login);
		waitForToast("用户名格式错误，请输入正确的邮箱号");
		type(login, R.id.login_name, name);
		type(login, R.id.login_pwd, "wrong-password");
		click(login, R.id.login_login);
		waitForToast("用户名或密码错误");
		// A failed login keeps the screen open and saves no logged-in user.
		assertFalse(login.isFinishing());
		assertFalse(saved().isIs_login());
	}

	@Test
	public void personalAccountRegistersAndLandsLoggedIn() throws Exception {
		LoginWelcomeActivity welcome = start(LoginWelcomeActivity.class);
		ShadowActivity.IntentForResult toLogin = fromWelcome(welcome, R.id.login_by_user);
		LoginActivity login = start(LoginActivity.class, toLogin.intent);
		click(login, R.id.login_register);
		ShadowActivity.IntentForResult toRegister = startedForResult(login);
		RegisterByManager_1 register = start(RegisterByManager_1.class, toRegister.intent);
		// A unique name keeps this registration from hitting the already-registered case, which is
		// tested separately at the end.
		String name = unique("new") + "@mail.cn";
		type(register, R.id.register_user_info_account, name);
		type(register, R.id.register_user_info_password, PWD);
		// A mismatched confirmation is refused with a toast; the next lines correct it and submit
		// again.
		type(register, R.id.register_user_info_password_pre, "other1");
		type(register, R.id.register_mobile_phone, "13800000000");
		click(register, R.id.titlebar_option);
		waitForToast("两次输入的密码不一致");
		type(register, R.id.register_user_info_password_pre, PWD);
		click(register, R.id.titlebar_option);
		waitForToast("注册成功");
		assertTrue(register.isFinishing());
		assertEquals(101, shadowOf(register).getResultCode());
		// Results are handed back from the innermost screen outwards: registration to login, then
		// login to welcome. The login screen has to receive its result before it can report to the
		// welcome screen.
		handBack(login, toRegister, register);
		landsOnMain(welcome, toLogin, login);
		assertEquals(name, saved().getUser_name());
		assertEquals(UserInfo.USER_TYPE_PERSONAL, saved().getUser_type());
		// The token saved by registration must be valid on the server, which the user-info call
		// shows by answering with code "1".
		assertEquals("1", api("/oa/user/getuserinfopost/client/0",
				new JSONObject().put("token", saved().getUser_token())).getString("code"));

		// Opens a registration screen directly with login_way 0 and submits the same email again;
		// the server has to refuse it.
		RegisterByManager_1 taken = start(RegisterByManager_1.class, new Intent().putExtra("login_way", 0));
		type(taken, R.id.register_user_info_account, name);
		type(taken, R.id.register_user_info_password, PWD);
		type(taken, R.id.register_user_info_password_pre, PWD);
		click(taken, R.id.titlebar_option);
		waitForToast("该邮箱已被注册");
	}

	/**
	 * Expects that an image was picked first. On success the upload button's label changes, so the
	 * test checks that as well as the toast.
	 */
	private static void upload(Activity screen) throws Exception {
		click(screen, R.id.register_by_manager_upload);
		waitForToast("上传图片成功");
		assertEquals("已上传", text(screen, R.id.register_by_manager_upload));
	}

	@Test
	public void companyRegistersWithItsManagerLogoAndLicence() throws Exception {
		LoginWelcomeActivity welcome = start(LoginWelcomeActivity.class);
		ShadowActivity.IntentForResult toLogin = fromWelcome(welcome, R.id.login_by_manager);
		LoginActivity login = start(LoginActivity.class, toLogin.intent);
		click(login, R.id.login_register);
		ShadowActivity.IntentForResult toStep1 = startedForResult(login);
		RegisterByManager_1 step1 = start(RegisterByManager_1.class, toStep1.intent);
		String name = unique("owner") + "@corp.cn";
		type(step1, R.id.register_user_info_account, name);
		type(step1, R.id.register_user_info_password, PWD);
		type(step1, R.id.register_user_info_password_pre, PWD);
		type(step1, R.id.register_mobile_phone, "13800000001");
		type(step1, R.id.register_user_info_verification_code, "1234");
		click(step1, R.id.titlebar_option);
		ShadowActivity.IntentForResult toStep2 = startedForResult(step1);
		RegisterByManager_2 step2 = start(RegisterByManager_2.class, toStep2.intent);

		// The logo is chosen twice, by two different picking routes; the ImageView has to show the
		// photo from the gallery pick, which came last.
		pickImage(step2, R.id.register_by_manager_logo);
		pickGalleryImage(step2, R.id.register_by_manager_logo);
		showsPickedPhoto((ImageView) step2.findViewById(R.id.register_by_manager_logo));
		// The logo is uploaded before the form is submitted, as
		// aNewlyPickedImageMustBeUploadedAgain shows is needed.
		upload(step2);
		String companyName = unique("公司");
		type(step2, R.id.register_by_manager_conpany_name, companyName);
		type(step2, R.id.register_by_manager_contact, "张三");
		type(step2, R.id.register_by_manager_contact_number, "010-12345678");
		type(step2, R.id.register_by_manager_instructs, "一家培训公司");
		click(step2, R.id.titlebar_option);
		ShadowActivity.IntentForResult toStep3 = startedForResult(step2);
		RegisterByManager_3 step3 = start(RegisterByManager_3.class, toStep3.intent);

		type(step3, R.id.company_owner, "张三");
		type(step3, R.id.company_licence_code, "91110000");
		// Submitting before any licence has been uploaded is refused.
		click(step3, R.id.titlebar_option);
		waitForToast("请先上传营业执照");
		pickImage(step3, R.id.register_by_manager_license);
		upload(step3);
		// After the upload, the test changes the radio option and picks a new licence image.
		// Submitting is then refused again until this new image is uploaded too.
		click(step3, R.id.radio_button_1);
		pickGalleryImage(step3, R.id.register_by_manager_license);
		showsPickedPhoto((ImageView) step3.findViewById(R.id.register_by_manager_license));
		click(step3, R.id.titlebar_option);
		waitForToast("请先上传营业执照");
		upload(step3);
		click(step3, R.id.titlebar_option);
		waitForToast("注册成功");
		// Unwinds the whole chain, innermost screen first: step 3, step 2, step 1, login and then
		// welcome. Each screen needs its child's result before it can pass its own on.
		handBack(step2, toStep3, step3);
		handBack(step1, toStep2, step2);
		handBack(login, toStep1, step1);
		landsOnMain(welcome, toLogin, login);
		assertEquals(UserInfo.USER_TYPE_MANAGER, saved().getUser_type());
		assertEquals(1, saved().getJob_type());

		// The server's company record confirms the name typed in step 2, a logo path under
		// businessLogo_ and the registering email as the organizer.
		JSONObject info = api("/oa/companyinfo/infopost/client/0", new JSONObject().put("token", saved().getUser_token()))
				.getJSONObject("info");
		assertEquals(companyName, info.getString("companyName"));
		assertTrue(info.getString("logo").contains("/files/businessLogo_"));
		assertEquals(name, info.getJSONObject("organizer").getString("username"));
	}

	@Test
	public void aNewlyPickedImageMustBeUploadedAgain() throws Exception {
		RegisterByManager_2 step2 = start(RegisterByManager_2.class);
		// Uploading before any image is picked is refused.
		click(step2, R.id.register_by_manager_upload);
		waitForToast("请先通过点击图案选择图片");
		pickImage(step2, R.id.register_by_manager_logo);
		upload(step2);
		// Picking again after a successful upload undoes the uploaded state. So even with every
		// text field filled in, submitting is refused and no next step is started.
		pickImage(step2, R.id.register_by_manager_logo);
		type(step2, R.id.register_by_manager_conpany_name, "公司");
		type(step2, R.id.register_by_manager_contact, "张三");
		type(step2, R.id.register_by_manager_contact_number, "010");
		type(step2, R.id.register_by_manager_instructs, "简介");
		click(step2, R.id.titlebar_option);
		waitForToast("请先上传公司LOGO");
		assertEquals(null, shadowOf(step2).getNextStartedActivityForResult());
	}

	@Test
	public void forgottenPasswordIsResetWithTheMailedCode() throws Exception {
		String name = registerStudent();
		LoginActivity login = loginScreen(UserInfo.USER_TYPE_PERSONAL);
		click(login, R.id.login_forget_pwd);
		// next returns the activity that the login screen started directly, not for a result.
		ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
		type(forget, R.id.forget_pwd_email, name);
		click(forget, R.id.forget_pwd_send_code);
		waitForToast("发送成功，请注意查收");
		// Once the code has been sent, the screen that changes the password is started for a
		// result.
		ShadowActivity.IntentForResult toChange = startedForResult(forget);
		ForgetPasswordChangeActivity change = start(ForgetPasswordChangeActivity.class, toChange.intent);
		type(change, R.id.forget_pwd_email, name);
		type(change, R.id.change_password_new, "newpass1");
		type(change, R.id.change_password_new_pre, "newpass1");
		// A wrong code is rejected first, before the real one is typed in.
		type(change, R.id.forget_pwd_code, "000000x");
		click(change, R.id.forget_pwd_submit);
		waitForToast("验证码错误");
		// Takes the code from the last mail sent to this address by removing every character that
		// is not a digit.
		type(change, R.id.forget_pwd_code, MailStandIn.lastTo(name).replaceAll("\\D", ""));
		click(change, R.id.forget_pwd_submit);
		waitForToast("修改密码成功");
		// Handing the result back has to close the forgotten-password screen as well.
		handBack(forget, toChange, change);
		assertTrue(forget.isFinishing());

		// The new password must now log in, which the screen shows by finishing.
		LoginActivity again = loginScreen(UserInfo.USER_TYPE_PERSONAL);
		type(again, R.id.login_name, name);
		type(again, R.id.login_pwd, "newpass1");
		click(again, R.id.login_login);
		waitFor(() -> again.isFinishing());
	}

	@Test
	public void mainScreenLoadsTheProfileAndHidesManageForPersonalUsers() throws Exception {
		Company company = new Company();
		// Sets the owner's real name on the server before logging in, so the main screen has to
		// fetch it into the user_real_name preference.
		api("/oa/companyuser/setuserinfopost/client/0", new JSONObject().put("token", token(true, company.owner))
				.put("realName", "王总"));
		login(true, company.owner);
		MainActivity main = start(MainActivity.class);
		waitFor(() -> "王总".equals(PreferencesUtils.getString(main, "user_real_name", "")));
		assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_indicator_manage).getVisibility());
		click(main, R.id.activity_main_indicator_message);
		waitFor(() -> "王总".equals(text(main, R.id.message_page_name)));
		assertEquals("企业主", text(main, R.id.message_page_type));
		// An owner's profile stores aproval_able as 1; the manage tab above is visible for the
		// same account.
		assertEquals(1, PreferencesUtils.getInt(main, "aproval_able", 0));

		login(false, company.student);
		MainActivity personal = start(MainActivity.class);
		// A personal user has no manage tab; the wait on company_id makes sure the profile has
		// loaded before the tab's visibility is checked.
		waitFor(() -> PreferencesUtils.getInt(personal, "company_id", 0) != 0);
		assertEquals(View.GONE, personal.findViewById(R.id.activity_main_indicator_manage).getVisibility());
		click(personal, R.id.activity_main_indicator_individual);
		// Lets pending main-looper work run, so the individual page has been filled in before it
		// is read.
		idle();
		assertEquals(company.student, text(personal, R.id.main_individual_page_name));
		assertEquals("学员", text(personal, R.id.main_individual_page_type));
	}
}
