/*
 * Writes a bitmap to a file path, choosing the encoding from the file extension.
 */
package com.garlatro.ztdr.platform.sign.view.viewutils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

	/**
	 * 把图存到 path，按扩展名存 PNG 或 JPEG；上级目录不存在就建。成功返回 true。
	 */
	public static boolean saveBitmapToSDCard(Bitmap bitmap, String path) {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			// The result of mkdirs is not checked; if it fails, opening the stream throws and the
			// method returns false.
			dir.mkdirs();
		}
		// Only a ".png" ending, in any case, selects PNG; every other name, ".webp" included, is
		// written as JPEG, and quality 100 matters only there.
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(format, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
