// Stand-in for xUtils 2's BitmapUtils: loads a network image into an ImageView, handing on to Glide.
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class BitmapUtils {
	private Context mContext;

	public BitmapUtils(Context context) {
		mContext = context;
	}

	public void display(ImageView container, String uri) {
		Glide.with(mContext).load(uri).into(container);
	}
}
