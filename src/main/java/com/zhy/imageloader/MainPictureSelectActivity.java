/*
 * Lets the user pick images from the device's media store and returns their paths to the caller as
 * an activity result. onCreate reads the single or multi flag and loads every image path, newest
 * first, into paths. It then binds a grid adapter over that list. The tap handler, the title-bar
 * button and the adapter all share paths and selected. In single mode a tap returns at once. In
 * multi mode taps toggle paths in selected, and the button returns them unless none are picked.
 * returnResult joins the paths and file names with commas and finishes.
 */
package com.zhy.imageloader;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garlatro.ztdr.platform.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 从本机相册选图。extra IsMutilSelect（缺省单选）：单选点一张即返回，多选勾选后点“确定”。
 * 返回 file_chooser_url / img_chooser（路径，多张以逗号相连）与 file_chooser_name（文件名，逗号相连）。
 */
public class MainPictureSelectActivity extends Activity {

	/**
	 * Read once in onCreate. It decides whether cells show a checkbox and whether a tap returns at
	 * once.
	 */
	private boolean isMutilSelect;
	/**
	 * Filled only in onCreate and not changed afterwards, so grid positions index it directly.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	/**
	 * Holds paths in tap order, which becomes the order of the returned string. It is used only in
	 * multi mode.
	 */
	private ArrayList<String> selected = new ArrayList<String>();
	/**
	 * Assigned only in multi mode and null otherwise; the tap handler touches it only after the
	 * single-mode early return.
	 */
	private TextView okButton;
	private PictureAdapter pictureAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_select_layout);
		isMutilSelect = getIntent().getBooleanExtra("IsMutilSelect", false);

		findViewById(R.id.ivTitleBtnLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.ivTitleName)).setText("选择图片");
		if (isMutilSelect) {
			okButton = (TextView) findViewById(R.id.ivTitleBtnRigh);
			okButton.setText("确定");
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selected.size() == 0) {
						Toast.makeText(MainPictureSelectActivity.this, "请选择图片", Toast.LENGTH_SHORT).show();
					} else {
						returnResult(selected);
					}
				}
			});
		}

		// 本机图片，新的在前
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// With a null cursor, paths stays empty and the empty view below is shown.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Column 0 is DATA, the only column in the projection.
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		// The grid is still bound even when empty, with a count of 0.
		if (paths.size() == 0) {
			findViewById(R.id.picture_empty).setVisibility(View.VISIBLE);
		}

		GridView grid = (GridView) findViewById(R.id.picture_grid);
		pictureAdapter = new PictureAdapter();
		grid.setAdapter(pictureAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				if (!isMutilSelect) {
					ArrayList<String> one = new ArrayList<String>();
					one.add(path);
					returnResult(one);
					return;
				}
				// Tapping an already picked cell unpicks it, so the same path can't be returned
				// twice.
				if (selected.contains(path)) {
					selected.remove(path);
				} else {
					selected.add(path);
				}
				// Two picks show "确定(2)". It falls back to the plain label when the last pick is
				// removed.
				okButton.setText(selected.size() > 0 ? "确定(" + selected.size() + ")" : "确定");
				// Redraws the cells so each checkbox matches selected.
				pictureAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Worked example: ["/a/x.jpg", "/b/y.png"] gives urls "/a/x.jpg,/b/y.png" and names
	 * "x.jpg,y.png". The same url string goes under two keys.
	 */
	private void returnResult(ArrayList<String> picked) {
		StringBuilder urls = new StringBuilder();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < picked.size(); i++) {
			// The separator is written before every item except the first, so there is no trailing
			// comma.
			if (i > 0) {
				urls.append(",");
				names.append(",");
			}
			urls.append(picked.get(i));
			names.append(new File(picked.get(i)).getName());
		}
		Intent data = new Intent();
		data.putExtra("file_chooser_url", urls.toString());
		data.putExtra("file_chooser_name", names.toString());
		data.putExtra("img_chooser", urls.toString());
		setResult(RESULT_OK, data);
		finish();
	}

	private class PictureAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.picture_select_item, parent, false);
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.picture_img);
			CheckBox check = (CheckBox) convertView.findViewById(R.id.picture_check);
			// Loads from the file path and center-crops the image to fill the cell.
			Glide.with(MainPictureSelectActivity.this).load(new File(paths.get(position))).centerCrop().into(img);
			check.setVisibility(isMutilSelect ? View.VISIBLE : View.GONE);
			// Set on every bind because a recycled view still carries the previous row's checked
			// state.
			check.setChecked(selected.contains(paths.get(position)));
			return convertView;
		}
	}
}
