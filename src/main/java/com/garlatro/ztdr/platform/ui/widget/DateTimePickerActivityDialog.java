package com.garlatro.ztdr.platform.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 输入框的日期选择：选好后按格式写回输入框。
 * dateTimePicKDialog(et, 1) 与 (et, 1, 2) 选到日（yyyy-MM-dd），(et, 1, 1) 选到月（yyyy-MM）。
 * 输入框里已有的日期作为初始值，否则为今天。
 */
public class DateTimePickerActivityDialog {

	private static final int MODE_MONTH = 1;

	private Activity activity;

	public DateTimePickerActivityDialog(Activity activity) {
		this.activity = activity;
	}

	public void dateTimePicKDialog(EditText inputDate, int type) {
		dateTimePicKDialog(inputDate, type, 2);
	}

	public void dateTimePicKDialog(final EditText inputDate, int type, int mode) {
		final boolean month = mode == MODE_MONTH;
		final String pattern = month ? "yyyy-MM" : "yyyy-MM-dd";
		final Calendar calendar = Calendar.getInstance();
		String text = inputDate.getText().toString().trim();
		if (text.length() >= pattern.length()) {
			try {
				calendar.setTime(new SimpleDateFormat(pattern, Locale.CHINA).parse(text.substring(0, pattern.length())));
			} catch (ParseException e) {
				// 不是日期就从今天开始
			}
		}
		Context themed = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog);
		final DatePicker datePicker;
		final NumberPicker yearPicker;
		final NumberPicker monthPicker;
		View content;
		if (month) {
			datePicker = null;
			LinearLayout layout = new LinearLayout(themed);
			layout.setGravity(Gravity.CENTER);
			yearPicker = new NumberPicker(themed);
			yearPicker.setMinValue(1900);
			yearPicker.setMaxValue(2100);
			yearPicker.setValue(calendar.get(Calendar.YEAR));
			monthPicker = new NumberPicker(themed);
			monthPicker.setMinValue(1);
			monthPicker.setMaxValue(12);
			monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
			layout.addView(yearPicker);
			layout.addView(monthPicker);
			content = layout;
		} else {
			yearPicker = null;
			monthPicker = null;
			datePicker = new DatePicker(themed);
			datePicker.setCalendarViewShown(false);
			datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			content = datePicker;
		}
		new android.app.AlertDialog.Builder(activity)
				.setTitle(month ? "选择月份" : "选择日期")
				.setView(content)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (month) {
							inputDate.setText(String.format(Locale.CHINA, "%04d-%02d",
									yearPicker.getValue(), monthPicker.getValue()));
						} else {
							inputDate.setText(String.format(Locale.CHINA, "%04d-%02d-%02d",
									datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
						}
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
