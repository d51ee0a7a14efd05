/*
 * Shows the installed package's versionName after 版本, and the title bar's back button closes the
 * screen.
 */
package com.raldebex.oaedu.ui.individual;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raldebex.oaedu.R;
import com.raldebex.oaedu.ui.BaseActivity;

/**
 * 关于我们：显示应用的版本
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		TextView back = (TextView) findViewById(R.id.titlebar_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		((TextView) findViewById(R.id.titlebar_title)).setText("关于我们");
		TextView version = (TextView) findViewById(R.id.about_us_version);
		// If the package lookup fails, the version field keeps its layout text and only the stack
		// trace is printed.
		try {
			version.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
