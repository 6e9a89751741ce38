/*
 * Edits one progress report for a reform problem: a text report, new photos in a grid, and a list
 * of files already saved on the server. If a PID extra is present, the saved report is fetched,
 * and initAnnexFiles fills the text and the file list. Saving posts the report through SyncTask.
 * The checkAndUploadFile and uploadFile overrides take part in the inherited upload flow for the
 * grid photos. The grid shares the inherited imagePaths list, whose last entry is the "paizhao"
 * add tile, and loadAdpater rebuilds it after camera or preview results. Leaving through back or
 * the title button needs at least three saved files.
 */
package com.garlatro.ztdr.platform.communityservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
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

public class BranchReformQuestionAddActivity extends BaseActivity {

    public static final String EXTRA_RESULT = "select_result";
    private static final int REQUEST_CAMERA_CODE = 10;
    private static final int REQUEST_PREVIEW_CODE = 20;
    private ScrollListView AnnexViewList;
    private TextView photo_count;
    /**
     * Local paths of photos taken or returned from preview that are not yet uploaded; after
     * loadAdpater it also ends with the "paizhao" entry, because that method edits this list in
     * place.
     */
    private ArrayList<String> resultList = new ArrayList<>();
    private GridView gridView;
    private GridAdapter gridAdapter;
    private ImageCaptureManager captureManager;
    private EditText situation;
    /**
     * Problem id, posted as ProblemID; PID is the progress record id, zero for a new record until
     * an upload hands back an id.
     */
    private int ID;
    private int PID;
    private String TAG = BranchReformQuestionAddActivity.class.getSimpleName();
    /**
     * NowYear and year are compared in initView; the save button is shown only when they are
     * equal.
     */
    private String NowYear;
    private String year;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_reform_question_add_layout);
        mContext = this;
        // Extras must be read before initView, which compares year with NowYear.
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("ID")) {
                    ID = extras.getInt("ID");
                }
                if (extras.containsKey("PID")) {
                    PID = extras.getInt("PID");
                    // Only an existing record (PID extra) loads its saved report and files; a new
                    // record starts empty.
                    requestAllAnnexSource();
                }
                if (extras.containsKey("NowYear")) {
                    NowYear = extras.getString("NowYear");
                }
                if (extras.containsKey("year")) {
                    year = extras.getString("year");
                }
            }
        }
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reaches the default handling only when the saved-file list has three or more
        // entries, otherwise a toast is shown; other keys return false without calling super.
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // This counts only files already on the server, not photos still waiting in the grid.
            if (annexViewAdapter.getCount() < 3) {
                UIUtils.toast(mContext, R.string.error_theme_photo_count2);
            } else
                ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    private void initView() {
        captureManager = new ImageCaptureManager(this);

        findViewById(R.id.ivTitleBtnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imagePaths != null) {
                    // Same three-saved-files rule as the back key.
                    if (annexViewAdapter.getCount() >= 3) {
                        finish();
                    } else {
                        UIUtils.toast(mContext, R.string.error_theme_photo_count2);
                    }
                } else {
                    UIUtils.toast(mContext, R.string.error_theme_photo_count2);
                }
            }
        });
        ivTitleName = (TextView) findViewById(R.id.ivTitleName);
        ivTitleName.setText(R.string.zbzg);
        gridView = (GridView) findViewById(R.id.gridView);
        situation = (EditText) findViewById(R.id.situation);
        ivTitleBtnText2 = (TextView) findViewById(R.id.ivTitleBtnRigh_Two);
        // Clearing the background makes the button show the "save" text only.
        ivTitleBtnText2.setBackgroundResource(0);
        ivTitleBtnText2.setVisibility(View.VISIBLE);
        ivTitleBtnText2.setText(R.string.save);
        ivTitleBtnText2.setTextSize(16);
        ivTitleBtnText2.setOnClickListener(addOnClickListener);

        if (year.equals(NowYear)) {
            ivTitleBtnText2.setVisibility(View.VISIBLE);
        } else {
            ivTitleBtnText2.setVisibility(View.GONE);
        }
        photo_count = (TextView) findViewById(R.id.photo_count);
        // Columns come from width in pixels divided by dpi, which is the screen width in inches,
        // truncated, with a floor of three; for example 1080 px at 480 dpi gives 2.25, so 2, which
        // is raised to 3.
        DisplayMetrics display = getResources().getDisplayMetrics();
        float density = getResources().getDisplayMetrics().densityDpi;
        int columns = (int) (display.widthPixels / density);
        if (columns < 3) {
            columns = 3;
        }
        gridView.setNumColumns(columns);


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String imgs = (String) parent.getItemAtPosition(position);
                // "paizhao" marks the add tile: tapping it opens the camera with request code 1.
                // Any other tile opens the preview at that position over the whole imagePaths
                // list, add tile included.
                if ("paizhao".equals(imgs)) {
                    Intent intent = null;
                    try {
                        intent = captureManager.dispatchTakePictureIntent();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (intent != null) { // 建不了照片文件时不开相机
                        startActivityForResult(intent, 1);
                    }
                } else {
                    PhotoPreviewIntent intent = new PhotoPreviewIntent(BranchReformQuestionAddActivity.this);
                    intent.setCurrentItem(position);
                    intent.setPhotoPaths(imagePaths);
                    startActivityForResult(intent, REQUEST_PREVIEW_CODE);
                }
            }
        });
        // The add tile is appended so an empty grid still offers a way to take a photo.
        imagePaths.add("paizhao");
        gridAdapter = new GridAdapter(imagePaths);
        gridView.setAdapter(gridAdapter);

        AnnexViewList = (ScrollListView) findViewById(R.id.AnnexViewList);
        annexViewAdapter = new AnnexViewAdapter(this);
        AnnexViewList.setAdapter(annexViewAdapter);
        AnnexViewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions match annexJsonArray indexes because initAnnexFiles fills the
                // adapter in array order. The file name passed on is everything from the last "/"
                // of the URL, so ".../a/b.jpg" gives "/b.jpg".
                JSONObject jsonObject = annexJsonArray.optJSONObject(position);
                UIUtils.lookAnnex(mContext,jsonObject.optString("Url"),
                        jsonObject.optString("Url").substring(jsonObject.optString("Url").lastIndexOf("/")));
            }
        });


    }

    public void requestAllAnnexSource() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("pid", PID);
        // Requests the progress record PID; the report text and the "Files" array that
        // initAnnexFiles reads come from this kind of progress object.
        new SyncTask(this, 0, params, "api/Activity/GetProgress", 39).execute();
    }

    private View.OnClickListener addOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks run in order: an empty report stops first. Then grid photos (imagePaths size
            // minus the add tile) plus saved files must reach three; for example, 2 new photos
            // plus 1 saved file makes 3, so the save goes ahead.
            if (situation.getText().toString().trim().length() == 0) {
                Toast.makeText(BranchReformQuestionAddActivity.this, "开展情况不能为空", Toast.LENGTH_SHORT).show();
            } else if (imagePaths != null) {
                int totalnum = imagePaths.size() - 1;
                int moreSize = annexViewAdapter.getCount();
                totalnum = totalnum + moreSize;
                if (totalnum < 3) {
                    UIUtils.toast(mContext, R.string.error_theme_photo_count2);
                } else {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    // ID is sent only for an existing record, so with PID at zero the server call
                    // acts as an add rather than an update.
                    if (PID > 0) {
                        params.put("ID", PID);
                    }
                    params.put("ProblemID", ID);
                    params.put("Report", situation.getText().toString().trim());
                    // Only the text is posted here; photos go through checkAndUploadFile and
                    // uploadFile.
                    new SyncTask(BranchReformQuestionAddActivity.this, 1, params, "api/Activity/AddOrUpdateProblemProgress", 59).execute();
                }

            } else {
                UIUtils.toast(mContext, R.string.error_theme_photo_count2);
            }

        }
    };

    public void initAnnexFiles(JSONObject progressObject) {
        if (progressObject != null) {
            // The saved report replaces whatever is in the edit box.
            annexJsonArray = new JSONArray();
            JSONObject model = progressObject.optJSONObject("Progress");
            situation.setText(model.optString("Report"));

            // The adapter's name and URL lists are cleared first so a reload does not show
            // duplicates.
            annexViewAdapter.AnnexName.clear();
            annexViewAdapter.videoData.clear();


            annexJsonArray = progressObject.optJSONArray("Files");
            // The count shows 0 when the response has no "Files" array.
            photo_count.setText("(" + (annexJsonArray != null ? annexJsonArray.length() : 0) + ")");
            if (annexJsonArray != null && annexJsonArray.length() > 0) {
                AnnexViewList.setVisibility(View.VISIBLE);
                AnnexViewList.setVisibility(View.VISIBLE);
                // Names and URLs are added in array order, keeping each row index equal to its
                // annexJsonArray index for clicks and deleteAnnexFile.
                for (int i = 0; i < annexJsonArray.length(); i++) {
                    JSONObject jsonObject = annexJsonArray.optJSONObject(i);
                    annexViewAdapter.AnnexName.add(jsonObject.optString("Name"));
                    annexViewAdapter.videoData.add(jsonObject.optString("Url"));
                }
                annexViewAdapter.setViewStatus(true);
                annexViewAdapter.notifyDataSetChanged();
                // The list sits inside a scrolling layout, so its height is set from its children
                // to show every row.
                UIUtils.setListViewHeightBasedOnChildren(AnnexViewList);
            } else {
                AnnexViewList.setVisibility(View.GONE);
            }
        } else {
            AnnexViewList.setVisibility(View.GONE);
        }
    }

    /**
     * 检查后上传图片文件
     */
    @Override
    public void checkAndUploadFile(String SRID, String MID) {
        // The shared static upload URL is set to the file endpoint before delegating. SRID is
        // parsed as an int into PID, so a later save sends ID and updates this record.
        UIUtils.UPLOAD_URL = UIUtils.BASE_URL + "api/File/UploadFile";
        PID = Integer.parseInt(SRID);
        super.checkAndUploadFile(SRID, MID);
    }

    /**
     * Once every photo is uploaded BaseActivity clears the grid and sets UIUtils.photo: the
     * uploaded photos are dropped, the add tile comes back and the saved annexes are read again.
     */
    @Override
    public void uploadFile() {
        super.uploadFile();
        if (UIUtils.photo) {
            UIUtils.photo = false;
            // resultList is emptied as well, so the next capture does not bring back paths that
            // are already uploaded.
            resultList.clear();
            imagePaths.add("paizhao");
            gridAdapter.notifyDataSetChanged();
            requestAllAnnexSource();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA_CODE:
                    // A capture adds its path only when the capture manager has one; galleryAddPic
                    // also registers the file in the device gallery.
                    if (captureManager.getCurrentPhotoPath() != null) {
                        captureManager.galleryAddPic();
                        resultList.add(captureManager.getCurrentPhotoPath());
                    }

                    // resultList itself is passed, so loadAdpater moves the add tile to the end of
                    // this same list; a later capture is appended after the tile, and loadAdpater
                    // moves the tile back to last.
                    ArrayList<String> photos = resultList;
                    Log.d(TAG, "数量：" + photos.size());
                    loadAdpater(photos);
                    break;
                case REQUEST_PREVIEW_CODE:
                    // The preview screen returns the edited list under "preview_result", and that
                    // list replaces the grid contents and the photos taken so far.
                    ArrayList<String> ListExtra = resultList = data.getStringArrayListExtra("preview_result");
                    loadAdpater(ListExtra);
                    break;
                // Request code 1 is the one the grid's add tile uses; it is handled exactly like
                // REQUEST_CAMERA_CODE.
                case 1:
                    if (captureManager.getCurrentPhotoPath() != null) {
                        captureManager.galleryAddPic();
                        resultList.add(captureManager.getCurrentPhotoPath());
                    }

                    ArrayList<String> photos2 = resultList;
                    Log.d(TAG, "数量：" + photos2.size());
                    loadAdpater(photos2);
                    break;
            }
        }
    }

    /**
     * Puts resultList under EXTRA_RESULT as an OK result; it does not finish the activity.
     */
    private void complete() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra(EXTRA_RESULT, resultList);
        setResult(Activity.RESULT_OK, intent);
    }


    /**
     * Refills the inherited imagePaths in place, so the preview and adapters keep the same list
     * object. One "paizhao" copy is removed and a new one is appended, so [a, paizhao, b] becomes
     * [a, b, paizhao].
     */
    private void loadAdpater(ArrayList<String> paths) {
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
    }

    public void deleteAnnexFile(int pos) {
        // pos indexes annexJsonArray in list order; the file id goes in the query string and the
        // parameter map stays empty.
        JSONObject jsonObject = annexJsonArray.optJSONObject(pos);
        HashMap<String, Object> params = new HashMap<String, Object>();
        new SyncTask(this, 1, params, "api/File/Delete?id=" + jsonObject.optInt("ID"), 40).execute();
    }

    private class GridAdapter extends BaseAdapter {
        private ArrayList<String> listUrls;
        private LayoutInflater inflater;

        /**
         * Holds the caller's list, not a copy. When it has exactly seven entries, the last one
         * (the add tile after loadAdpater) is removed from that shared list, so six photos fill
         * the grid with no add tile.
         */
        public GridAdapter(ArrayList<String> listUrls) {
            this.listUrls = listUrls;
            if (listUrls.size() == 7) {
                listUrls.remove(listUrls.size() - 1);
            }
            inflater = LayoutInflater.from(BranchReformQuestionAddActivity.this);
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
            // Row views are reused through a holder so findViewById runs only once per inflated
            // view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item, parent, false);
                holder.image = (ImageView) convertView.findViewById(R.id.imageView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String path = listUrls.get(position);
            // The add tile shows a fixed drawable; other entries are local paths loaded by Glide,
            // center-cropped, with an error image shown while loading or on failure.
            if (path.equals("paizhao")) {
                holder.image.setImageResource(R.drawable.find_add_img);
            } else {
                Glide.with(BranchReformQuestionAddActivity.this)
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

    /**
     * Holds the "Files" array from the last progress response; it is null if that response had
     * none.
     */
    private JSONArray annexJsonArray = new JSONArray();
}
