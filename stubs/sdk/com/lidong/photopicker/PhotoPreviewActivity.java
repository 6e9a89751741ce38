// Stand-in for the PhotoPicker library's PhotoPreviewActivity: shows the current photo; 删除 removes it; the remaining paths return under "preview_result".
package com.lidong.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class PhotoPreviewActivity extends Activity {
	public static final String EXTRA_CURRENT_ITEM = "extra_current_item";
	public static final String EXTRA_PHOTOS = "extra_photos";
	public static final String EXTRA_RESULT = "preview_result";

	private ArrayList<String> mPaths;
	private int mCurrent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 自己的一份（与跨界面传递后一样），删除不改动调用方的列表
		mPaths = new ArrayList<String>();
		if (getIntent().getStringArrayListExtra(EXTRA_PHOTOS) != null) {
			mPaths.addAll(getIntent().getStringArrayListExtra(EXTRA_PHOTOS));
		}
		mCurrent = getIntent().getIntExtra(EXTRA_CURRENT_ITEM, 0);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xff000000);
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		Button delete = new Button(this);
		delete.setText("删除");
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPaths.remove(mCurrent);
				returnResult();
				finish();
			}
		});
		root.addView(delete, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);

		if (mCurrent < 0 || mCurrent >= mPaths.size()) {
			finish();
			return;
		}
		// Only the photo at the current index is shown, with no swiping to the other photos as in
		// the library's preview.
		Glide.with(this).load(new File(mPaths.get(mCurrent))).into(image);
		// 返回键也把（未改动的）列表交回
		returnResult();
	}

	private void returnResult() {
		Intent data = new Intent();
		data.putStringArrayListExtra(EXTRA_RESULT, mPaths);
		setResult(RESULT_OK, data);
	}
}
