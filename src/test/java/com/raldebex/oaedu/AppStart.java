/*
 * Launches whichever activity the manifest marks as the launcher and runs it through its lifecycle
 * under Robolectric. It then lets queued main-thread work run and prints the class name and every
 * visible, non-empty text in its view tree.
 */
package com.raldebex.oaedu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import standin.StandInServer;

/**
 * The app's start (README): runs the manifest's launcher activity under Robolectric against the
 * stand-in server and prints the texts that the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The server starts before the launch, so requests sent while the first screen is created
		// can reach it.
		System.out.println("stand-in server at " + StandInServer.start().url);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// Idling the main looper runs posted work, such as request callbacks, before any text is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("first screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A hidden view hides its whole subtree, so the recursion stops there.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
