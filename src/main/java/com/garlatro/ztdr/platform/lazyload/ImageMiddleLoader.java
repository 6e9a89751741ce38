package com.garlatro.ztdr.platform.lazyload;

import android.content.Context;

/**
 * 中图加载：头像、新闻缩略图、附件预览，解码到约300像素。
 */
public class ImageMiddleLoader extends ImageLoader {

	public ImageMiddleLoader(Context context) {
		super(300);
	}

	/**
	 * type is what the callers pass (1 or 2); the size does not depend on it.
	 */
	public ImageMiddleLoader(Context context, int type) {
		super(300);
	}
}
