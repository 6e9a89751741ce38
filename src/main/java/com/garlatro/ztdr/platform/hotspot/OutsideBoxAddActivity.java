/*
 * Form screen for posting an outside-information entry with a title, a memo and pictures, sent to
 * api/Photo/AddOrUpdate. It mirrors the hot-news add screen: initView wires the views, onClick
 * dispatches both the form's buttons and the bottom popup's camera and gallery buttons, and
 * saveForm reads the typed text plus the picture paths held in UIUtils static fields. It also has
 * an attachment strip, a HorizontalListView backed by the inherited annexViewAdapter, which
 * initAnnexFiles fills from a JSON array of objects carrying a "Url".
 */
package com.garlatro.ztdr.platform.hotspot;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.adapter.AnnexViewAdapter;
import com.garlatro.ztdr.platform.notice.NoticeManageActivity;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.ui.widget.HorizontalListView;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;
import com.zhy.imageloader.MainPictureSelectActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 外部信息添加页
 */
public class OutsideBoxAddActivity extends BaseActivity implements OnClickListener {
    private EditText Title, Content;
    private PopupWindow mPopupWindow;
    private View mPopView;
    private HorizontalListView AnnexViewList;
    /**
     * Starts as an empty array, so it is never null; initAnnexFiles replaces it only with a
     * non-null array.
     */
    private JSONArray annexJsonArray=new JSONArray();
    protected BaseActivity mContext;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outside_box_add_layout);
        // Publishes this instance through an inherited field before initView runs.
        outsideBoxAddActivity = this;
        initView();

    }


    private void initView() {
        // 返回按钮
        findViewById(R.id.ivTitleBtnLeft).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivTitleName = (TextView) findViewById(R.id.ivTitleName);
        ivTitleBtnText = (TextView) findViewById(R.id.ivTitleBtnRigh);
        ivTitleName.setText(getString(R.string.home_btn_tszs));

        ivTitleBtnText2 = (TextView) findViewById(R.id.ivTitleBtnRigh_Two);
        // Clearing the background leaves the right title slot as a plain "save" text button.
        ivTitleBtnText2.setBackgroundResource(0);
        ivTitleBtnText2.setVisibility(View.VISIBLE);
        ivTitleBtnText2.setText(R.string.save);
        ivTitleBtnText2.setTextSize(16);
        ivTitleBtnText2.setOnClickListener(this);


        Title = (EditText) findViewById(R.id.Title);
        Content = (EditText) findViewById(R.id.Content);

        //拍照监听
        layout1 = (LinearLayout) findViewById(R.id.layout1);
        layout1.getBackground().setAlpha(50);
        // Set here and again in the last line of initView with the same listener; both the area
        // and the photo button open the picker popup.
        layout1.setOnClickListener(OutsideBoxAddActivity.this);
        imageView = (ImageView) findViewById(R.id.ImageView1);
        AnnexViewList = (HorizontalListView) findViewById(R.id.AnnexViewList);
        // Built empty and attached to the strip before any attachments are loaded, so
        // initAnnexFiles only has to fill its lists and notify it.
        annexViewAdapter = new AnnexViewAdapter(this);
        AnnexViewList.setAdapter(annexViewAdapter);

        findViewById(R.id.task_photo1).setOnClickListener(this);
        findViewById(R.id.layout1).setOnClickListener(this);
    }


    /**
     * 初始化附件数据
     * @param jsonArray 附件数据为空，则不显示附件栏
     */
    public void initAnnexFiles(JSONArray jsonArray){
        // A null or empty array hides the whole attachment section; a non-empty one shows both the
        // strip and its layout.
        if (jsonArray!=null){
            annexJsonArray = jsonArray;
            if (annexJsonArray != null && annexJsonArray.length() > 0) {
                AnnexViewList.setVisibility(View.VISIBLE);
                findViewById(R.id.common_annex_listview_layout).setVisibility(View.VISIBLE);
                for (int i = 0; i < annexJsonArray.length(); i++) {
                    JSONObject jsonObject = annexJsonArray.optJSONObject(i);
                    // Labels are numbered from 1, so two entries appear as 附件1 and 附件2; entries
                    // are appended without clearing, so a second call adds after the first set.
                    annexViewAdapter.AnnexName.add("附件"+(i+1));
                    annexViewAdapter.videoData.add(jsonObject.optString("Url"));
                }
                // View status is switched on only once at least one attachment has been added.
                annexViewAdapter.setViewStatus(true);
                annexViewAdapter.notifyDataSetChanged();
            } else {
                findViewById(R.id.common_annex_listview_layout).setVisibility(View.GONE);
            }
        }else {
            findViewById(R.id.common_annex_listview_layout).setVisibility(View.GONE);
        }
    }



    @Override
    public void onClick(View v) {
        int view_id = v.getId();
        switch (view_id) {
            case R.id.task_photo1:
                IsMutilSelect = false;
                // The static upload target is reset on every open to the photo endpoint, so it is
                // correct even if another screen changed it last.
                UIUtils.UPLOAD_URL= UIUtils.BASE_URL + "api/Photo/UploadPhoto";
                showFileReportBottomPop();
                break;
            case R.id.layout1:
                IsMutilSelect = false;
                UIUtils.UPLOAD_URL= UIUtils.BASE_URL + "api/Photo/UploadPhoto";

                showFileReportBottomPop();

                break;
            case R.id.take_pic_btn:
                // Launches the camera with the inherited adapter and then closes the popup if it
                // is still showing.
                takePicture(adapter);
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }

                break;
            case R.id.local_pic_btn:
                Intent intent = new Intent(this, MainPictureSelectActivity.class);
                Bundle bundle = new Bundle();
                // Unlike the hot-news screen, the gallery picker is asked for multiple images
                // here, even though IsMutilSelect was set to false when the popup opened.
                bundle.putBoolean("IsMutilSelect", true);
                intent.putExtras(bundle);
                startActivityForResult(intent, 5);
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                break;
            case R.id.ivTitleBtnRigh_Two:
                saveForm();
                break;
            default:
                break;
        }

    }

    /**
     * 保存表单
     */
    private void saveForm() {
        // Title and Memo are sent as typed with no checks, so empty boxes go out as empty strings.
        HashMap<String, Object> jsonObject = new HashMap<String, Object>();
        jsonObject.put("Title",Title.getText().toString());//标题
        jsonObject.put("IsTop",0);//默认不置顶
        jsonObject.put("Memo", Content.getText().toString());//内容
        jsonObject.put("AddDate", UIUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));//数据添加时间
        jsonObject.put("Adder", UIUtils.getId());//发布者人员ID
        // Picture paths come from shared static fields at save time, so they reflect the last
        // stored upload rather than anything held by this screen.
        jsonObject.put("Patch", UIUtils.PhontoUrl);//图片地址
        jsonObject.put("ThumbPatch", UIUtils.PhontoThumb);//缩略图地址
        // The remaining fields are sent with fixed values, so every entry from this screen gets
        // the same Url, ID, Status, Layer, AppMenuID and CategoryID.
        jsonObject.put("Url", "");
        jsonObject.put("ID", 0);
        jsonObject.put("Status",0);  //审核状态
        jsonObject.put("Layer", 0);
        jsonObject.put("AppMenuID",1437);//所属APPID
        jsonObject.put("CategoryID",0);//分类ID
        // Sent asynchronously with code 113; the screen stays open and is not updated from this
        // method.
        SyncTask task = new SyncTask(this, 1, jsonObject,
                "api/Photo/AddOrUpdate",113);
        task.execute();
    }

    @Override
    protected void checkAndUploadFile(String SRID, String MID, NoticeManageActivity noticeManageActivity) {
        super.checkAndUploadFile(SRID, MID, noticeManageActivity);
    }




    private void showFileReportBottomPop() {
        mPopView = LayoutInflater.from(this).inflate(
                R.layout.popup_xxxx_bottom_window, null);
        // From Android N up the popup is measured and positioned by hand without focus at first;
        // older versions let Gravity.BOTTOM place a focusable popup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mPopupWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            mPopupWindow.getContentView().measure(0, 0);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000022")));
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            mWidthPixels = dm.widthPixels;
            mHeightPixels = dm.heightPixels;
            // Because the content was measured with unspecified specs, this is its natural height,
            // and the popup's top goes at screen height minus it, e.g. 1920 - 400 = 1520.
            int popHeight = mPopupWindow.getContentView().getMeasuredHeight();
            mPopupWindow.showAtLocation((View) findViewById(R.id.main_body), Gravity.NO_GRAVITY, 0, mHeightPixels - popHeight);
        } else {
            mPopupWindow = new PopupWindow(mPopView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000022")));
            mPopupWindow.showAtLocation((View) findViewById(R.id.main_body), Gravity.BOTTOM, 0, 0);
        }
        View v = mPopView.findViewById(R.id.main_body);
        // Sets the popup panel's background to alpha 200 of 255, so it stays slightly transparent.
        v.getBackground().setAlpha(200);
        v.findViewById(R.id.take_pic_btn).setOnClickListener(this);
        v.findViewById(R.id.local_pic_btn).setOnClickListener(this);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.app_pop);
        // Focus and outside-touch dismissal are set after showing, so the update call is what
        // applies them to the visible popup.
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();
    }
}
