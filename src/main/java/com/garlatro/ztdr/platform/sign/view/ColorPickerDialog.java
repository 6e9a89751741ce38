/*
 * Modal palette of twelve fixed colors, four per row. Tapping a swatch reports its color to the
 * listener given at construction and dismisses the dialog. The swatch equal to the initial color
 * gets a thicker accent border. The constructor only stores the title, the initial color and the
 * listener, and onCreate builds the grid in code.
 */
package com.garlatro.ztdr.platform.sign.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 画笔颜色选择：点一个色块即选中并关闭，当前颜色带框。
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	/**
	 * Twelve entries give three full rows with COLUMNS of 4; a length not divisible by 4 would
	 * leave a shorter last row.
	 */
	private static final int[] COLORS = {
			Color.BLACK, 0xFF555555, 0xFF999999, Color.WHITE,
			0xFFE53935, 0xFFFF9800, 0xFFFFEB3B, 0xFF4CAF50,
			0xFF00BCD4, 0xFF1E88E5, 0xFF3F51B5, 0xFF9C27B0 };
	private static final int COLUMNS = 4;

	private final int mInitialColor;
	private final String mTitle;
	private final OnColorChangedListener mListener;

	public ColorPickerDialog(Context context, int initialColor, String title, OnColorChangedListener listener) {
		super(context);
		mInitialColor = initialColor;
		mTitle = title;
		mListener = listener;
	}

	/**
	 * Converts dp to pixels for the screen density, truncating, e.g. 48 dp at density 2.0 gives 96
	 * px.
	 */
	private int dp(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getContext().getResources().getDisplayMetrics());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitle);
		LinearLayout grid = new LinearLayout(getContext());
		grid.setOrientation(LinearLayout.VERTICAL);
		grid.setPadding(dp(12), dp(12), dp(12), dp(12));
		LinearLayout row = null;
		for (int i = 0; i < COLORS.length; i++) {
			// Indexes 0, 4 and 8 start new rows, so row is set before the first addView below.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(getContext());
				grid.addView(row);
			}
			final int color = COLORS[i];
			View swatch = new View(getContext());
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(color);
			bg.setCornerRadius(dp(4));
			// This is an exact int match, so an initial color not in COLORS leaves every swatch
			// with the thin grey border.
			bg.setStroke(dp(color == mInitialColor ? 3 : 1), color == mInitialColor ? 0xFFFF4081 : 0xFFCCCCCC);
			swatch.setBackgroundDrawable(bg);
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// mListener is not null-checked, so a null listener throws on tap.
					mListener.colorChanged(color);
					dismiss();
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(48), dp(48));
			lp.setMargins(dp(6), dp(6), dp(6), dp(6));
			row.addView(swatch, lp);
		}
		setContentView(grid);
	}
}
