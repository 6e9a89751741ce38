/*
 * Creates or edits one social-service record with a title, content and camera photos, and lists
 * the files already attached to it. onCreate decides whether editing is allowed before initView
 * runs, because initView disables the fields and skips the save button and photo grid when it is
 * not. requestAllAnnexSource asks for an existing record, and initAnnexFiles shows its Model and
 * Files. In edit mode the inherited imagePaths list ends with the "paizhao" camera-button entry,
 * and the grid, the preview and the result handling all rely on that last slot.
 */
package com.garlatro.ztdr.platform.communityservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lidong.photopicker.ImageCaptureManager;
import com.lidong.photopicker.intent.PhotoPreviewIntent;
import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.adapter.AnnexViewAdapter;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.ui.widget.ScrollListView;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社会服务：extra ID 查看（PartyAdmin可修改、删除图片、补拍），extra flag 0 新增。
 * 保存 POST api/SocialEvent/AddOrUpdate（flag 58，Data为记录ID），再把新拍的照片以 mid=SocialEvent 上传；
 * 读取 GET api/SocialEvent/Get?id（flag 36，Data{Model, Files}），删图 api/File/Delete（flag 37）后重新读取。
 */
public class CommunityServiceAddActivity extends BaseActivity {

	private static final int REQUEST_CAMERA_CODE = 10;
	private static final int REQUEST_PREVIEW_CODE = 20;
	private EditText Title, Content;
	private TextView event_info, photo_count;
	private GridView gridView;
	private ScrollListView AnnexViewList;
	private ImageCaptureManager captureManager;
	private JSONArray annexJsonArray = new JSONArray();
	private boolean canEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_service_add_layout);
		mContext = this;
		// 新增的flag为0，无需读取
		ID = getIntent().getIntExtra("ID", 0);
		// A new record (ID 0) is editable; an existing one is editable only for role PartyAdmin.
		canEdit = ID == 0 || UIUtils.getRoleCode().equals("PartyAdmin");
		initView();
		// Only an existing record, with a positive id, is fetched.
		if (ID > 0) {
			requestAllAnnexSource();
		}
	}

	private void initView() {
		captureManager = new ImageCaptureManager(this);
		findViewById(R.id.ivTitleBtnLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.shfw);
		Title = (EditText) findViewById(R.id.Title);
		Content = (EditText) findViewById(R.id.Content);
		event_info = (TextView) findViewById(R.id.event_info);
		photo_count = (TextView) findViewById(R.id.photo_count);
		gridView = (GridView) findViewById(R.id.gridView);

		AnnexViewList = (ScrollListView) findViewById(R.id.AnnexViewList);
		annexViewAdapter = new AnnexViewAdapter(this);
		AnnexViewList.setAdapter(annexViewAdapter);
		AnnexViewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes annexJsonArray directly. This matches the adapter because
				// initAnnexFiles fills both in the same order.
				String url = annexJsonArray.optJSONObject(position).optString("Url");
				// The name passed keeps the leading slash, so a url ending in /docs/a.pdf gives
				// /a.pdf.
				UIUtils.lookAnnex(mContext, url, url.substring(url.lastIndexOf("/")));
			}
		});

		// Read-only mode stops here, so no save button, camera entry or grid click handler is set
		// up.
		if (!canEdit) {
			Title.setEnabled(false);
			Content.setEnabled(false);
			gridView.setVisibility(View.GONE);
			return;
		}
		ivTitleBtnText2 = (TextView) findViewById(R.id.ivTitleBtnRigh_Two);
		ivTitleBtnText2.setText(R.string.save);
		ivTitleBtnText2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		// "paizhao" 为最后一格的拍照按钮，上传时BaseActivity会跳过它
		imagePaths.add("paizhao");
		gridView.setAdapter(new GridAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if ("paizhao".equals(imagePaths.get(position))) {
					try {
						// The camera result comes back as REQUEST_CAMERA_CODE in onActivityResult.
						startActivityForResult(captureManager.dispatchTakePictureIntent(), REQUEST_CAMERA_CODE);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					PhotoPreviewIntent intent = new PhotoPreviewIntent(CommunityServiceAddActivity.this);
					intent.setCurrentItem(position);
					// The preview gets the photos without the trailing camera entry, so its
					// positions match the grid's photo cells.
					intent.setPhotoPaths(new ArrayList<String>(imagePaths.subList(0, imagePaths.size() - 1)));
					startActivityForResult(intent, REQUEST_PREVIEW_CODE);
				}
			}
		});
	}

	public void requestAllAnnexSource() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", ID);
		new SyncTask(this, 0, params, "api/SocialEvent/Get", 36).execute();
	}

	/**
	 * 显示读取到的记录及其图片
	 */
	public void initAnnexFiles(JSONObject data) {
		JSONObject model = data.optJSONObject("Model");
		Title.setText(model.optString("Title"));
		Content.setText(model.optString("Content"));
		event_info.setText(model.optString("PartyDepartName") + "  " + model.optString("AddDate"));
		event_info.setVisibility(View.VISIBLE);

		// A missing Files array becomes an empty one, so the count shows (0) and the list is
		// hidden.
		annexJsonArray = data.optJSONArray("Files");
		if (annexJsonArray == null) {
			annexJsonArray = new JSONArray();
		}
		photo_count.setText("(" + annexJsonArray.length() + ")");
		// The lists are cleared first so a reload after deleting a file does not duplicate rows.
		annexViewAdapter.AnnexName.clear();
		annexViewAdapter.videoData.clear();
		for (int i = 0; i < annexJsonArray.length(); i++) {
			JSONObject jsonObject = annexJsonArray.optJSONObject(i);
			annexViewAdapter.AnnexName.add(jsonObject.optString("Name"));
			annexViewAdapter.videoData.add(jsonObject.optString("Url"));
		}
		annexViewAdapter.setViewStatus(true);
		annexViewAdapter.notifyDataSetChanged();
		AnnexViewList.setVisibility(annexJsonArray.length() > 0 ? View.VISIBLE : View.GONE);
		// This runs after the data and visibility change, because the height is measured from the
		// current rows.
		UIUtils.setListViewHeightBasedOnChildren(AnnexViewList);
	}

	public void deleteAnnexFile(int index) {
		JSONObject jsonObject = annexJsonArray.optJSONObject(index);
		// The file's own ID goes in the query string, and the body params are empty.
		new SyncTask(this, 1, new HashMap<String, Object>(), "api/File/Delete?id=" + jsonObject.optInt("ID"), 37).execute();
	}

	private void save() {
		// Both fields are checked after trimming, so input that is only whitespace is rejected;
		// the trimmed values are what is sent.
		if (Title.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (Content.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "服务内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("ID", ID);
		params.put("Title", Title.getText().toString().trim());
		params.put("Content", Content.getText().toString().trim());
		params.put("PartyDepartID", UIUtils.getUserPartyDeptID());
		params.put("PartyDepartName", UIUtils.getUserPartyDeptName());
		params.put("DepartCode", UIUtils.getUserDeptCode());
		params.put("AddUser", UIUtils.getId());
		params.put("AddDate", UIUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		// 保存成功后（flag 58）照片传到通用附件接口，全部传完关闭本页
		UIUtils.UPLOAD_URL = UIUtils.BASE_URL + "api/File/UploadFile";
		isCommit = true;
		new SyncTask(this, 1, params, "api/SocialEvent/AddOrUpdate", 58).execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera or preview leaves the grid unchanged.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// This starts from the current photos without the camera entry; a new camera photo is
		// appended after them.
		ArrayList<String> photos = new ArrayList<String>(imagePaths.subList(0, imagePaths.size() - 1));
		if (requestCode == REQUEST_CAMERA_CODE) {
			captureManager.galleryAddPic();
			photos.add(captureManager.getCurrentPhotoPath());
		} else if (requestCode == REQUEST_PREVIEW_CODE) {
			// 预览页返回删减后的列表
			photos = data.getStringArrayListExtra("preview_result");
		}
		imagePaths.clear();
		imagePaths.addAll(photos);
		// The camera entry is re-appended so the camera button stays the last cell.
		imagePaths.add("paizhao");
		((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
	}

	private class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public String getItem(int position) {
			return imagePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(CommunityServiceAddActivity.this).inflate(R.layout.item, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.imageView);
			String path = imagePaths.get(position);
			if (path.equals("paizhao")) {
				// This cancels any Glide load still bound to a recycled cell, which could
				// otherwise replace the add icon.
				Glide.clear(image);
				image.setImageResource(R.drawable.find_add_img);
			} else {
				// Paths here are local photo files; default_error shows while loading and on
				// failure.
				Glide.with(CommunityServiceAddActivity.this)
						.load(path)
						.placeholder(R.mipmap.default_error)
						.error(R.mipmap.default_error)
						.centerCrop()
						.into(image);
			}
			return convertView;
		}
	}
}
