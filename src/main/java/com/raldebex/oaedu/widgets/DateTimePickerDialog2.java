package com.raldebex.oaedu.widgets;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DateTimePickerDialog2 extends DialogFragment implements OnDateSetListener {

	private View mView;
	private String mInitDate;
	
	/** The system's form, for a dialog that it restores after the activity is recreated. */
	public DateTimePickerDialog2() {
	}

	public DateTimePickerDialog2(View v,String initData){
		mView = v;
		mInitDate = initData;
		Bundle args = new Bundle();
		args.putInt("view", v.getId());
		setArguments(args);
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the same day of next year as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR) + 1;
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // A restored dialog finds its field again, by id, in the recreated activity
        if (mView == null) {
            mView = getActivity().findViewById(getArguments().getInt("view"));
        }

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog dlg = new DatePickerDialog(mView.getContext(), this, year, month, day);

        DatePicker p = dlg.getDatePicker();
        
        // Earliest selectable date is January 1st of next year
        Calendar ca = Calendar.getInstance();
        // Month 0 with day 1 is January 1st; the hour and minute keep the current time of day.
        ca.set(1 + ca.get(Calendar.YEAR), 0, 1);
        p.setMinDate(ca.getTimeInMillis());
        
        // Hide the day spinner, found by its id wherever the locale's date order puts it, so only
        // year and month can be picked
        p.findViewById(Resources.getSystem().getIdentifier("day", "id", "android")).setVisibility(View.GONE);

        return dlg;
        
    }

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Log.d("OnDateSet", "select year:" + year + ";month:" + monthOfYear + ";day:" + dayOfMonth);
		// monthOfYear is 0-based, so it is shifted and padded to two digits: 2 gives "03".
		String m = (monthOfYear + 1) + "";
		
		if (monthOfYear + 1 < 10) {
			m = "0" + m;
		}
		String d = dayOfMonth + "";
		if (dayOfMonth < 10) {
			d = "0" + d;
		}
		
		// mView must be a TextView, or this cast throws.
		TextView t = (TextView)mView;
		t.setText(year +"-"+m);

	}    
}
