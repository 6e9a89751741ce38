package com.garlatro.ztdr.platform.lazyload;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.util.UIUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 附件列表：每行一个 {Name, Suffix, Url}。图片显示缩略图，其他文件按后缀显示图标。
 */
public class LazyAdapter extends BaseAdapter {

	private Activity activity;
	private JSONArray data;
	public ImageSmallLoader imageLoader;

	public LazyAdapter(Activity activity, JSONArray data) {
		this.activity = activity;
		this.data = data;
		imageLoader = new ImageSmallLoader(activity.getApplicationContext());
	}

	/**
	 * The list shows the new rows after notifyDataSetChanged().
	 */
	public void initAdapterSource(JSONArray data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		return data.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 不复用convertView，免得未完成的缩略图落到别的行上
		View view = LayoutInflater.from(activity).inflate(R.layout.tree_annex_item, parent, false);
		TextView annexName = (TextView) view.findViewById(R.id.AnnexName);
		ImageView imageView = (ImageView) view.findViewById(R.id.AnnexImg);
		JSONObject jsonObject = data.optJSONObject(position);
		annexName.setText(jsonObject.optString("Name"));

		String suffix = jsonObject.optString("Suffix").toLowerCase();
		if (suffix.equals("jpg") || suffix.equals("jpeg") || suffix.equals("png") || suffix.equals("bmp")) {
			imageView.setImageResource(R.drawable.file_jpg);
			imageLoader.DisplayImage(UIUtils.BASE_URL1 + jsonObject.optString("Url"), activity, imageView);
		} else if (suffix.equals("mp3") || suffix.equals("mp4") || suffix.equals("3gp") || suffix.equals("avi")) {
			imageView.setImageResource(R.drawable.file_video);
		} else if (suffix.equals("doc") || suffix.equals("docx")) {
			imageView.setImageResource(R.drawable.file_word);
		} else if (suffix.equals("xls") || suffix.equals("xlsx")) {
			imageView.setImageResource(R.drawable.file_excel);
		} else if (suffix.equals("pdf")) {
			imageView.setImageResource(R.drawable.file_pdf);
		} else if (suffix.equals("rar")) {
			imageView.setImageResource(R.drawable.file_rar);
		} else if (suffix.equals("zip")) {
			imageView.setImageResource(R.drawable.file_zip);
		} else if (suffix.equals("txt")) {
			imageView.setImageResource(R.drawable.file_txt);
		} else {
			imageView.setImageResource(R.drawable.file_default);
		}
		return view;
	}
}
