/*
 * Builds a rounded dialog entirely in code: a title, a body holding a message, and a bar for up to
 * two buttons. builder() must be called first, because it creates every view and the Dialog; the
 * setters only fill in and reveal parts that start out GONE. Each button wraps the caller's
 * listener so that the dialog is dismissed after the listener runs. Subclasses add views to mBody
 * and reuse mContext and mDialog.
 */
package com.garlatro.ztdr.platform.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 圆角提示框：new AlertDialog(ctx).builder().setTitle(..).setMsg(..).setPositiveButton(..).setNegativeButton(..).show()。
 * 按钮先执行自己的监听，再关闭对话框；没设置的按钮不显示。
 */
public class AlertDialog {

	protected Context mContext;
	/**
	 * Created in builder and used by show and the button handlers.
	 */
	protected Dialog mDialog;
	/** 标题下的内容区，放提示文字（子类可再放别的控件） */
	protected LinearLayout mBody;
	private TextView mTitle;
	private TextView mMsg;
	private LinearLayout mButtons;
	private TextView mNegative;
	private TextView mPositive;
	/**
	 * Vertical divider between the two buttons, shown only when both are visible.
	 */
	private View mButtonLine;
	/**
	 * Divider above the button bar, shown once any button has been set.
	 */
	private View mTopLine;

	public AlertDialog(Context context) {
		mContext = context;
	}

	protected int dp(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, mContext.getResources().getDisplayMetrics());
	}

	/**
	 * Width and height are raw pixels or layout constants, e.g. line(MATCH_PARENT, 1) gives a
	 * one-pixel horizontal rule.
	 */
	private View line(int width, int height) {
		View v = new View(mContext);
		v.setBackgroundColor(0xFFDDDDDD);
		v.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		return v;
	}

	private TextView button() {
		TextView b = new TextView(mContext);
		b.setGravity(Gravity.CENTER);
		b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		b.setTextColor(0xFF037BFF);
		b.setVisibility(View.GONE);
		// Zero width with weight 1 splits the bar evenly: a single visible button fills it, and
		// two get half each.
		b.setLayoutParams(new LinearLayout.LayoutParams(0, dp(44), 1));
		return b;
	}

	public AlertDialog builder() {
		LinearLayout root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(8));
		// The root carries the white rounded shape; the window background is made transparent
		// below so the corners show.
		root.setBackgroundDrawable(bg);

		mTitle = new TextView(mContext);
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitle.setTypeface(Typeface.DEFAULT_BOLD);
		mTitle.setTextColor(Color.BLACK);
		mTitle.setPadding(dp(16), dp(16), dp(16), 0);
		mTitle.setVisibility(View.GONE);
		root.addView(mTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mBody = new LinearLayout(mContext);
		mBody.setOrientation(LinearLayout.VERTICAL);
		mBody.setPadding(dp(16), dp(12), dp(16), dp(16));
		mMsg = new TextView(mContext);
		mMsg.setGravity(Gravity.CENTER);
		mMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mMsg.setTextColor(Color.BLACK);
		mMsg.setVisibility(View.GONE);
		mBody.addView(mMsg, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(mBody, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mTopLine = line(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		mTopLine.setVisibility(View.GONE);
		root.addView(mTopLine);
		mButtons = new LinearLayout(mContext);
		mNegative = button();
		mPositive = button();
		mButtonLine = line(1, ViewGroup.LayoutParams.MATCH_PARENT);
		mButtonLine.setVisibility(View.GONE);
		mButtons.addView(mNegative);
		mButtons.addView(mButtonLine);
		mButtons.addView(mPositive);
		root.addView(mButtons);

		mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The content is 85% of the screen width, e.g. 1080 px gives 918 px.
		int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.85);
		mDialog.setContentView(root, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		// A transparent window background replaces the default dialog frame so that only the
		// rounded root is visible.
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return this;
	}

	public AlertDialog setTitle(String title) {
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(title);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		mMsg.setVisibility(View.VISIBLE);
		mMsg.setText(msg);
		return this;
	}

	public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		setButton(mPositive, text, listener);
		return this;
	}

	public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		setButton(mNegative, text, listener);
		return this;
	}

	private void setButton(TextView button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		// The caller's listener runs before dismiss, so it can still read dialog state such as the
		// date picker.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				mDialog.dismiss();
			}
		});
		mTopLine.setVisibility(View.VISIBLE);
		// This check runs after the current button is made visible, so the divider appears on
		// whichever call adds the second button, in either order.
		if (mPositive.getVisibility() == View.VISIBLE && mNegative.getVisibility() == View.VISIBLE) {
			mButtonLine.setVisibility(View.VISIBLE);
		}
	}

	public void show() {
		// mDialog is null until builder runs, so calling show first throws NullPointerException.
		mDialog.show();
	}
}
