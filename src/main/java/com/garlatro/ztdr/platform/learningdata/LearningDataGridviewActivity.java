package com.garlatro.ztdr.platform.learningdata;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.util.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述：学习资料，格子菜单：我的资料库（isFlag 0）、学习资料库（isFlag 1）
 */
public class LearningDataGridviewActivity extends BaseActivity {

	private int[] imageRes = { R.drawable.ic_tszs, R.drawable.ic_rdxw };

	private int[] name = { R.string.wdzlk, R.string.xxzlk };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_partyday_layout);
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText(getString(R.string.xxzl));
		findViewById(R.id.ivTitleBtnLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		GridView gridview = (GridView) findViewById(R.id.gridview);

		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < imageRes.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", imageRes[i]);
			map.put("ItemText", getString(name[i]));
			lstImageItem.add(map);
		}
		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem,
				R.layout.gridview_resource_adapter,
				new String[] { "ItemImage", "ItemText" }, new int[] {
				R.id.img_shoukuan, R.id.txt_shoukuan });
		gridview.setAdapter(saImageItems);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 格子序号即列表的isFlag
				Intent intent = new Intent(LearningDataGridviewActivity.this, LearningDataListActivity.class);
				intent.putExtra("isFlag", position);
				startActivity(intent);
			}
		});
	}
}
