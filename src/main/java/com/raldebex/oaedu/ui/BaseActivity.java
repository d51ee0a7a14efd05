/*
 * Base screen for the app's plain activities: it sets up a title-less, portrait-locked window with
 * a default layout, and pairs each forward navigation with a right-to-left slide and each close
 * with a left-to-right slide. Subclasses call setContentView after super.onCreate, which replaces
 * activity_base with their own layout.
 */
package com.raldebex.oaedu.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.raldebex.oaedu.R;
import com.raldebex.oaedu.utils.Global;

public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content view is set, so this runs ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Global.setApplicationContext(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_base);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_in_from_left, R.anim.activity_out_to_right);
	}

	public void btnFinish(View v) {
		finish();
		overridePendingTransition(R.anim.activity_in_from_left, R.anim.activity_out_to_right);
	}
}
