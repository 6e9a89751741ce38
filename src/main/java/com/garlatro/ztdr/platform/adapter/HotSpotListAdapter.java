/*
 * Shows a JSON array of hot-spot items as rows with title, date, plain-text summary and a
 * thumbnail loaded through ImageMiddleLoader. setJsonArroy and initAdapterSource both replace the
 * array that getCount, getItem and getView read, and neither refreshes the list itself.
 */
package com.garlatro.ztdr.platform.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.lazyload.ImageMiddleLoader;
import com.garlatro.ztdr.platform.util.UIUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotSpotListAdapter extends BaseAdapter {

	/*
	 * 成员变量
	 */
	JSONArray jsonArray;// 列表数据源
	Activity context;// 上下文
	// 以下是列表项控件
	private LinearLayout flagLayout;
	private TextView Title;// 标题
	private TextView AddData;// 创建时间
	private TextView content;// 标题内容
	private ImageView image;// 缩略图

	LinearLayout base_listview_visitsign_layout;

	public HotSpotListAdapter(Activity context, JSONArray listData) {
		super();
		this.context = context;
		this.jsonArray = listData;
	}

	public void setJsonArroy(JSONArray listData) {
		this.jsonArray = listData;
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		// Gives null when the position is out of range or the element is not a JSON object.
		JSONObject jsonObject = null;
		try {
			jsonObject = jsonArray.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	public void initAdapterSource(JSONArray jsonArray) {
		this.jsonArray = jsonArray;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 * 
	 * 列表项控件生成器
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.base_listview_hotspot_item, null);
		try {
			JSONObject jsonObject = jsonArray.getJSONObject(position);

			// ---------------------------开始填数据---------------------------//
			// 标题
			Title = (TextView) view.findViewById(R.id.Title);
			Title.setText(jsonObject.optString("Title"));
			// 创建时间
			AddData = (TextView) view.findViewById(R.id.AddData);
			// The date comes from the key AddDate.
			AddData.setText(jsonObject.optString("AddDate"));
			// 标题内容
			content = (TextView) view.findViewById(R.id.content);
			// Content is preferred and Memo is used only when Content is absent; with neither the
			// content view keeps its layout text. Either one has its HTML markup stripped before
			// display.
			if (jsonObject.has("Content")) {
				content.setText(Html.fromHtml(jsonObject.optString("Content")).toString());
			} else if (jsonObject.has("Memo")) {
				content.setText(Html.fromHtml(jsonObject.optString("Memo")).toString());
			}

			image = (ImageView) view.findViewById(R.id.image);

			// The thumbnail is requested from UIUtils.BASE_URL1 followed by the item's ThumbPatch
			// value, which is empty when the key is missing.
			ImageMiddleLoader imageLoader = new ImageMiddleLoader(context, 2);
			imageLoader.DisplayImage(UIUtils.BASE_URL1 + jsonObject.optString("ThumbPatch"), context, image);

		} catch (JSONException e) {
			// If reading the element fails, the inflated row is still returned, only without the
			// item's data.
			e.printStackTrace();
		}
		return view;
	}

}
