/*
 * A dialog that starts from a millisecond time and shows a date picker plus an optional 24-hour
 * time picker. On the positive button it rebuilds a millisecond time from the pickers and passes
 * it to the listener. Without a time picker, the result is midnight of the chosen day in the
 * default time zone.
 */
package com.garlatro.ztdr.platform.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * 日期时间选择框：按确定时把所选时刻（毫秒）交给 OnDateTimeSetListener。
 * (ctx, millis) 选日期和时间；(ctx, millis, 1) 只选日期；(ctx, millis, showTime) 由 showTime 决定是否选时间。
 */
public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, long date);
	}

	private DatePicker mDatePicker;
	private TimePicker mTimePicker;
	private OnDateTimeSetListener mListener;

	public DateTimePickerDialog(Context context, long date) {
		this(context, date, true);
	}

	public DateTimePickerDialog(Context context, long date, int type) {
		// type 1 means date only, and any other value, such as 0 or 2, also shows the time.
		this(context, date, type != 1);
	}

	public DateTimePickerDialog(Context context, long date, boolean showTime) {
		super(context);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date);
		Context themed = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog);
		LinearLayout layout = new LinearLayout(themed);
		layout.setOrientation(LinearLayout.VERTICAL);
		mDatePicker = new DatePicker(themed);
		mDatePicker.setCalendarViewShown(false);
		mDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		layout.addView(mDatePicker);
		if (showTime) {
			mTimePicker = new TimePicker(themed);
			mTimePicker.setIs24HourView(true);
			mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
			layout.addView(mTimePicker);
		}
		setTitle(showTime ? "选择日期时间" : "选择日期");
		setView(layout);
		setButton(BUTTON_POSITIVE, "确定", this);
		// A null listener means Cancel just dismisses the dialog without calling back.
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// When the button is Cancel or there is no listener, nothing is reported.
		if (which != BUTTON_POSITIVE || mListener == null) {
			return;
		}
		// Clearing focus commits a value still being typed into a picker field before it is read.
		mDatePicker.clearFocus();
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes the seconds and milliseconds, so the result is exact to the minute.
		calendar.clear();
		// The month is 0-based in both DatePicker and Calendar, so it passes through unchanged.
		calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
		if (mTimePicker != null) {
			mTimePicker.clearFocus();
			calendar.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
			calendar.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
		}
		mListener.OnDateTimeSet(this, calendar.getTimeInMillis());
	}
}
