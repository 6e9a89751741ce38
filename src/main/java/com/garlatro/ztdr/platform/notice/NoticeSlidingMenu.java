package com.garlatro.ztdr.platform.notice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garlatro.ztdr.platform.R;

/**
 * 通知页的侧滑容器：第一个子View为列表，第二个为左侧菜单，盖在列表上，toggle开合。
 */
public class NoticeSlidingMenu extends FrameLayout {

	/** 标题栏的文件夹图标，菜单打开时换成关闭图标 */
	public static ImageView imageView;

	public NoticeSlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isMenuShowing() {
		return getChildAt(1).getVisibility() == View.VISIBLE;
	}

	public void toggle() {
		View menu = getChildAt(1);
		if (isMenuShowing()) {
			menu.setVisibility(View.GONE);
			imageView.setImageResource(R.drawable.icon_title_bar_folder);
		} else {
			menu.setVisibility(View.VISIBLE);
			// 从左边滑入
			menu.setTranslationX(-menu.getWidth());
			menu.animate().translationX(0).setDuration(200).start();
			imageView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		}
	}
}
