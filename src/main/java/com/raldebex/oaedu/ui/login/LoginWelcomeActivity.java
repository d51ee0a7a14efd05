/*
 * Entry screen that offers manager or personal login. It jumps straight to MainActivity when the
 * stored UserInfo is marked logged in and has a non-empty token. Either choice starts
 * LoginActivity for a result, and a DONE result opens MainActivity and closes this screen.
 */
package com.raldebex.oaedu.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.raldebex.oaedu.R;
import com.raldebex.oaedu.model.IntentControl;
import com.raldebex.oaedu.model.UserInfo;
import com.raldebex.oaedu.ui.BaseActivity;
import com.raldebex.oaedu.ui.MainActivity;
import com.raldebex.oaedu.utils.PreferencesUtils;
import com.raldebex.oaedu.utils.StringUtils;

public class LoginWelcomeActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout mLoginByManager;
	private LinearLayout mLoginByUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UserInfo info = PreferencesUtils.getUserInfo(this);
		// Both the flag and a token are required. finish() does not leave onCreate, so the layout
		// below is still set up.
		if (info.isIs_login() && !StringUtils.isEmpty2(info.getUser_token())) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
		setContentView(R.layout.activity_login_welcome);
		mLoginByManager = (LinearLayout) findViewById(R.id.login_by_manager);
		mLoginByUser = (LinearLayout) findViewById(R.id.login_by_user);
		mLoginByManager.setOnClickListener(this);
		mLoginByUser.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The intent is built before the switch; for an unmatched id it carries no extra, and
		// LoginActivity falls back to manager login.
		Intent it = new Intent(this,LoginActivity.class);
		switch (v.getId()) {
		case R.id.login_by_manager:
			it.putExtra(IntentControl.INTENT_DATA_LOGIN_WAY, IntentControl.INTENT_DATA_LOGIN_BY_MANAGER);
			break;
		case R.id.login_by_user:
			it.putExtra(IntentControl.INTENT_DATA_LOGIN_WAY, IntentControl.INTENT_DATA_LOGIN_BY_USER);
			break;

		default:
			break;
		}
		startActivityForResult(it, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is ignored. DONE arrives from LoginActivity after a login or after a
		// registration it relayed.
		if (resultCode == IntentControl.INTENT_RESULT_DONE){
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

}
