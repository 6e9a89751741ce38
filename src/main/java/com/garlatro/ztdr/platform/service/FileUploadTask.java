package com.garlatro.ztdr.platform.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.FragmentActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 附件上传：把一个文件和表单参数以multipart POST到UIUtils.UPLOAD_URL（带authorization），
 * 服务器的回答（失败时为null）交给宿主的setResult，宿主再上传下一个。
 */
public class FileUploadTask extends AsyncTask<String, Integer, String> {

	private static final String BOUNDARY = "----ztdrFileUploadBoundary";
	private static final String LINE_END = "\r\n";

	private String filePath;
	private HashMap<String, Object> params;
	private boolean showDialog;
	private BaseActivity baseActivity;
	private FragmentActivity fragmentActivity;
	private Context context;
	private ProgressDialog mDialog;

	public FileUploadTask(String filePath, HashMap<String, Object> params, boolean showDialog,
			BaseActivity baseActivity) {
		this.filePath = filePath;
		this.params = params;
		this.showDialog = showDialog;
		this.baseActivity = baseActivity;
		this.context = baseActivity;
	}

	public FileUploadTask(String filePath, HashMap<String, Object> params, boolean showDialog,
			FragmentActivity fragmentActivity) {
		this.filePath = filePath;
		this.params = params;
		this.showDialog = showDialog;
		this.fragmentActivity = fragmentActivity;
		this.context = fragmentActivity.getActivity();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (showDialog) {
			mDialog = new ProgressDialog(context);
			mDialog.setMessage("正在上传附件...");
			mDialog.setCancelable(false);
			mDialog.show();
		}
	}

	@Override
	protected String doInBackground(String... strings) {
		try {
			return upload();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (mDialog != null) {
			mDialog.dismiss();
		}
		if (baseActivity != null) {
			baseActivity.setResult(result);
		} else {
			fragmentActivity.setResult(result);
		}
	}

	private String upload() throws IOException {
		File file = new File(filePath);

		// 表单字段在前，文件在后
		StringBuilder head = new StringBuilder();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			head.append("--").append(BOUNDARY).append(LINE_END);
			head.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
			head.append(LINE_END);
			head.append(entry.getValue() == null ? "" : entry.getValue().toString()).append(LINE_END);
		}
		String contentType = URLConnection.guessContentTypeFromName(file.getName());
		head.append("--").append(BOUNDARY).append(LINE_END);
		head.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
		head.append("Content-Type: ").append(contentType != null ? contentType : "application/octet-stream").append(LINE_END);
		head.append(LINE_END);
		byte[] headBytes = head.toString().getBytes("UTF-8");
		byte[] tailBytes = (LINE_END + "--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8");

		InputStream in = new FileInputStream(file);
		HttpURLConnection conn = (HttpURLConnection) new URL(UIUtils.UPLOAD_URL).openConnection();
		conn.setConnectTimeout(20 * 1000);
		conn.setReadTimeout(60 * 1000);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("authorization", context.getSharedPreferences("global_variable",
				Context.MODE_PRIVATE).getString("Uuid", ""));
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		conn.setFixedLengthStreamingMode((int) (headBytes.length + file.length() + tailBytes.length));

		OutputStream out = conn.getOutputStream();
		out.write(headBytes);
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		out.write(tailBytes);
		out.close();

		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			return null;
		}
		InputStream response = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		while ((len = response.read(buffer)) != -1) {
			body.write(buffer, 0, len);
		}
		response.close();
		conn.disconnect();
		return body.toString("UTF-8");
	}
}
