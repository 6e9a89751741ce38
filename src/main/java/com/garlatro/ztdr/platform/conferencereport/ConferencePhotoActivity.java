/*
 * Shows a grid of photos taken for one meeting report, plus a list of the files already stored on
 * the server for it; the report ID comes from the launching intent. The grid always ends with a
 * "paizhao" tile, and tapping it starts the camera. Each captured or previewed result goes through
 * loadAdpater, which rebuilds the grid and calls checkAndUploadFile with the ID and
 * "meetingreport". The server file list is requested in onCreate and again on every resume, both
 * with request code 31, and initAnnexFiles rebuilds the list from a JSON array. The save button
 * closes the screen only when local and server photos together number at least three.
 */
package com.garlatro.ztdr.platform.conferencereport;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lidong.photopicker.ImageCaptureManager;
import com.lidong.photopicker.intent.PhotoPreviewIntent;
import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.adapter.AnnexViewAdapter;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.service.SysnTaskUnView;
import com.garlatro.ztdr.platform.ui.widget.ScrollListView;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会场照片
 */

public class ConferencePhotoActivity extends BaseActivity {
    /**
     * Extra key under which complete() returns resultList to the caller.
     */
    public static final String EXTRA_RESULT = "select_result";
    /**
     * The grid starts the camera with request code 1, not this constant; both codes run the same
     * steps in onActivityResult.
     */
    private static final int REQUEST_CAMERA_CODE = 10;
    private static final int REQUEST_PREVIEW_CODE = 20;
    private GridView gridView;
    private GridAdapter gridAdapter;
    private ScrollListView AnnexViewList;
    /**
     * Holds only newly captured paths; loadAdpater clears it after copying them into imagePaths.
     */
    private ArrayList<String> resultList = new ArrayList<>();
    private ImageCaptureManager captureManager;
    private TextView photo_count;
    /**
     * Server file entries; each index matches a row of AnnexViewList and the index passed to
     * deleteAnnexFile.
     */
    private JSONArray annexJsonArray = new JSONArray();

