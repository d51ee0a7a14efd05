package com.raldebex.oaedu.widgets;

import android.app.Dialog;
import android.content.Context;

import com.raldebex.oaedu.R;

/** The loading dialog shown while a request runs; callers show and dismiss it. */
public class ProgressDialogBar {
	public static Dialog createDialog(Context context) {
		Dialog dialog = new Dialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.progress_layout);
		return dialog;
	}
}
