package com.garlatro.ztdr.platform.resource;

import android.widget.ImageView;

import com.garlatro.ztdr.platform.lazyload.ImageMiddleLoader;

/**
 * 列表缩略图：后台取图后显示到ImageView上（中图大小，带缓存）。
 */
public class NormalLoadPictrue {

	public void getPicture(String url, ImageView imageView) {
		new ImageMiddleLoader(imageView.getContext()).DisplayImage(url, imageView.getContext(), imageView);
	}
}
