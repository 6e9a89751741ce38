/*
 * Adds a DatePicker below the message in AlertDialog's body and overrides the chained setters so
 * they return this subclass. The positive button writes the chosen date to UIUtils.dataString,
 * then the caller's listener runs, then the base class dismisses the dialog.
 */
package com.garlatro.ztdr.platform.ui.widget;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.DatePicker;

import com.garlatro.ztdr.platform.util.UIUtils;

import java.util.Locale;

/**
 * 选日期的提示框，用法同 AlertDialog；按确定时所选日期（yyyy-MM-dd）先写入 UIUtils.dataString，再执行监听。
 */
public class AlertDatePickerDialog extends AlertDialog {

	private DatePicker mDatePicker;

	public AlertDatePickerDialog(Context context) {
		super(context);
	}

	@Override
	public AlertDatePickerDialog builder() {
		super.builder();
		// The Holo light dialog theme gives spinner wheels, and setCalendarViewShown(false) hides
		// the calendar beside them.
		mDatePicker = new DatePicker(new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light_Dialog));
		mDatePicker.setCalendarViewShown(false);
		mBody.addView(mDatePicker);
		return this;
	}

	@Override
	public AlertDatePickerDialog setTitle(String title) {
		super.setTitle(title);
		return this;
	}

	/**
	 * builder must be called first, or mDatePicker is null when the button is pressed.
	 */
	@Override
	public AlertDatePickerDialog setPositiveButton(String text, final View.OnClickListener listener) {
		super.setPositiveButton(text, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getMonth is zero-based, hence the +1; Locale.CHINA keeps the digits ASCII, e.g.
				// day 5 of month index 0 gives "-01-05".
				UIUtils.dataString = String.format(Locale.CHINA, "%04d-%02d-%02d",
						mDatePicker.getYear(), mDatePicker.getMonth() + 1, mDatePicker.getDayOfMonth());
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		return this;
	}

	@Override
	public AlertDatePickerDialog setNegativeButton(String text, View.OnClickListener listener) {
		super.setNegativeButton(text, listener);
		return this;
	}
}
