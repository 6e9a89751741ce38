/*
 * Loads images by URL into ImageViews using two cache levels. DisplayImage shows a memory-cache
 * hit at once. Otherwise a pool task reads the bytes from a file named by the URL's hash, or
 * downloads and saves them; it then decodes a down-sampled bitmap, caches it and posts it to the
 * main thread. The memory cache, thread pool and view-to-URL map are static, so all loaders share
 * them. Before working and again before displaying, a task checks that the view still wants this
 * URL, so a recycled view never gets an older image.
 */
package com.garlatro.ztdr.platform.lazyload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.garlatro.ztdr.platform.util.UIUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads a URL into an ImageView on a background thread, decoded down to about requiredSize
 * pixels on the shorter side. Decoded bitmaps stay in a shared memory cache; downloaded bytes
 * are kept under IMG_PATH_NAME on external storage.
 */
class ImageLoader {

	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	private static final ExecutorService executorService = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "ImageLoader");
					// Daemon threads do not keep the process alive.
					thread.setDaemon(true);
					return thread;
				}
			});

	// 每个ImageView最后请求的地址，列表复用时旧的结果不再显示
	private static final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	/**
	 * Results are posted to the UI thread, the only thread allowed to touch views.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int requiredSize;
	private volatile boolean stopped = false;

	ImageLoader(int requiredSize) {
		this.requiredSize = requiredSize;
	}

	public void DisplayImage(final String url, Context context, final ImageView imageView) {
		// The URL is recorded before the cache check so a pending older task for this view sees
		// the change.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(cacheKey(url));
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				// This skips the disk or network work when the view has moved on or this loader
				// was stopped.
				if (stopped || !url.equals(imageViews.get(imageView))) {
					return;
				}
				final Bitmap loaded = getBitmap(url);
				if (loaded == null) {
					return;
				}
				// The bitmap is cached even if the view has since moved on, so later requests can
				// use it.
				memoryCache.put(cacheKey(url), loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!stopped && url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	/**
	 * Drops this loader's pending and finished loads; views keep what they already show.
	 */
	public void stopThread() {
		// Only this instance is flagged; tasks from other loaders keep running on the shared pool.
		stopped = true;
	}

	private String cacheKey(String url) {
		// Keys include the size, so the same URL decoded at two sizes is cached separately in
		// memory, while the disk file is shared.
		return requiredSize + "#" + url;
	}

	private Bitmap getBitmap(String url) {
		File file = new File(Environment.getExternalStorageDirectory().getPath()
				+ UIUtils.IMG_PATH_NAME + String.valueOf(url.hashCode()));
		try {
			byte[] data;
			if (file.exists()) {
				data = readAll(new FileInputStream(file));
			} else {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(20 * 1000);
				conn.setReadTimeout(30 * 1000);
				// A reply other than 200 gives no image, and nothing is saved.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					conn.disconnect();
					return null;
				}
				data = readAll(conn.getInputStream());
				conn.disconnect();
				// The bytes are saved after a full read, so later calls read them from disk.
				saveFile(file, data);
			}
			return decode(data);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	// 按2的幂缩小，直到再缩一半就小于requiredSize
	private Bitmap decode(byte[] data) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// This pass reads only the bounds, getting the size without allocating pixels.
		BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
		int width = bounds.outWidth;
		int height = bounds.outHeight;
		int scale = 1;
		// For example, 4000x3000 with requiredSize 1000 is halved once to 2000x1500; the next
		// check fails because 750 < 1000, so inSampleSize is 2.
		while (width / 2 >= requiredSize && height / 2 >= requiredSize) {
			width /= 2;
			height /= 2;
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		// This returns null for bytes that cannot be decoded, and DisplayImage then shows nothing.
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	// 缓存写不进去时图片照样显示
	private void saveFile(File file, byte[] data) {
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		// The stream passed in is closed here, whether it came from the file or from the
		// connection.
		in.close();
		return out.toByteArray();
	}
}
