/*
 * Form screen for creating one hot-news entry: it collects a title, a body, a hot/not-hot choice
 * and a numeric-looking "Layer" value from spotnum, then posts them with picture paths to
 * api/HotSpot/AddOrUpdate. onCreate builds the views once through initView, and a single onClick
 * dispatches by view id for both the form's own buttons and the two buttons inside the bottom
 * photo popup, because the popup registers this activity as their listener. The hot flag lives in
 * isHot and is kept current by the RadioGroup listener, while the picture paths are read at save
 * time from static fields in UIUtils rather than from this class.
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
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.notice.NoticeManageActivity;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;
import com.zhy.imageloader.MainPictureSelectActivity;

import java.util.HashMap;

/**
 * 热点新闻
 */
public class HotNewsAddActivity extends BaseActivity implements OnClickListener {
    /**
     * The three EditTexts are read as raw strings in saveForm and are never checked, so an
     * empty field is sent as "".
     */
    private EditText Title, Content, spotnum;
    private PopupWindow mPopupWindow;
    private View mPopView;
    private RadioGroup State;
    protected BaseActivity mContext;
    //是否是热点信息:0为否，1为是
    private int isHot = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_news_add_layout);
        // Stores this instance in an inherited field before the views are built, so it is set even
        // if initView throws.
        hotNewsAddActivity = this;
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
        ivTitleName.setText(getString(R.string.home_btn_rdxw));

        ivTitleBtnText2 = (TextView) findViewById(R.id.ivTitleBtnRigh_Two);
        // Resource id 0 clears the title button's background, so the right-hand slot shows only
        // the "save" text instead of an icon.
        ivTitleBtnText2.setBackgroundResource(0);
        ivTitleBtnText2.setVisibility(View.VISIBLE);
        ivTitleBtnText2.setText(R.string.save);
        ivTitleBtnText2.setTextSize(16);
        ivTitleBtnText2.setOnClickListener(this);


        Title = (EditText) findViewById(R.id.Title);
        State = (RadioGroup) findViewById(R.id.state);
        State.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only R.id.no maps to 0; every other id, including the -1 a RadioGroup reports
                // after its checks are cleared, sets isHot to 1.
                if (checkedId == R.id.no) {
                    isHot = 0;
                } else {
                    isHot = 1;
                }
            }
        });
        Content = (EditText) findViewById(R.id.Content);
        spotnum = (EditText) findViewById(R.id.spotnum);


        //拍照监听
        layout1 = (LinearLayout) findViewById(R.id.layout1);
        // Alpha runs 0 to 255, so 50 leaves the photo area's background mostly transparent.
        layout1.getBackground().setAlpha(50);
        layout1.setOnClickListener(HotNewsAddActivity.this);
        imageView = (ImageView) findViewById(R.id.ImageView1);

        // The small photo button and the whole photo area both route to onClick and open the same
        // picker popup.
        findViewById(R.id.task_photo1).setOnClickListener(this);
        findViewById(R.id.layout1).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int view_id = v.getId();
        switch (view_id) {
            case R.id.task_photo1:
                // The upload target is a static field shared across screens, so it is reset on
                // every open to point at the hot-spot image endpoint before any picture is taken.
                IsMutilSelect = false;
                UIUtils.UPLOAD_URL = UIUtils.BASE_URL + "api/HotSpot/UploadImg";
                showFileReportBottomPop();
                break;
            case R.id.layout1:
                IsMutilSelect = false;
                UIUtils.UPLOAD_URL = UIUtils.BASE_URL + "api/HotSpot/UploadImg";

                showFileReportBottomPop();

                break;
            case R.id.take_pic_btn:
                // Starts the camera through the inherited takePicture, then closes the popup; the
                // null and isShowing checks let this run even if the popup was already dismissed.
                takePicture(adapter);
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }

                break;
            case R.id.local_pic_btn:
                Intent intent = new Intent(this, MainPictureSelectActivity.class);
                Bundle bundle = new Bundle();
                // The picker is asked for a single image here, and request code 5 is what
                // identifies its reply when it returns.
                bundle.putBoolean("IsMutilSelect", false);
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
        // Field values are sent exactly as typed, with no checks, so empty boxes go out as empty
        // strings and Layer is sent as text rather than a number.
        HashMap<String, Object> jsonObject = new HashMap<String, Object>();
        jsonObject.put("DepartID", UIUtils.getUserDeptId());//热点表单所属部门ID
        jsonObject.put("DepartCode", UIUtils.getUserDeptCode());//热点表单所属部门编码
        jsonObject.put("Title", Title.getText().toString());////热点新闻标题
        jsonObject.put("IsHot", isHot);//是否是热点信息:0为否，1为是
        jsonObject.put("Content", Content.getText().toString());//热点新闻内容
        jsonObject.put("AddDate", UIUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));//数据添加时间
        jsonObject.put("AdderID", UIUtils.getId());//热点发布者人员ID
        jsonObject.put("ID", 0);//热点新闻ID
        jsonObject.put("Status", 0);  //审核状态
        jsonObject.put("Layer", spotnum.getText().toString());//热点值
        // Both picture paths are read from UIUtils static fields at the moment of saving, so they
        // carry whatever value was last stored there, even if no photo was taken on this screen.
        jsonObject.put("Patch", UIUtils.PhontoUrl);//图片地址
        jsonObject.put("ThumbPatch", UIUtils.PhontoThumb);//缩略图地址
        jsonObject.put("MRID", 0);
        // The request runs asynchronously through SyncTask with code 111; this method neither
        // waits for the reply nor closes the screen.
        SyncTask task = new SyncTask(this, 1, jsonObject,
                "api/HotSpot/AddOrUpdate", 111);
        task.execute();
    }

    @Override
    protected void checkAndUploadFile(String SRID, String MID, NoticeManageActivity noticeManageActivity) {
        super.checkAndUploadFile(SRID, MID, noticeManageActivity);
    }

    private void showFileReportBottomPop() {
        mPopView = LayoutInflater.from(this).inflate(
                R.layout.popup_xxxx_bottom_window, null);
        // From Android N up the popup is created non-focusable, measured and placed by hand; older
        // versions use a focusable popup anchored with Gravity.BOTTOM.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mPopupWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            // Measuring with 0, 0 passes unspecified size specs, so getMeasuredHeight below
            // returns the content's natural height.
            mPopupWindow.getContentView().measure(0, 0);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000022")));
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            mWidthPixels = dm.widthPixels;
            mHeightPixels = dm.heightPixels;
            int popHeight = mPopupWindow.getContentView().getMeasuredHeight();
            // The top edge is placed at screen height minus popup height, e.g. 1920 - 400 = 1520,
            // so the popup sits flush with the bottom of the display.
            mPopupWindow.showAtLocation((View) findViewById(R.id.main_body), Gravity.NO_GRAVITY, 0, mHeightPixels - popHeight);
        } else {
            mPopupWindow = new PopupWindow(mPopView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000022")));
            mPopupWindow.showAtLocation((View) findViewById(R.id.main_body), Gravity.BOTTOM, 0, 0);
        }
        View v = mPopView.findViewById(R.id.main_body);
        // Setting alpha 200 of 255 leaves the popup's panel slightly see-through.
        v.getBackground().setAlpha(200);
        v.findViewById(R.id.take_pic_btn).setOnClickListener(this);
        v.findViewById(R.id.local_pic_btn).setOnClickListener(this);
        // These settings are applied after the popup is shown, so the update call below is what
        // makes them take effect on the visible window.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.app_pop);
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();
    }
}
