/*
 * Stores login and profile values in one private preference file named oaedu. Every write uses
 * commit, which saves synchronously before returning. saveUserInfo and getUserInfo must use the
 * same keys, or a saved field reads back as its default.
 */
package com.raldebex.oaedu.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.raldebex.oaedu.model.UserInfo;

/**
 * The saved login and profile values. company_id, job_type and aproval_able are int prefs that
 * MainActivity refreshes with putInt, so getUserInfo reads them under the same keys.
 */
public class PreferencesUtils {
	private static final String NAME = "oaedu";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void saveUserInfo(Context context, UserInfo info) {
		// All nine fields go into one edit and one commit, so the file never holds half of a
		// UserInfo.
		prefs(context).edit().putBoolean("is_login", info.isIs_login())
				.putString("user_name", info.getUser_name())
				.putString("user_pwd", info.getUser_pwd())
				.putString("user_id", info.getUser_id())
				.putString("user_token", info.getUser_token())
				.putInt("user_type", info.getUser_type())
				.putBoolean("auth_state", info.isAuth_state())
				.putInt("company_id", info.getCompany_id())
				.putInt("job_type", info.getJob_type()).commit();
	}

	public static UserInfo getUserInfo(Context context) {
		SharedPreferences sp = prefs(context);
		// With nothing saved, this yields a logged-out personal user with empty strings and
		// company and job 0, so a fresh install reads as not logged in.
		return new UserInfo(sp.getBoolean("is_login", false), sp.getString("user_name", ""),
				sp.getString("user_pwd", ""), sp.getString("user_id", ""),
				sp.getString("user_token", ""), sp.getInt("user_type", UserInfo.USER_TYPE_PERSONAL),
				sp.getBoolean("auth_state", false), sp.getInt("company_id", 0),
				sp.getInt("job_type", 0));
	}

	public static void putString(Context context, String key, String value) {
		// Generic string and int access to the same file, used for values outside UserInfo such as
		// avatar_uri.
		prefs(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key, String def) {
		return prefs(context).getString(key, def);
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String key, int def) {
		return prefs(context).getInt(key, def);
	}

	/**
	 * Clears every saved value, so nothing of this login reaches the next one.
	 */
	public static void clearString(Context context) {
		prefs(context).edit().clear().commit();
	}
}
