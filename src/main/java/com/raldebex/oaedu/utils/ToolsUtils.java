package com.raldebex.oaedu.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ToolsUtils {
	/**
	 * Shows the soft keyboard for the field when state is 0, else hides it; delayed until the
	 * dialog holding the field is on screen.
	 */
	public static void keyBoard(final EditText edit, final int state) {
		edit.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) edit.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (state == 0) {
					imm.showSoftInput(edit, 0);
				} else {
					imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
				}
			}
		}, 300);
	}
}
