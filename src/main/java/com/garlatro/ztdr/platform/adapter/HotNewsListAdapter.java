/*
 * Renders a JSON array of news items as rows with title, date, view count, plain-text content and
 * a thumbnail fetched over HTTP. getView reads one element per position from the array the adapter
 * holds; setJsonArroy replaces that array, after which the caller has to trigger a refresh for the
 * list to show it.
 */
package com.garlatro.ztdr.platform.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.resource.NormalLoadPictrue;
import com.garlatro.ztdr.platform.util.UIUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 热点内容列表适配器
 */
public class HotNewsListAdapter extends BaseAdapter {

	/*
	 * 成员变量
	 */
	JSONArray listData;// 列表数据源
	Context context;// 上下文
	// 以下是列表项控件
	private LinearLayout flagLayout;
	private TextView Title;// 标题
	private TextView AddData;// 创建时间
	private TextView viewCount;// 关注度
	private TextView content;// 标题内容
	private ImageView image;// 缩略图

	LinearLayout base_listview_visitsign_layout;

	public HotNewsListAdapter(Context context, JSONArray listData) {
		super();
		this.context = context;
		this.listData = listData;
	}

	public void setJsonArroy(JSONArray listData) {
		this.listData = listData;
	}

	@Override
	public int getCount() {

		return listData.length();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 * 
	 * 获取列表项内容
	 */
	@Override
	public Object getItem(int position) {
		JSONObject jsonObject = null;
		try {
			// Returns null instead of throwing when the position is out of range or the element is
			// not an object.
			jsonObject = listData.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public long getItemId(int position) {

		return position;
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
		// A new row is inflated on every call, so its content comes only from the element at this
		// position.
		View view = LayoutInflater.from(context).inflate(R.layout.base_listview_learning_data_item, null);
		try {
			JSONObject jsonObject = listData.getJSONObject(position);

			// ---------------------------开始填数据---------------------------//
			// 标题
			Title = (TextView) view.findViewById(R.id.Title);
			Title.setText(jsonObject.optString("Title"));
			// 创建时间
			AddData = (TextView) view.findViewById(R.id.AddData);
			// Reads the key AddData; a missing key yields an empty string.
			AddData.setText(jsonObject.optString("AddData"));

			// 关注度
			viewCount = (TextView) view.findViewById(R.id.viewCount);
			viewCount.setText(jsonObject.optString("ViewCount"));
			// 标题内容
			content = (TextView) view.findViewById(R.id.content);
			// Html.fromHtml parses the markup and toString drops the formatting, so only the text
			// is shown.
			content.setText(Html.fromHtml(jsonObject.optString("Content")).toString());

			image = (ImageView) view.findViewById(R.id.image);
			NormalLoadPictrue normalLoadPictrue = new NormalLoadPictrue();
			normalLoadPictrue.getPicture("http://" + UIUtils.BASE_IP + ":" + UIUtils.BASE_PORT + jsonObject.optString("Thumb"), image);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}
}
