/*
 * Shows the attachments of one record chosen by the "tag" and "ID" extras. Each resume posts the
 * id to the endpoint that matches the tag. initAnnexSource takes a reply whose Data.files array
 * fills the adapter and is kept for row taps. Tapping an image row opens a full-screen popup.
 * Tapping any other row opens a local copy of the file, or downloads it first. onDestroy stops the
 * adapter's image loader before detaching the adapter.
 */
package com.garlatro.ztdr.platform.tablet;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.baselist.ScrollListView;
import com.garlatro.ztdr.platform.lazyload.ImageFullLoader;
import com.garlatro.ztdr.platform.lazyload.LazyAdapter;
import com.garlatro.ztdr.platform.service.FileDownLoadTask;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.FileUtils;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttachmentActivity extends BaseActivity implements View.OnClickListener{

    public ScrollListView list;
    private LazyAdapter lazyAdapter;
    private JSONArray jsonArray;
    private TextView TaskImageTextView;
    private String AnnexInfo="";
    private int ID;
    private PopupWindow mPopupWindow;
    private View mPopView;
    private String tag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_annex_layout);
        Bundle bundle = getIntent().getExtras();
        // Without extras, tag stays null and ID keeps its default of 0.
        if(bundle != null){
            if(bundle.containsKey("tag")){
                tag = bundle.getString("tag");
            }
            if(bundle.containsKey("ID")){
                ID = bundle.getInt("ID");
            }
        }
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request is rebuilt and sent on every resume, so coming back from an opened file or
        // popup reloads the list.
        HashMap<String, Object> formParams = new HashMap<String, Object>();
        formParams.put("id",ID);
        // Only the two listed tags send a request; any other tag leaves the list as it was.
        switch (tag){
            case "learndata"://学习详情
                 new SyncTask(this, formParams, "api/LearnData/GetInfoAndSetReadStatus",122).execute();
                break;
            case "ThemeSetting"://会议详情
                new SyncTask(this, formParams, "api/Theme/Get",122).execute();
                break;
        }
    }
    private void initView() {
        findViewById(R.id.ivTitleBtnLeft).setOnClickListener(this);
        ((TextView)findViewById(R.id.ivTitleName)).setText("附件信息");
        TaskImageTextView = (TextView)findViewById(R.id.TaskImageTextView);
        list = (ScrollListView)findViewById(R.id.inspectTaskImageList);
        lazyAdapter = new LazyAdapter(this, new JSONArray());
        list.setAdapter(lazyAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                // The suffix is compared with eight exact strings, so case must match one of them:
                // "jpg" and "JPG" show the popup, while "Jpg" falls to the download branch.
                if(jsonArray.optJSONObject(arg2).optString("Suffix").equals("jpg")
                        || jsonArray.optJSONObject(arg2).optString("Suffix").equals("png")
                        || jsonArray.optJSONObject(arg2).optString("Suffix").equals("JPG")
                        || jsonArray.optJSONObject(arg2).optString("Suffix").equals("PNG")
                        || jsonArray.optJSONObject(arg2).optString("Suffix").equals("jpeg")
                        || jsonArray.optJSONObject(arg2).optString("Suffix").equals("JPEG")
                        || jsonArray.optJSONObject(arg2).optString("Suffix").equals("bmp")
                        || jsonArray.optJSONObject(arg2).optString("Suffix").equals("BMP")){
                    showFileReportBottomPop(UIUtils.BASE_URL1+jsonArray.optJSONObject(arg2).optString("Url"));
                }else{
                    String url = jsonArray.optJSONObject(arg2).optString("Url");
                    // The local name is the text after the last '/', e.g. Url "files/2/report.pdf"
                    // gives "report.pdf"; a Url with no slash gives lastIndexOf -1, so the whole
                    // Url is used.
                    lookAnnex(UIUtils.BASE_URL1+url, url.substring(url.lastIndexOf("/") + 1));
                }
            }
        });
    }

    public void initAnnexSource(JSONObject jsonObject) {
        // jsonArray is replaced on each reply, and row taps index it by list position, so taps
        // follow the same order as the adapter rows.
        jsonArray = jsonObject.optJSONObject("Data").optJSONArray("files");
        String[] imageArray = new String[jsonArray.length()];
        for(int i = 0; i < imageArray.length; i++){
            // One entry is built per file, so the array length equals the files count that decides
            // the empty-state text below.
            imageArray[i] = UIUtils.IMAGE_URL + jsonArray.optJSONObject(i).optString("Name");
        }
        // The adapter always shows this reply's rows; an empty reply also shows the empty-state text.
        lazyAdapter.initAdapterSource(jsonArray);
        lazyAdapter.notifyDataSetChanged();
        if(imageArray.length==0)
        {
            TaskImageTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy()
    {
        // The loader's thread is stopped before the adapter is detached, while lazyAdapter is
        // still reachable.
        lazyAdapter.imageLoader.stopThread();
        list.setAdapter(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imageView:
                // R.id.imageView is the popup image. Its listener is only set in
                // showFileReportBottomPop, so mPopupWindow is already assigned when this case
                // runs.
                mPopupWindow.dismiss();
                break;
            case R.id.ivTitleBtnLeft:
                finish();
                break;
        }

    }
    /**
     * Opens the copy in the download folder, or downloads it there first.
     */
    private void lookAnnex(String url, String localname) {

        // Builds the same path that the download below writes to (storage root +
        // DOWNLOAD_PATH_NAME + localname), so a finished download is opened directly on the next
        // tap.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + UIUtils.DOWNLOAD_PATH_NAME + localname);
        if(file.exists()){
            FileUtils.openFile(file.getAbsolutePath(), this);
        }else{
            new FileDownLoadTask(localname,UIUtils.DOWNLOAD_PATH_NAME,url,this,0).execute();
        }
    }

    private void showFileReportBottomPop(String bigImageUrl) {
        // A new view and popup are made on each image tap, and mPopupWindow always refers to the
        // newest one.
        mPopView = LayoutInflater.from(this).inflate(R.layout.popup_image_window, null);
        mPopupWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000022")));
        View popView = mPopView.findViewById(R.id.main_body);
        // An alpha of 200 out of 255 leaves the body background slightly see-through.
        popView.getBackground().setAlpha(200);
        popView.findViewById(R.id.imageView).setOnClickListener(this);
        ImageView imageView = (ImageView)popView.findViewById(R.id.imageView);
        ImageFullLoader imageLoader = new ImageFullLoader(this,1);
        imageLoader.DisplayImage(bigImageUrl, this, imageView);
        // The background drawable set above, together with outside-touch and focus, lets a tap
        // outside the image or the back key close the popup.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.app_pop);
        mPopupWindow.setFocusable(true);
        // The popup is anchored to this activity's main_body at the bottom with no offset; being
        // MATCH_PARENT, it covers the screen.
        mPopupWindow.showAtLocation((View) findViewById(R.id.main_body), Gravity.BOTTOM, 0, 0);
        mPopupWindow.update();
    }
}
