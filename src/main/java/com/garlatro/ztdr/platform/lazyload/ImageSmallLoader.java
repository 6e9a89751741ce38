package com.garlatro.ztdr.platform.lazyload;

import android.content.Context;

/**
 * 小图加载：列表头像、附件缩略图，解码到约100像素。
 */
public class ImageSmallLoader extends ImageLoader {

	public ImageSmallLoader(Context context) {
		super(100);
	}

	/**
	 * type is what the callers pass (1); the size does not depend on it.
	 */
	public ImageSmallLoader(Context context, int type) {
		super(100);
	}
}
