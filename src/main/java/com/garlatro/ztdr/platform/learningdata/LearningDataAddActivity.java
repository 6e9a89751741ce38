/*
 * Collects a new learning-material entry (title, category, public or private, body text) together
 * with photo and file attachments, and posts it to the server. onCreate wires the widgets through
 * initView. The radio group writes isPublic and requestLTypeCode writes type. Attachments are
 * chosen from a bottom popup whose buttons start the camera, the gallery picker (request code 5)
 * or the file browser (request code 4). The flags IsMutilSelect and isSelectLocalFile are set
 * before the popup opens and decide what it offers. Submitting points UIUtils.UPLOAD_URL at the
 * file endpoint, sets isCommit and runs saveForm, which sends the form through SyncTask to
 * api/LearnData/AddOrUpdate.
 */
package com.garlatro.ztdr.platform.learningdata;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.adapter.AnnexViewAdapter;
import com.garlatro.ztdr.platform.adapter.DropSpinnerListAdapter;
import com.garlatro.ztdr.platform.adapter.GalleryImageAdapter;
import com.garlatro.ztdr.platform.fileexplorer.FileViewActivity;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.ui.widget.DropAutoEditText;
import com.garlatro.ztdr.platform.ui.widget.HorizontalListView;
import com.garlatro.ztdr.platform.ui.widget.ScrollListView;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;
import com.zhy.imageloader.MainPictureSelectActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 在线学习-添加资料界面
 */
