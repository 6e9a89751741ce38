/*
 * Renders rows from a list of string-keyed maps. Each row shows an optional time line and a stack
 * of title lines, and then gets a round, top, middle or bottom background chosen from its place in
 * the list. The tag given to the constructor decides two things: whether each title line gets a
 * leading image, and whether lines after the first are indented and drawn smaller. The whole data
 * list is swapped through setmData, and getView reads it by position.
 */
package com.garlatro.ztdr.platform.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Starts empty, so getCount returns 0 until setmData is called. setmData keeps the caller's
	 * list object itself rather than a copy of it.
	 */
	private ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();

	/**
	 * Both view fields are overwritten on every getView call, so they only ever point at the most
	 * recently built row.
	 */
	private LinearLayout list_title_ll;
	private TextView TimeTextViews;
	// 标识 该list创建者
	private String tag = "";

	public BaseListAdapter(Context context, String tag) {
		this.context = context;
		this.tag = tag;
		mInflater = LayoutInflater.from(context);
	}

	public void setmData(ArrayList<HashMap<String, Object>> Data) {
		this.mData = Data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated each time, so list_title_ll starts
		// empty and title lines from earlier rows can't pile up.
		View view = mInflater.inflate(R.layout.base_listview_items, null);

		list_title_ll = (LinearLayout) view.findViewById(R.id.list_title_ll);
		TimeTextViews = (TextView) view.findViewById(R.id.time_tv);

		// "list_time" must be a String or absent. A null or empty value hides the time view
		// entirely.
		String sTime = (String) mData.get(position).get("list_time");
		if (sTime != null && !sTime.equals("")) {
			TimeTextViews.setText(sTime);
		} else {
			TimeTextViews.setVisibility(View.GONE);
		}

		// "list_titles" must be a String[]. It is changed in place below (nulls become "" and long
		// titles are cut), so those edits stay in the caller's map.
		String[] titles = (String[]) mData.get(position).get("list_titles");
		for (int i = 0; i < titles.length; i++) {
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			LayoutParams rl_lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			ImageView imageView = new ImageView(context);
			// Index 0 gets the head image and indexes 1 and 2 the bottom image. From index 3 on,
			// the ImageView has no image resource.
			switch (i) {
			case 0:
				imageView.setImageResource(R.drawable.item_head);
				break;
			case 1:
				imageView.setImageResource(R.drawable.item_bottom);
				break;
			case 2:
				imageView.setImageResource(R.drawable.item_bottom);
				break;
			default:
				break;
			}
			imageView.setLayoutParams(rl_lp);
			// The image is added only when the tag is not one of these ten codes. A null tag
			// counts as not matching, so the image is shown.
			if (tag == null
					|| !(tag.equals("zcgw") || tag.equals("flfg")
							|| tag.equals("bmzd") || tag.equals("gzzj")
							|| tag.equals("gzxd") || tag.equals("yjjy")
							|| tag.equals("rwzl") || tag.equals("xxgg")
							|| tag.equals("zdsx") || tag.equals("ldjh"))) {
				layout.addView(imageView, rl_lp);
			}
			TextView textV = new TextView(context);
			if (titles[i] == null) {
				titles[i] = "";
			}
			// A title longer than 30 characters keeps only its first 29. For example, a
			// 35-character title becomes 29 characters, while one of exactly 30 stays whole.
			if (titles[i].length() > 30) {
				titles[i] = titles[i].substring(0, 29);
			}
			// For these four tags, the first line is 16sp gray and later lines are 14sp lighter
			// gray with an eight-space indent. Every other tag draws all lines at 16sp gray.
			if (tag != null && (tag.equals("gzxd") || tag.equals("gzzj") || tag.equals("yjjy")
					|| tag.equals("rwzl"))) {
				if (i == 0) {
					textV.setText(titles[i]);
					textV.setTextSize(16.0f);
					textV.setTextColor(context.getResources().getColor(
							R.color.gray));
				} else {
					textV.setText("        " + titles[i]);
					textV.setTextSize(14.0f);
					textV.setTextColor(context.getResources().getColor(
							R.color.gray_less));
				}
			} else {
				textV.setText(titles[i]);
				textV.setTextSize(16.0f);
				textV.setTextColor(context.getResources().getColor(R.color.gray));
			}
			textV.setLayoutParams(rl_lp);
			textV.setSingleLine(false);
			textV.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			layout.addView(textV, rl_lp);

			list_title_ll.addView(layout);
		}

		// 自定义背景
		if (getCount() == 1) {
			// The row count picks the background: one row gets the round selector, and two rows
			// get top then bottom. With more than two, the first row is top, the last is bottom
			// and the rest are rect; for example, with 4 rows, rows 1 and 2 get rect.
			setBackgroundDrawable(view, R.drawable.list_round_selector);
		} else if (getCount() == 2) {
			if (position == 0) {
				setBackgroundDrawable(view, R.drawable.list_top_selector);
			} else if (position == getCount() - 1) {
				setBackgroundDrawable(view, R.drawable.list_bottom_selector);
			}
		} else if (getCount() > 2) {
			if (position == 0) {
				setBackgroundDrawable(view, R.drawable.list_top_selector);
			} else if (position == getCount() - 1) {
				setBackgroundDrawable(view, R.drawable.list_bottom_selector);
			} else {
				setBackgroundDrawable(view, R.drawable.list_rect_selector);
			}
		}

		return view;
	}

	@SuppressWarnings("deprecation")
	private void setBackgroundDrawable(View view, int resID) {
		Drawable drawable = context.getResources().getDrawable(resID);
		view.setBackgroundDrawable(drawable);
	}

}
