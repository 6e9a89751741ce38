/*
 * Feeds a ViewPager from page views the caller builds. It loads urls[i] into the first ImageView
 * found in page i, and it routes a tap on page i to the hosting home activity with that index. The
 * page count comes from the pages list, not from urls, so a page without a matching url keeps
 * whatever its layout shows.
 */
package com.garlatro.ztdr.platform.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garlatro.ztdr.platform.lazyload.ImageFullLoader;
import com.garlatro.ztdr.platform.tablet.AppHomePageActivity;
import com.garlatro.ztdr.platform.tablet.AppHomePageCommonActivity;

import java.util.List;

/**
 * 首页轮播图：第i页显示urls[i]的图片。页面由首页按图片数量生成，点击交给首页打开第i条的详情。
 */
public class ViewPaperImageAdapter extends PagerAdapter {

	private Activity activity;
	private List<View> pages;
	private String[] urls;
	private ImageFullLoader imageLoader;

	public ViewPaperImageAdapter(Activity activity, List<View> pages, String[] urls) {
		this.activity = activity;
		this.pages = pages;
		this.urls = urls;
		imageLoader = new ImageFullLoader(activity, 1);
	}

	/**
	 * Index i of urls and pages refer to the same image; call notifyDataSetChanged() after.
	 */
	public void setSource(String[] urls, List<View> pages) {
		this.urls = urls;
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	// 页面全部重建，换源后不保留旧页
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager destroy and re-create every page on notifyDataSetChanged,
		// which is what lets a setSource swap take effect.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		// A view can have only one parent. A page re-created after a rebuild may still be
		// attached, and addView would throw in that case.
		if (page.getParent() != null) {
			((ViewGroup) page.getParent()).removeView(page);
		}
		container.addView(page);
		final int index = position;
		page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hosts other than these two activity types ignore taps.
				if (activity instanceof AppHomePageActivity) {
					((AppHomePageActivity) activity).goToADWebView(index);
				} else if (activity instanceof AppHomePageCommonActivity) {
					((AppHomePageCommonActivity) activity).goToADWebView(index);
				}
			}
		});
		ImageView imageView = findImageView(page);
		// Pages beyond the end of urls are added without an image load.
		if (imageView != null && position < urls.length) {
			imageLoader.DisplayImage(urls[position], container.getContext(), imageView);
		}
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	// 页面布局里的第一个ImageView（或页面本身）
	private ImageView findImageView(View view) {
		// The search is depth-first: the page itself, then its children in order, so an ImageView
		// nested in an earlier child wins.
		if (view instanceof ImageView) {
			return (ImageView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ImageView imageView = findImageView(group.getChildAt(i));
				if (imageView != null) {
					return imageView;
				}
			}
		}
		return null;
	}
}
