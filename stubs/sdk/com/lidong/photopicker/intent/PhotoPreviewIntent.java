// Stand-in for the PhotoPicker library's PhotoPreviewIntent: opens PhotoPreviewActivity on the given paths at the current item.
package com.lidong.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.lidong.photopicker.PhotoPreviewActivity;

import java.util.ArrayList;

public class PhotoPreviewIntent extends Intent {
	public PhotoPreviewIntent(Context packageContext) {
		super(packageContext, PhotoPreviewActivity.class);
	}

	public void setCurrentItem(int currentItem) {
		putExtra(PhotoPreviewActivity.EXTRA_CURRENT_ITEM, currentItem);
	}

	public void setPhotoPaths(ArrayList<String> paths) {
		putStringArrayListExtra(PhotoPreviewActivity.EXTRA_PHOTOS, paths);
	}
}
