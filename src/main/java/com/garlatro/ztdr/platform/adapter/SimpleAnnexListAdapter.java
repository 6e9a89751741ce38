/*
 * Lists attachments from a JSONArray, each row showing the entry's Name, an icon chosen from the
 * ending of its Url, and a link to view it. Clicking the link builds a local path under external
 * storage plus UIUtils.DOWNLOAD_PATH_NAME. An existing file is opened with FileUtils.openFile;
 * otherwise a FileDownLoadTask fetches UIUtils.BASE_URL plus the Url. annexType, set at
 * construction, decides whether the local file is named by the entry's Name (1) or by its Url (any
 * other value). A path that resolves outside the download folder is ignored.
 */
package com.garlatro.ztdr.platform.adapter;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.service.FileDownLoadTask;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.FileUtils;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * @描述：通用的附件列表
 */
public class SimpleAnnexListAdapter extends BaseAdapter {
	Context context;
	JSONArray listData;

	TextView title;
	TextView look;
	ImageView upload_file_icon;
	/**
	 * FileUrl and FileName are shared by every row and hold the last bound row's values; the click
	 * handler rereads the entry by position instead.
	 */
	String FileUrl = "";
	String FileName = "";
	BaseActivity baseActivity;
	
	int annexType = 0;//调用类型
	
	public SimpleAnnexListAdapter(BaseActivity context, JSONArray data,int annexType) {
		this.baseActivity = context;
		this.context = context;
		this.listData = data;
		this.annexType = annexType;
	}

	@Override
	public int getCount() {
		return listData.length();
	}

	@Override
	public Object getItem(int position) {
		JSONObject jsonObject = null;
		try {
			jsonObject = listData.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	
	public void setJsonArray(JSONArray data){
		this.listData = data;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.simple_annex_adapter_layout, null);
		title = (TextView) view.findViewById(R.id.FileName);
		look = (TextView) view.findViewById(R.id.LookFile);
		upload_file_icon = (ImageView) view.findViewById(R.id.upload_file_icon);

		try {
			JSONObject jsonObject = listData.getJSONObject(position);
			
			FileUrl = jsonObject.optString("Url");
			FileName = jsonObject.optString("Name");
			title.setText(FileName);
			// endsWith is case-sensitive and checks only the bare ending, so a Url ending in DOC
			// gets none of these icons; only these five groups set an icon.
			if (FileUrl.endsWith("doc") || FileUrl.endsWith("docx")) {
				upload_file_icon.setBackgroundResource(R.drawable.doc);
			} else if (FileUrl.endsWith("xls") || FileUrl.endsWith("xlsx")) {
				upload_file_icon.setBackgroundResource(R.drawable.xls);
			} else if (FileUrl.endsWith("ppt") || FileUrl.endsWith("pptx")) {
				upload_file_icon.setBackgroundResource(R.drawable.ppt);
			} else if (FileUrl.endsWith("pdf")) {
				upload_file_icon.setBackgroundResource(R.drawable.pdf);
			} else if (FileUrl.endsWith("jpg") || FileUrl.endsWith("jpeg") || FileUrl.endsWith("png")) {
				upload_file_icon.setBackgroundResource(R.drawable.jpeg);
			}

			look.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						// The entry is read again at click time from the current listData, so
						// replacing the array with setJsonArray changes what a row opens.
						lookAnnex(listData.getJSONObject(position).optString("Url"),listData.getJSONObject(position).optString("Name"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;

	}

	/**
	 * @描述：查看附件
	 */
	private void lookAnnex(String url, String annexName) {
		File annexFile;
		String annexFileName = null;
		String downLoadUrl = "";
		String annexFilePath = "";
		// With type 1 the local name is the display Name; otherwise it is the Url itself, so a Url
		// of a/b.pdf is looked for at DOWNLOAD_PATH_NAME plus a/b.pdf under external storage.
		if(annexType==1){
			annexFileName = annexName;
			downLoadUrl = UIUtils.BASE_URL + url;
			annexFilePath = Environment.getExternalStorageDirectory().getPath() + UIUtils.DOWNLOAD_PATH_NAME + annexName;
		}else{
			annexFileName = url;
			downLoadUrl = UIUtils.BASE_URL + url;
			annexFilePath = Environment.getExternalStorageDirectory().getPath() + UIUtils.DOWNLOAD_PATH_NAME + url;
		}
		Log.e("downLoadUrl", downLoadUrl);
		Log.e("annexFile", annexFilePath);

		annexFile = new File(annexFilePath);
		File downloadDir = new File(Environment.getExternalStorageDirectory().getPath() + UIUtils.DOWNLOAD_PATH_NAME);
		// A name containing ".." can resolve outside the download folder; such a request returns
		// here with no message to the user.
		if (!isInsideFolder(downloadDir, annexFile)) {
			return;
		}
		// A file already on disk is opened without downloading it again.
		if (annexFile.exists()) {
			FileUtils.openFile(annexFile.getAbsolutePath(), context);
		} else {
			new FileDownLoadTask(annexFileName, UIUtils.DOWNLOAD_PATH_NAME,downLoadUrl, baseActivity, 0).execute();
		}

	}

	/**
	 * Compares canonical paths, which resolve "." and ".." segments and symbolic links. A
	 * separator is appended so that a sibling such as downloads2 does not match a base of
	 * downloads. The base folder itself also does not match. An IOException counts as outside.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
}
