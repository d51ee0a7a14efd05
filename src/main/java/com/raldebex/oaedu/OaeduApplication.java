/*
 * Sets up process-wide state before any screen opens: the global context that ToastUtil needs, and
 * the image loader with default settings.
 */
package com.raldebex.oaedu;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.raldebex.oaedu.utils.Global;

public class OaeduApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Global.setApplicationContext(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
