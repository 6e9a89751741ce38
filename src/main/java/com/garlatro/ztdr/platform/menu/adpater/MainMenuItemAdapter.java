/*
 * List adapter for menu rows that show a name and two optional leader texts. Selection is stored
 * both as a position and as the selected name. A row is highlighted when its name equals the
 * stored name, so rows sharing that name all highlight. One shared click listener reads the row
 * position from the view tag, updates the selection and then calls the external
 * OnItemClickListener.
 */
package com.garlatro.ztdr.platform.menu.adpater;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.menu.entity.MenuItem;

import java.util.List;

public class MainMenuItemAdapter extends BaseAdapter {

	private OnItemClickListener mOnItemClickListener;
	private Context mContext;
	private List<MenuItem> mListData;

	private View.OnClickListener onClickListener;

	private Drawable selectedDrawble;
	private int normalDrawbleId;

	private int selectedPos = -1;
	private String selectedText = "";

	/**
	 * This stays 0 until setTextSize is called, and getView applies it in sp units.
	 */
	private float textSize;

	public MainMenuItemAdapter(Context context, List<MenuItem> listData, int selectedDrawbleId, int normalDrawbaleId) {
		mContext = context;
		mListData = listData;
		selectedDrawble = mContext.getResources().getDrawable(selectedDrawbleId);
		normalDrawbleId = normalDrawbaleId;
		init();
	}

	public void resource(List<MenuItem> listData) {
		mListData = listData;
	}

	private void init() {
		onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The tag is the row position set in getView.
				selectedPos = (Integer) view.getTag();
				setSelectedPosition(selectedPos);
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(view, selectedPos);
				}
			}
		};
	}

	public void setSelectedPosition(int pos) {
		if (pos >= 0 && mListData != null && pos < mListData.size()) {
			selectedPos = pos;
			selectedText = mListData.get(pos).getName();
			notifyDataSetChanged();
		}
	}

	/**
	 * Unlike setSelectedPosition, this stores a position past the list end and skips the redraw.
	 * getSelectedPosition then reports -1 for that position, and selectedText keeps its old value.
	 */
	public void setSelectedPositionNoNotify(int pos) {
		if (pos >= 0) {
			selectedPos = pos;
			if (mListData != null && pos < mListData.size())
				selectedText = mListData.get(pos).getName();
		}
	}

	public int getSelectedPosition() {
		// Only the upper bound is checked, so the initial -1 passes through unchanged. For
		// example, with 3 items a stored 5 reads as -1.
		return (mListData != null && selectedPos < mListData.size()) ? selectedPos : -1;
	}

	public void setTextSize(float tSize) {
		textSize = tSize;
	}

	private TextView nameText;
	private TextView leader1Text;
	private TextView leader2Text;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call rather than reusing convertView.
		View reView = LayoutInflater.from(mContext).inflate(R.layout.choose_main_item, parent, false);
		nameText = (TextView) reView.findViewById(R.id.AddUser);
		leader1Text = (TextView) reView.findViewById(R.id.Leader1);
		leader2Text = (TextView) reView.findViewById(R.id.Leader2);
		reView.setTag(position);

		String name = "";
		String Leader1 = "";
		String Leader2 = "";
		if (mListData != null && position < mListData.size()) {
			MenuItem item = mListData.get(position);
			name = item.getName();
			Leader1 = item.getLeader1();
			Leader2 = item.getLeader2();
		}
		nameText.setText(name);
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		// Both leader views show only when Leader1 has non-blank text, and Leader2 is then shown
		// even if it is empty.
		if (Leader1 != null && !Leader1.trim().equals("")) {
			leader1Text.setVisibility(View.VISIBLE);
			leader2Text.setVisibility(View.VISIBLE);
			leader1Text.setText(Leader1);
			leader2Text.setText(Leader2);
		} else {
			leader1Text.setVisibility(View.GONE);
			leader2Text.setVisibility(View.GONE);
		}
		// The match is by name, not position, so the highlight follows the text after the list is
		// replaced through resource.
		if (selectedText != null && selectedText.equals(name)) {
			reView.setBackgroundDrawable(selectedDrawble);
		} else {
			reView.setBackgroundDrawable(mContext.getResources().getDrawable(normalDrawbleId));
		}
		// The row gets a left padding of 20 pixels and no other padding.
		reView.setPadding(20, 0, 0, 0);

		reView.setOnClickListener(onClickListener);

		return reView;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}

}
