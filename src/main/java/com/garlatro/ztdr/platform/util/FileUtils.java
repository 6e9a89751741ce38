package com.garlatro.ztdr.platform.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.Locale;

/**
 * 用其他应用打开本地文件
 */
public class FileUtils {

	public static void openFile(String path, Context context) {
		File file = new File(path);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), getMimeType(file.getName()));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			UIUtils.toast(context, "没有可以打开此文件的应用");
		}
	}

	// 按扩展名取 MIME 类型
	private static String getMimeType(String fileName) {
		String end = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		if (end.equals("jpg") || end.equals("jpeg") || end.equals("png") || end.equals("gif") || end.equals("bmp")) {
			return "image/*";
		} else if (end.equals("mp3") || end.equals("amr") || end.equals("wav") || end.equals("m4a") || end.equals("ogg")) {
			return "audio/*";
		} else if (end.equals("mp4") || end.equals("3gp") || end.equals("avi") || end.equals("rmvb")) {
			return "video/*";
		} else if (end.equals("txt")) {
			return "text/plain";
		} else if (end.equals("htm") || end.equals("html")) {
			return "text/html";
		} else if (end.equals("pdf")) {
			return "application/pdf";
		} else if (end.equals("doc") || end.equals("docx")) {
			return "application/msword";
		} else if (end.equals("xls") || end.equals("xlsx")) {
			return "application/vnd.ms-excel";
		} else if (end.equals("ppt") || end.equals("pptx")) {
			return "application/vnd.ms-powerpoint";
		} else if (end.equals("zip")) {
			return "application/zip";
		} else if (end.equals("rar")) {
			return "application/x-rar-compressed";
		} else if (end.equals("apk")) {
			return "application/vnd.android.package-archive";
		}
		return "*/*";
	}
}
