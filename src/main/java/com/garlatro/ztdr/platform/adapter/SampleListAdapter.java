/*
 * Shows a String array as a plain text list, with each row's tv_text showing the string at its
 * position. The Source value given at construction picks the row layout: system_list_item for 1,
 * photo_menu_list_item for anything else.
 */
package com.garlatro.ztdr.platform.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;

public class SampleListAdapter extends BaseAdapter  {
	private Activity myActivity;
	private String[] productArray;

	private TextView tv_text;
	private ImageView tv_image;
	/**
	 * Set only in the constructor; initAdapterSource swaps the strings but not the layout choice.
	 */
	private int Source=0;

	public SampleListAdapter(Activity currentActivity, String[] listData,int Source) {
		this.myActivity = currentActivity;
		this.productArray = listData;
		this.Source = Source;
	}

	@Override
	public int getCount() {
		return productArray.length;
	}

	@Override
	public String getItem(int position) {
		return productArray[position];

	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void initAdapterSource(String[] jsonArray){
		this.productArray = jsonArray;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = LayoutInflater.from(myActivity);
		View view;
		if(Source==1){
			view = mInflater.inflate(R.layout.system_list_item,null);
		}else{
			view = mInflater.inflate(R.layout.photo_menu_list_item,null);
		}
		tv_text = (TextView) view.findViewById(R.id.tv_text);
		// getItem indexes the array directly, so only positions below getCount are valid.
		tv_text.setText(getItem(position));
		
		
		
		return view;
	}
}
