package com.raldebex.oaedu.widgets;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Date picker that writes the chosen day as "yyyy-MM-dd" into the given TextView. Unlike 2 and
 * 3 it allows past dates: it picks a birthday.
 */
public class DateTimePickerDialog extends DialogFragment implements OnDateSetListener {

	private View mView;

	/** The system's form, for a dialog that it restores after the activity is recreated. */
	public DateTimePickerDialog() {
	}

	public DateTimePickerDialog(View v) {
		mView = v;
		Bundle args = new Bundle();
		args.putInt("view", v.getId());
		setArguments(args);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A restored dialog finds its field again, by id, in the recreated activity
		if (mView == null) {
			mView = getActivity().findViewById(getArguments().getInt("view"));
		}
		Calendar c = Calendar.getInstance();
		return new DatePickerDialog(mView.getContext(), this, c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		((TextView) mView).setText(String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
	}
}
