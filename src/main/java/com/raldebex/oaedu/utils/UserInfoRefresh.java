/*
 * Fills a header's name, role label and avatar from stored preferences. The name uses the saved
 * real name and falls back to the account name. Managers get one of two labels, chosen by whether
 * job type is 0, and all other users get the student label. The avatar loads only when a URI is
 * stored; otherwise the view keeps its current image.
 */
package com.raldebex.oaedu.utils;

import android.content.Context;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldebex.oaedu.model.UserInfo;
import com.raldebex.oaedu.widgets.CircleImageView;

public class UserInfoRefresh {
	public static void refresh(Context context, TextView real_name,
			TextView type, CircleImageView avatar) {
		UserInfo info = PreferencesUtils.getUserInfo(context);
		String realName = PreferencesUtils.getString(context,
				"user_real_name", "");
		if (!StringUtils.isEmpty2(realName)) {
			real_name.setText(realName);
		} else {
			real_name.setText(info.getUser_name());
		}
		if (info.getUser_type() == UserInfo.USER_TYPE_MANAGER) {
			if (info.getJob_type() == 0) {
				type.setText("企业主");
			} else {
				type.setText("组织者");
			}
		} else {
			type.setText("学员");
		}
		String uri = PreferencesUtils.getString(context,
				"avatar_uri", "");
		if (!StringUtils.isEmpty2(uri)) {
			ImageLoader.getInstance().displayImage(uri, avatar);
		}
	}
}
