package com.garlatro.ztdr.platform.lazyload;

import android.content.Context;

/**
 * 大图加载：全屏查看、轮播图，解码到约1000像素。
 */
public class ImageFullLoader extends ImageLoader {

	/**
	 * type is what the callers pass (1 or 2); the size does not depend on it.
	 */
	public ImageFullLoader(Context context, int type) {
		super(1000);
	}
}