public class LearningDataAddActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * The same instance as this; the anonymous listeners in initView use it where plain this would
     * mean the listener.
     */
    protected BaseActivity mContext;
    private LinearLayout submitButton;
    private EditText Title;
    private DropAutoEditText Type;
    private RadioGroup State;
    private EditText Content;
    /**
     * 0 means private and 1 means public. It changes only when the radio group's checked item
     * changes, so a form left untouched submits 0.
     */
    private int isPublic = 0;
    /**
     * Category code stored by requestLTypeCode and sent as DataType. It stays 0 until that method
     * is called.
     */
    private int type;

    private HorizontalListView AnnexViewList;
    /**
     * Attachment entries, each read by its "Url" key. Positions in the horizontal list line up
     * with indexes here.
     */
    private JSONArray annexJsonArray = new JSONArray();
    private View mPopView;
    private PopupWindow mPopupWindow;
    /**
     * When true, the bottom popup also shows the local-file button. Only the take_pic_btn_layout
     * entry sets it.
     */
    private boolean isSelectLocalFile = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_data_add_layout);

        learningDataAddActivity = this;
        // Both references are set before initView, so listeners created there can rely on them.
        mContext = this;

        initView();
    }

    private void initView() {
        // 返回按钮
        findViewById(R.id.ivTitleBtnLeft).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        ivTitleName = (TextView) findViewById(R.id.ivTitleName);
        ivTitleBtnText = (TextView) findViewById(R.id.ivTitleBtnRigh);
        ivTitleName.setText(getString(R.string.xxzl));

        ivTitleBtnText.setVisibility(View.VISIBLE);
        ivTitleBtnText.setText("提交");
        ivTitleBtnText.setOnClickListener(this);

        Title = (EditText) findViewById(R.id.Title);
        Type = (DropAutoEditText) findViewById(R.id.Type);
        DropSpinnerListAdapter adapterStationType1 = new DropSpinnerListAdapter(this, UIUtils.DataTypeArray);
        // The category dropdown lists UIUtils.DataTypeArray, the same array the list screen uses
        // for its type filter.
        Type.setAdapter(this, adapterStationType1, 11);

        State = (RadioGroup) findViewById(R.id.state);
        State.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id maps to 0, including -1 when the group is cleared.
                if (checkedId == R.id.state_public)
                    isPublic = 1;
                else
                    isPublic = 0;
            }
        });
        Content = (EditText) findViewById(R.id.Content);

        layout1 = (LinearLayout) findViewById(R.id.layout1);
        // Alpha runs from 0 to 255, so 50 leaves the background mostly see-through.
        layout1.getBackground().setAlpha(50);
        layout1.setOnClickListener(this);

        imageView = (ImageView) findViewById(R.id.ImageView1);
        findViewById(R.id.task_photo1).setOnClickListener(this);
        findViewById(R.id.take_pic_btn_layout).setOnClickListener(this);
        // Holds the picked images. Its imageData and imageFilePath lists are indexed in step with
        // the gallery rows.
        adapter = new GalleryImageAdapter(this, this);
        videoGallery = (ScrollListView) findViewById(R.id.AnnexList);
        videoGallery.setAdapter(adapter);
        videoGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A tap previews the image at that row, using the same position in both parallel
                // lists.
                adapter.initPop(view,
                        adapter.imageData.get(position),
                        adapter.imageFilePath.get(position));
            }
        });
        videoGallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Hands the row index to the adapter's delete dialog.
                adapter.delDialog(position);
                // 长按已处理：松开时不再当作点击打开预览
                return true;
            }
        });

        AnnexViewList = (HorizontalListView) findViewById(R.id.AnnexViewList);
        annexViewAdapter = new AnnexViewAdapter(this);
        AnnexViewList.setAdapter(annexViewAdapter);
        AnnexViewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The second argument to lookAnnex is the URL from its last '/' onward. For
                // example, "files/a/b.pdf" gives "/b.pdf".
                JSONObject jsonObject = annexJsonArray.optJSONObject(position);
                UIUtils.lookAnnex(mContext,
                        jsonObject.optString("Url"), jsonObject.optString("Url").substring(jsonObject.optString("Url").lastIndexOf("/")));
            }
        });
        AnnexViewList = (HorizontalListView) findViewById(R.id.AnnexViewList);
        annexViewAdapter = new AnnexViewAdapter(this);
        AnnexViewList.setAdapter(annexViewAdapter);
        AnnexViewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                JSONObject jsonObject = annexJsonArray.optJSONObject(position);
                UIUtils.lookAnnex(mContext,
                        jsonObject.optString("Url"), jsonObject.optString("Url").substring(jsonObject.optString("Url").lastIndexOf("/")));
            }
        });
    }

    public void requestLTypeCode(int type) {
        // Read only by saveForm, where it becomes DataType.
        this.type = type;
    }

    /**
     * Replaces annexJsonArray and adds one label and one URL per entry to the adapter. The strip
     * is shown only when the array has at least one entry; a null or empty array hides the
     * attachment layout.
     */
    public void initAnnexFiles(JSONArray jsonArray) {
        if (jsonArray != null) {
            annexJsonArray = jsonArray;

            if (annexJsonArray != null && annexJsonArray.length() > 0) {
                AnnexViewList.setVisibility(View.VISIBLE);
                findViewById(R.id.common_annex_listview_layout).setVisibility(View.VISIBLE);
                for (int i = 0; i < annexJsonArray.length(); i++) {
                    JSONObject jsonObject = annexJsonArray.optJSONObject(i);
                    // Labels are 1-based: index 0 becomes "附件1", index 1 becomes "附件2".
                    annexViewAdapter.AnnexName.add("附件" + (i + 1));
                    annexViewAdapter.videoData.add(jsonObject.optString("Url"));
                }
                annexViewAdapter.setViewStatus(true);
                annexViewAdapter.notifyDataSetChanged();
            } else {
                findViewById(R.id.common_annex_listview_layout).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.common_annex_listview_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int view_id = v.getId();

        switch (view_id) {
            case R.id.layout1:
                // The photo area picks one image, sends it to the LearnData photo endpoint and
                // hides the local-file button.
                IsMutilSelect = false;
                UIUtils.UPLOAD_URL = UIUtils.BASE_URL + "api/LearnData/UploadPhoto";
                isSelectLocalFile = false;
                showFileReportBottomPop();
                break;

            case R.id.take_pic_btn_layout:
                // The attachment button allows multiple selection and files, but leaves
                // UIUtils.UPLOAD_URL at whatever value was set last.
                IsMutilSelect = true;
                isSelectLocalFile = true;
                showFileReportBottomPop();
                break;

            case R.id.take_pic_btn:
                // The camera is started first and the popup is then closed if it is still showing.
                takePicture(adapter);
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                break;
            case R.id.local_pic_btn:// 本地相册
                Intent intent = new Intent(this, MainPictureSelectActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("IsMutilSelect", IsMutilSelect);
                intent.putExtras(bundle);
                // Request code 5 marks the gallery result. The IsMutilSelect extra tells the
                // picker whether several images may be chosen.
                startActivityForResult(intent, 5);
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                break;
            case R.id.local_file_btn:
                Intent intent1 = new Intent();
                intent1.setClass(this, FileViewActivity.class);
                // Request code 4 marks the file-browser result.
                startActivityForResult(intent1, 4);
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                break;

            case R.id.ivTitleBtnRigh:
                // Submitting switches the shared upload URL to the generic file endpoint built
                // from BASE_IP and BASE_PORT. It also sets isCommit before the form is sent.
                UIUtils.UPLOAD_URL = "http://" + UIUtils.BASE_IP + ":" + UIUtils.BASE_PORT + "/" + "api/File/UploadFile";
                isCommit = true;
                saveForm();
                break;

            default:
                break;
        }
    }

    /**
     * 保存学习资料
     */
    private void saveForm() {
        // Title and Content are sent exactly as typed. ID, ViewCount and Status are always 0 from
        // this screen.
        HashMap<String, Object> jsonObject = new HashMap<String, Object>();
        jsonObject.put("DepartID", UIUtils.getUserDeptId());// 所属部门ID
        jsonObject.put("DepartCode", UIUtils.getUserDeptCode());// 所属部门编码
        jsonObject.put("Title", Title.getText().toString()); // 标题
        jsonObject.put("IsPublic", isPublic);// 是否公开
        jsonObject.put("Content", Content.getText().toString());// 内容
        jsonObject.put("ID", 0);
        jsonObject.put("ViewCount", 0);// 浏览次数
        jsonObject.put("DataType", type);// 资料类别
        // The add time is the device's current time in "yyyy-MM-dd HH:mm:ss" form.
        jsonObject.put("AddData", UIUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));// 添加时间
        jsonObject.put("AddUser", UIUtils.getId());// 添加人
        // Path and Thumb are read from UIUtils when submit runs, so they carry whatever an earlier
        // photo upload stored there.
        jsonObject.put("Path", UIUtils.PhontoUrl);// 图片
        jsonObject.put("Thumb", UIUtils.PhontoThumb);// 缩略图
        jsonObject.put("Status", 0);// 状态
        new SyncTask(this, 1, jsonObject,
                "api/LearnData/AddOrUpdate",
                106).execute();
    }

    @Override
    public void checkAndUploadFile(String SRID, String MID) {
        super.checkAndUploadFile(SRID, MID);
    }

    private void showFileReportBottomPop() {
        // A new popup is inflated on every call and replaces mPopupWindow.
        mPopView = LayoutInflater.from(this).inflate(R.layout.popup_xxzl_bottom_window, null);
        // Android 7.0 (API 24) 及以上版本
        if (Build.VERSION.SDK_INT >= 24) {
            mPopupWindow = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
            // A MeasureSpec of 0 is UNSPECIFIED, so the content reports its natural height. The
            // next lines read that height.
            mPopupWindow.getContentView().measure(0, 0);
            // A background drawable is needed for outside-touch dismissal to work. parseColor
            // reads eight hex digits as AARRGGBB.
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000022")));
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            mWidthPixels = dm.widthPixels;
            mHeightPixels = dm.heightPixels;
            int popHeight = mPopupWindow.getContentView().getMeasuredHeight();
            mPopupWindow.showAtLocation((View) findViewById(R.id.main_body), Gravity.NO_GRAVITY, 0, mHeightPixels - popHeight);
        } else {
            mPopupWindow = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000022")));
            mPopupWindow.showAtLocation((View) findViewById(R.id.main_body), Gravity.BOTTOM, 0 , 0);
        }
        View v = mPopView.findViewById(R.id.main_body);
        // 200 of 255 keeps the popup body mostly opaque.
        v.getBackground().setAlpha(200);
        v.findViewById(R.id.take_pic_btn).setOnClickListener(this);
        v.findViewById(R.id.local_pic_btn).setOnClickListener(this);
        // The local-file button is shown and wired only for the multi-select entry. Otherwise it
        // is hidden and gets no listener.
        if (isSelectLocalFile) {
            v.findViewById(R.id.local_file_btn).setVisibility(View.VISIBLE);
            v.findViewById(R.id.local_file_btn).setOnClickListener(this);
        } else {
            v.findViewById(R.id.local_file_btn).setVisibility(View.GONE);
        }

        // 点击PopupWindow之外的区域PopupWindow消失
        mPopupWindow.setOutsideTouchable(true);
        // The animation style is set after the popup is already showing, which is why update() is
        // called at the end.
        mPopupWindow.setAnimationStyle(R.style.app_pop);
        // 允许PopupWindow获取焦点
        mPopupWindow.setFocusable(true);
        // 使以上设置生效
        mPopupWindow.update();
    }
}
