package com.garlatro.ztdr.platform.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.FileUtils;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 附件下载：把url下载到 外部存储+dir+fileName，显示进度，完成后打开文件（flag 1 为新版本APK，打开即安装）。
 */
public class FileDownLoadTask extends AsyncTask<String, Integer, Boolean> {

	protected Context context;
	protected String localPath;
	protected int flag;
	private String url;
	private ProgressDialog mDialog;

	public FileDownLoadTask(String fileName, String dir, String url, BaseActivity activity, int flag) {
		this(fileName, dir, url, (Context) activity, flag);
	}

	protected FileDownLoadTask(String fileName, String dir, String url, Context context, int flag) {
		this.context = context;
		this.url = url;
		this.flag = flag;
		this.localPath = Environment.getExternalStorageDirectory().getPath() + dir + fileName;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mDialog = new ProgressDialog(context);
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDialog.setMessage(flag == 1 ? "正在下载新版本..." : "正在下载附件...");
		mDialog.setMax(100);
		mDialog.setCancelable(false);
		mDialog.show();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		File file = new File(localPath);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(60 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return false;
			}
			int total = conn.getContentLength();
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int done = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				if (total > 0) {
					publishProgress(done * 100 / total);
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// 半截文件会被当成已下载，删掉
			file.delete();
			return false;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		mDialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		mDialog.dismiss();
		onDownloaded(result);
	}

	// openFile picks the viewer by extension; an .apk opens the installer
	protected void onDownloaded(boolean isSuccess) {
		if (isSuccess) {
			FileUtils.openFile(localPath, context);
		} else {
			UIUtils.toast(context, R.string.download_fail);
		}
	}
}
