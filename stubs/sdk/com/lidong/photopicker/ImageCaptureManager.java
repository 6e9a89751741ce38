// Stand-in for the PhotoPicker library's ImageCaptureManager: builds a camera intent that writes to a new file and remembers its path.
package com.lidong.photopicker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageCaptureManager {
	private Context mContext;
	private String mCurrentPhotoPath;

	public ImageCaptureManager(Context context) {
		mContext = context;
	}

	public Intent dispatchTakePictureIntent() throws IOException {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("无法创建目录：" + dir);
		}
		String name = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
		File file = new File(dir, name);
		file.createNewFile();
		mCurrentPhotoPath = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	public String getCurrentPhotoPath() {
		return mCurrentPhotoPath;
	}

	// 通知媒体库收录新照片
	public void galleryAddPic() {
		Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scan.setData(Uri.fromFile(new File(mCurrentPhotoPath)));
		mContext.sendBroadcast(scan);
	}
}
