/*
 * Lets the user browse external storage from its root and tick files, keeping the ticks in
 * selected across directory changes. openDir is the one place that changes current, refills and
 * sorts files, and refreshes the list, while the adapter draws each row's checkbox from selected.
 * Back, from the title button or the key, climbs one level through goUp and leaves the screen only
 * from the root, without setting a result. returnResult sends the ticked paths and names as two
 * arrays in tick order.
 */
package com.garlatro.ztdr.platform.fileexplorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlatro.ztdr.platform.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * 浏览本机存储选取附件：点目录进入，点文件勾选，返回键回上级，“确定”返回
 * String[] file_chooser_url（路径）与 file_chooser_name（文件名）。
 */
public class FileViewActivity extends Activity {

	private File root;
	private File current;
	private ArrayList<File> files = new ArrayList<File>();
	// 已选文件：路径 -> 文件名，换目录后仍保留
	private LinkedHashMap<String, String> selected = new LinkedHashMap<String, String>();
	private TextView pathText;
	private FileAdapter fileAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_view_layout);
		findViewById(R.id.ivTitleBtnLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goUp();
			}
		});
		((TextView) findViewById(R.id.ivTitleName)).setText("选择文件");
		TextView ok = (TextView) findViewById(R.id.ivTitleBtnRigh);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnResult();
			}
		});
		pathText = (TextView) findViewById(R.id.file_path);
		ListView list = (ListView) findViewById(R.id.file_list);
		fileAdapter = new FileAdapter();
		list.setAdapter(fileAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows map one to one onto files, because the list has no header.
				File file = files.get(position);
				if (file.isDirectory()) {
					openDir(file);
				} else {
					// Tapping a ticked file unticks it. Keys are absolute paths, so files with the
					// same name in different folders stay distinct.
					if (selected.containsKey(file.getAbsolutePath())) {
						selected.remove(file.getAbsolutePath());
					} else {
						selected.put(file.getAbsolutePath(), file.getName());
					}
					fileAdapter.notifyDataSetChanged();
				}
			}
		});
		// Browsing starts at this directory, and going back from it closes the picker.
		root = Environment.getExternalStorageDirectory();
		openDir(root);
	}

	private void openDir(File dir) {
		current = dir;
		pathText.setText(dir.getAbsolutePath());
		files.clear();
		// listFiles returns null for an unreadable directory, which then shows as empty.
		File[] children = dir.listFiles();
		if (children != null) {
			for (File f : children) {
				// Names starting with a dot are hidden.
				if (!f.getName().startsWith(".")) {
					files.add(f);
				}
			}
		}
		// 目录在前，再按名称
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory()) {
					// Directories sort first, so a folder named zeta comes before a file named
					// alpha.txt.
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		fileAdapter.notifyDataSetChanged();
	}

	private void goUp() {
		// At the root, going back closes the picker; RESULT_OK is set only by returnResult.
		if (current.equals(root)) {
			finish();
		} else {
			openDir(current.getParentFile());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goUp();
			// The key is consumed so the activity does not close from a subfolder.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void returnResult() {
		if (selected.size() == 0) {
			Toast.makeText(this, "请选择文件", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent data = new Intent();
		// LinkedHashMap keeps keys and values in the same insertion order, so index i of both
		// arrays refers to the same file.
		data.putExtra("file_chooser_url", selected.keySet().toArray(new String[0]));
		data.putExtra("file_chooser_name", selected.values().toArray(new String[0]));
		setResult(RESULT_OK, data);
		finish();
	}

	private class FileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.file_view_item, parent, false);
			}
			File file = files.get(position);
			((ImageView) convertView.findViewById(R.id.file_icon)).setImageResource(
					file.isDirectory() ? R.drawable.icon_title_bar_folder : R.drawable.file_default);
			((TextView) convertView.findViewById(R.id.file_name)).setText(file.getName());
			CheckBox check = (CheckBox) convertView.findViewById(R.id.file_check);
			check.setVisibility(file.isDirectory() ? View.GONE : View.VISIBLE);
			// The check state is set on every bind, because recycled rows keep their old state.
			check.setChecked(selected.containsKey(file.getAbsolutePath()));
			return convertView;
		}
	}
}
