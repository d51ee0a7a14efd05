package com.raldebex.oaedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.raldebex.oaedu.model.UserInfo;
import com.raldebex.oaedu.ui.MainActivity;
import com.raldebex.oaedu.ui.login.LoginActivity;
import com.raldebex.oaedu.ui.login.LoginWelcomeActivity;
import com.raldebex.oaedu.utils.PreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends StandInTest {

	@Test
	public void managerLogsIn() throws Exception {
		String name = unique("boss") + "@corp.cn";
		api("/index/applogin/companyregisterpost", new JSONObject().put("username", name).put("password", "secret1")
				.put("companyName", unique("公司")).put("jobType", 0));
		LoginWelcomeActivity welcome = start(LoginWelcomeActivity.class);
		click(welcome, R.id.login_by_manager);
		LoginActivity login = next(welcome, LoginActivity.class);
		assertEquals("企业管理员", text(login, R.id.login_title));
		type(login, R.id.login_name, name);
		type(login, R.id.login_pwd, "secret1");
		click(login, R.id.login_login);
		waitFor(() -> login.isFinishing());
		assertEquals(101, shadowOf(login).getResultCode());
		UserInfo info = PreferencesUtils.getUserInfo(RuntimeEnvironment.getApplication());
		assertEquals(name, info.getUser_name());
		assertTrue(info.isIs_login());
	}
}
