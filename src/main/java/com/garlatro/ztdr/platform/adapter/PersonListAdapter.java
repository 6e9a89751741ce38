/*
 * Renders contact rows for the people in a JSONArray. Each row shows the name, plus department,
 * political status and mobile lines that are hidden when their value is blank. The avatar is
 * loaded from the server path in HeadImg, with backslashes turned into slashes and
 * UIUtils.UPDATE_URL prefixed. When HeadImg is empty, a built-in drawable chosen by Sex is shown
 * instead.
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
import com.garlatro.ztdr.platform.lazyload.ImageSmallLoader;
import com.garlatro.ztdr.platform.util.UIUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonListAdapter extends BaseAdapter{
	
	private Activity mContext;
	JSONArray listData;
	
	
	private TextView PerName;
	private TextView NowPlace;
	private TextView Nation;
	private TextView TelPhone;
	private ImageView person_img;
	
	public PersonListAdapter(Activity context,JSONArray data) {
		this.mContext = context;
		this.listData = data;
	} 
	
	@Override
	public int getCount() {
		return listData.length();
	}

	@Override
	public Object getItem(int position) {
		return listData.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setListSource(JSONArray data){
		this.listData = data;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The entry is read by position with optJSONObject, which does not throw for a bad index.
		JSONObject personInfo = listData.optJSONObject(position);
		

		View view = LayoutInflater.from(mContext).inflate(R.layout.base_listview_contact_item, null);
		
		PerName = (TextView) view.findViewById(R.id.Name);
		NowPlace = (TextView) view.findViewById(R.id.NowPlace);
		Nation = (TextView) view.findViewById(R.id.Nation);
		TelPhone = (TextView) view.findViewById(R.id.TelPhone);
		person_img = (ImageView) view.findViewById(R.id.person_img);
		
		PerName.setText(personInfo.optString("Name"));
		// trim() makes a whitespace-only value count as blank, so its line is set to GONE and
		// takes no space instead of showing just its label.
		if("".equals(personInfo.optString("DepartName").trim())){
			NowPlace.setVisibility(View.GONE);
		}else{
			NowPlace.setText("所属部门："+personInfo.optString("DepartName"));
		}
		if("".equals(personInfo.optString("Political").trim())){
			Nation.setVisibility(View.GONE);
		}else{
			Nation.setText("政治面貌："+personInfo.optString("Political"));
		}
		
		if("".equals(personInfo.optString("Mobile").trim())){
			TelPhone.setVisibility(View.GONE);
		}else{
			TelPhone.setText("手机："+personInfo.optString("Mobile"));
		}
		// Unlike the text fields, HeadImg is not trimmed, so a whitespace-only value takes the
		// loader branch.
		if(personInfo.optString("HeadImg").length()==0){
			
			// Sex 1 picks the woman icon; any other value, including a missing key (for which
			// optInt gives 0), picks the man icon.
			if(personInfo.optInt("Sex")==1){
				person_img.setImageResource(R.drawable.woman);
			}else{
				person_img.setImageResource(R.drawable.man);
			}
		}else{
			// A new ImageSmallLoader is made for each row that has a HeadImg, built from the
			// activity and the argument 1.
			ImageSmallLoader imageLoader = new ImageSmallLoader(mContext, 1);// 上下文，小图标  
			// Backslashes are replaced so that a stored path such as a\b.jpg becomes a/b.jpg after
			// the UPDATE_URL prefix.
			imageLoader.DisplayImage(UIUtils.UPDATE_URL+personInfo.optString("HeadImg").replace('\\', '/'), mContext, person_img);
		}
		
		
		
		return view;
	}

}