    private String TAG = ConferencePhotoActivity.class.getSimpleName();
    /**
     * Sent as "pid" in list requests and as the SRID for uploads; it stays 0 when the intent has
     * no "ID" extra.
     */
    private int ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference_photo_layout);
        mContext = this;
        initView();
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            // The server list is fetched here only when an ID was supplied, so requests never go
            // out with the default 0 from onCreate.
            if (bundle.containsKey("ID")) {
                ID = bundle.getInt("ID");
                requestAllAnnexSource();
            }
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
        ivTitleBtnText = (TextView) findViewById(R.id.ivTitleBtnRigh);
        ivTitleName.setText(R.string.hctp);
        gridView = (GridView) findViewById(R.id.gridView);

        ivTitleBtnText2 = (TextView) findViewById(R.id.ivTitleBtnRigh_Two);
        ivTitleBtnText2.setBackgroundResource(0);
        ivTitleBtnText2.setVisibility(View.VISIBLE);
        ivTitleBtnText2.setText(R.string.save);
        ivTitleBtnText2.setTextSize(16);
        ivTitleBtnText2.setOnClickListener(addOnClickListener);

        photo_count = (TextView) findViewById(R.id.photo_count);

        int mWidthPixels = mContext.getResources().getDisplayMetrics().widthPixels;//获取屏幕宽（px）
        int densityDpi = mContext.getResources().getDisplayMetrics().densityDpi;//屏幕密度DPI（120 / 160 / 240）
        // One column per inch of screen width, with a floor of three; e.g. 1080 px at 480 dpi
        // gives 2, which is raised to 3, while 1440 px at 320 dpi gives 4.
        int columns = mWidthPixels / densityDpi;
        if (columns < 3) {
            columns = 3;
        }
        gridView.setNumColumns(columns);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String imgs = (String) parent.getItemAtPosition(position);
                // "paizhao" is the marker string for the add tile; any other item is a file path.
                if ("paizhao".equals(imgs)) {
                    Intent intent = null;
                    try {
                        intent = captureManager.dispatchTakePictureIntent();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (intent != null) { // 建不了照片文件时不开相机
                        // Request code 1 is handled by its own case in onActivityResult.
                        startActivityForResult(intent, 1);
                    }
                } else {
                    PhotoPreviewIntent intent = new PhotoPreviewIntent(ConferencePhotoActivity.this);
                    intent.setCurrentItem(position);
                    // The preview receives imagePaths including the "paizhao" marker; loadAdpater
                    // removes it from the returned list and appends it again at the end.
                    intent.setPhotoPaths(imagePaths);
                    startActivityForResult(intent, REQUEST_PREVIEW_CODE);
                }
            }
        });
        // The marker is added before the adapter is built, so the grid first shows only the add
        // tile.
        imagePaths.add("paizhao");
        gridAdapter = new GridAdapter(imagePaths);
        gridView.setAdapter(gridAdapter);


        AnnexViewList = (ScrollListView) findViewById(R.id.AnnexViewList);
        annexViewAdapter = new AnnexViewAdapter(this);
        AnnexViewList.setAdapter(annexViewAdapter);
        AnnexViewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject jsonObject = annexJsonArray.optJSONObject(position);
                // The second argument is the URL from its last "/" onward, slash included; e.g.
                // ".../a/b.jpg" gives "/b.jpg".
                UIUtils.lookAnnex(mContext, jsonObject.optString("Url"),
                        jsonObject.optString("Url").substring(jsonObject.optString("Url").lastIndexOf("/")));
            }
        });

    }

    /**
     * Sends the same request and code as requestAllAnnexSource, but through SysnTaskUnView;
     * onResume uses this one.
     */
    public void requestAllAnnexSourceUnView() {
        HashMap<String, Object> formParams = new HashMap<String, Object>();
        formParams.put("mid", "meetingreport");
        formParams.put("pid", ID);
        new SysnTaskUnView(this, 0, formParams, "api/File/GetFileList", 31).execute();
    }

    public void requestAllAnnexSource() {
        HashMap<String, Object> formParams = new HashMap<String, Object>();
        formParams.put("mid", "meetingreport");
        formParams.put("pid", ID);
        new SyncTask(this, 0, formParams, "api/File/GetFileList", 31).execute();
    }

    /**
     * When the shared UIUtils.photo flag is set, another add tile is appended and the grid is
     * rebuilt; the flag is then cleared so this happens once per setting.
     */
    public void initAnnexFiles(JSONArray jsonArray) {
        if (UIUtils.photo) {
            imagePaths.add("paizhao");
            gridAdapter = new GridAdapter(imagePaths);
            gridView.setAdapter(gridAdapter);
            gridAdapter.notifyDataSetChanged();
            UIUtils.photo = false;
        }
        annexJsonArray = new JSONArray();

        // Names and URLs are kept as parallel lists in the adapter, so both are cleared and
        // refilled together at the same index.
        annexViewAdapter.AnnexName.clear();
        annexViewAdapter.videoData.clear();
        if (jsonArray != null) {
            annexJsonArray = jsonArray;
            // The count label shows the array length, so an empty array displays "(0)" while the
            // list is hidden.
            photo_count.setText("(" + jsonArray.length() + ")");
            if (annexJsonArray != null && annexJsonArray.length() > 0) {
                AnnexViewList.setVisibility(View.VISIBLE);
                AnnexViewList.setVisibility(View.VISIBLE);
                for (int i = 0; i < annexJsonArray.length(); i++) {
                    JSONObject jsonObject = annexJsonArray.optJSONObject(i);
                    annexViewAdapter.AnnexName.add(jsonObject.optString("Name"));
                    annexViewAdapter.videoData.add(jsonObject.optString("Url"));
                }
                annexViewAdapter.setViewStatus(true);
                annexViewAdapter.notifyDataSetChanged();
                // Recomputes the list height so every row is shown at full size.
                UIUtils.setListViewHeightBasedOnChildren(AnnexViewList);
            } else {
                AnnexViewList.setVisibility(View.GONE);
            }
        } else {
            AnnexViewList.setVisibility(View.GONE);
        }
    }

    @Override
    public void checkAndUploadFile(String SRID, String MID) {
        super.checkAndUploadFile(SRID, MID);
    }

    private View.OnClickListener addOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (imagePaths != null) {
                // The minus one leaves out the add tile; e.g. one local photo (size 2) plus two
                // server files gives 3, so the screen closes.
                if (imagePaths.size() - 1 + annexViewAdapter.getCount() >= 3) {
                    finish();
                } else {
                    UIUtils.toast(mContext, R.string.error_theme_photo_count);
                }
            } else {
                UIUtils.toast(mContext, R.string.error_theme_photo_count);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate too, so a first launch with an ID sends two list requests; later
        // resumes refresh the list after the camera or preview returns.
        requestAllAnnexSourceUnView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA_CODE:
                    loadCameraData(data);
                    break;
                case REQUEST_PREVIEW_CODE:
                    loadPreviewData(data);
                    break;
                case 1:
                    // Same steps as loadCameraData: the newly written photo is added to the
                    // gallery and queued in resultList before the grid is rebuilt.
                    if (captureManager.getCurrentPhotoPath() != null) {
                        captureManager.galleryAddPic();
                        resultList.add(captureManager.getCurrentPhotoPath());
                    }
                    ArrayList<String> photos = resultList;
                    Log.d(TAG, "数量：" + photos.size());
                    loadAdpater(photos);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 加载拍照数据
     */
    private void loadCameraData(Intent data) {
        if (captureManager.getCurrentPhotoPath() != null) {
            captureManager.galleryAddPic();
            resultList.add(captureManager.getCurrentPhotoPath());
        }
        ArrayList<String> photos = resultList;
        Log.d(TAG, "数量：" + photos.size());
        loadAdpater(photos);
    }

    /**
     * 加载预览数据
     */
    private void loadPreviewData(Intent data) {
        // "preview_result" is the list handed back by the photo preview screen.
        ArrayList<String> ListExtra = data.getStringArrayListExtra("preview_result");
        loadAdpater(ListExtra);
    }

    /**
     * 完成
     */
    private void complete() {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, resultList);
        setResult(RESULT_OK, data);
    }

    /**
     * 加载适配器
     */
    private void loadAdpater(ArrayList<String> paths) {
        // Replaces the grid contents with paths and puts exactly one "paizhao" at the end; e.g.
        // [a, b] becomes [a, b, paizhao]. Because resultList holds only the latest capture, a
        // camera result leaves just that photo and the tile in the grid.
        if (imagePaths != null && imagePaths.size() > 0) {
            imagePaths.clear();
        }
        if (paths.contains("paizhao")) {
            paths.remove("paizhao");
        }
        paths.add("paizhao");
        imagePaths.addAll(paths);
        gridAdapter = new GridAdapter(imagePaths);
        gridView.setAdapter(gridAdapter);
        // Must come after addAll, since in the camera case paths is resultList itself; clearing it
        // first would empty the grid.
        resultList.clear();
        if (imagePaths != null) {
            // Sets the shared upload URL before uploading, so any later upload through UIUtils
            // also targets the file endpoint.
            UIUtils.UPLOAD_URL = UIUtils.BASE_URL + "api/File/UploadFile";
            checkAndUploadFile(ID + "", "meetingreport");
        }
    }

    /**
     * 删除指定附件文件
     */
    public void deleteAnnexFile(int index) {
        // Index refers to annexJsonArray; the entry's "ID" goes in the query string, with task
        // type 1 and result code 33.
        JSONObject jsonObject = annexJsonArray.optJSONObject(index);
        HashMap<String, Object> formParams = new HashMap<String, Object>();
        new SyncTask(this, 1, formParams, "api/File/Delete?id=" + jsonObject.optInt("ID"), 33).execute();
    }

    /**
     * Keeps a reference to the list it is given (imagePaths), not a copy, so changes to that list
     * show on the next redraw.
     */
    private class GridAdapter extends BaseAdapter {
        private ArrayList<String> listUrls;
        private LayoutInflater inflater;

        public GridAdapter(ArrayList<String> listUrls) {
            this.listUrls = listUrls;
            // At exactly seven items the last one is dropped from the shared list; when
            // loadAdpater built it, that is the add tile, so six photos show with no way to add
            // more.
            if (listUrls.size() == 7) {
                listUrls.remove(listUrls.size() - 1);
            }
            inflater = LayoutInflater.from(ConferencePhotoActivity.this);
        }

        @Override
        public int getCount() {
            return listUrls.size();
        }

        @Override
        public String getItem(int position) {
            return listUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses a recycled row view and its holder when available, so the layout is inflated
            // only for new rows.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item, parent, false);
                holder.image = (ImageView) convertView.findViewById(R.id.imageView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String path = listUrls.get(position);
            // The marker gets the add icon; a real path is loaded by Glide, center-cropped, with
            // the same placeholder shown while loading and on error.
            if (path.equals("paizhao")) {
                holder.image.setImageResource(R.drawable.find_add_img);
            } else {

                Glide.with(ConferencePhotoActivity.this)
                        .load(path)
                        .placeholder(R.mipmap.default_error)
                        .error(R.mipmap.default_error)
                        .centerCrop()
                        .crossFade()
                        .into(holder.image);
            }

            return convertView;
        }

        class ViewHolder {
            ImageView image;
        }
    }
}
