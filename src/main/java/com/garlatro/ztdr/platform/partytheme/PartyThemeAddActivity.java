/*
 * Shows a form for one party theme (title, month, type, content and picture attachments) and
 * either saves it to the server or displays a record passed in the "Info" extra. onCreate parses
 * that extra, then initView looks up and wires the widgets, and only then initSource copies the
 * record into those widgets and asks the server for its attachment list. initAnnexFiles takes an
 * attachment array and adds each entry to the gallery adapter's lists. saveForm checks the
 * required fields and posts them with a SyncTask. The save button and the picture picker are wired
 * only while Flag is 0.
 */
package com.garlatro.ztdr.platform.partytheme;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.adapter.DropSpinnerListAdapter;
import com.garlatro.ztdr.platform.adapter.GalleryImageAdapter;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.ui.widget.DateTimePickerActivityDialog;
import com.garlatro.ztdr.platform.ui.widget.DropAutoEditText;
import com.garlatro.ztdr.platform.ui.widget.HorizontalListView;
import com.garlatro.ztdr.platform.ui.widget.ScrollListView;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;
import com.zhy.imageloader.MainPictureSelectActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 党建主题-新增、修改
 */
public class PartyThemeAddActivity extends BaseActivity implements
        View.OnClickListener{

    /**
     * Title text; saveForm sends it as "Title" and refuses to save while it is empty.
     */
    private EditText Name;
    private EditText ThemeDate;
    private EditText Content;
    private HorizontalListView AnnexViewList;
    /**
     * Selected type code, sent as "TypeID". It is filled from the record's TypeID in initSource or
     * by requestLTypeCode.
     */
    private int ThemeType;
    private DropAutoEditText ThemeTypeEditText;

    /**
     * Record being shown, or null for an empty form. requestListSource reads its "ID", so it must
     * be set first.
     */
    JSONObject jsonObject = null;

    //0-新增；1-修改
    private int Flag = 0;

    // 申请附件列表
    private JSONArray annexJsonArray = new JSONArray();
    //拍照/本地图片选择的popwindow
    private View mPopView;
    /**
     * Kept as a field so the take-picture and local-picture branches of onClick can dismiss the
     * menu after a choice.
     */
    private PopupWindow mPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_theme_add_layout);

        mContext = this;

        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                try {
                    if (bundle.containsKey("Info")) {

                        // A malformed value throws JSONException, which is caught below, so
                        // jsonObject stays null and the form opens empty.
                        jsonObject = new JSONObject(bundle.getString("Info", ""));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // initView must run before initSource, because initSource writes into the views that
        // initView looks up.
        initView();
        if (jsonObject != null){

            initSource(jsonObject);
        }
    }
    private void initView(){

        findViewById(R.id.ivTitleBtnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PartyThemeAddActivity.this.finish();
            }
        });
        ivTitleName = (TextView)findViewById(R.id.ivTitleName);
        ivTitleBtnText = (TextView)findViewById(R.id.ivTitleBtnRigh);

        ivTitleName.setText(getString(R.string.home_btn_ztgl));
        ivTitleBtnText.setVisibility(View.GONE);
        // The save action is set up only for Flag 0; otherwise the second title button keeps its
        // layout state and has no listener.
        if (Flag == 0){

            ivTitleBtnText2 = (TextView)findViewById(R.id.ivTitleBtnRigh_Two);
            // Clearing the background resource lets the button show as plain text ("save") instead
            // of an icon.
            ivTitleBtnText2.setBackgroundResource(0);
            ivTitleBtnText2.setVisibility(View.VISIBLE);
            ivTitleBtnText2.setText(R.string.save);
            ivTitleBtnText2.setTextSize(16);
            ivTitleBtnText2.setOnClickListener(this);
        }
        Name = (EditText) findViewById(R.id.Title);
        ThemeDate = (EditText) findViewById(R.id.ThemeDate);
        ThemeDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The picker opens on touch-down. Returning false leaves the touch to the EditText
                // as well.
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    DateTimePickerActivityDialog dateTimePicKDialog = new DateTimePickerActivityDialog(mContext);
                    dateTimePicKDialog.dateTimePicKDialog(ThemeDate,1,1);
                }
                return false;
            }
        });
        Content = (EditText) findViewById(R.id.Content);

        ThemeTypeEditText = (DropAutoEditText) findViewById(R.id.ThemeType);
        DropSpinnerListAdapter adapterStationType = new DropSpinnerListAdapter(this, UIUtils.PartyTypeArray);
        ThemeTypeEditText.setAdapter(this, adapterStationType,3);
        // With Flag 0 the add-picture row opens the camera/gallery menu; in any other mode the row
        // is hidden.
        if (Flag == 0){
            findViewById(R.id.take_pic_btn_layout).setOnClickListener(this);
        }else {

            findViewById(R.id.take_pic_btn_layout).setVisibility(View.GONE);
        }
        adapter = new GalleryImageAdapter(this, this);
        videoGallery = (ScrollListView)findViewById(R.id.AnnexList);
        videoGallery.setAdapter(adapter);
        videoGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Position i indexes both imageData and imageFilePath, so these lists must stay
                // the same length and in the same order.
                adapter.initPop(view,adapter.imageData.get(i),adapter.imageFilePath.get(i));
            }
        });
        // Long-press asks the adapter to delete the item; the press is consumed, so the item click
        // (preview) does not also fire on release.
        videoGallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                adapter.delDialog(position);
                return true; // 长按已处理：松开时不再当作点击
            }
        });
    }
    /**
     * Asks for the files stored under module "theme" for this record's ID. It runs only from
     * initSource, after jsonObject is set.
     */
    private void requestListSource(){
        HashMap<String, Object> formParams = new HashMap<String, Object>();
        formParams.put("mid","theme");
        formParams.put("pid",jsonObject.optInt("ID"));
        SyncTask task = new SyncTask(this, 0,
                formParams, "api/File/GetFileList", 34);
        task.execute();
    }
    /**
     * Server attachments are added to the same adapter lists that local pictures use. Each entry
     * adds one item to each of the four lists, so one index still names one attachment. A null
     * array changes nothing.
     */
    public void initAnnexFiles(JSONArray json) {
        if (json != null){

            annexJsonArray = json;
            if (annexJsonArray != null && annexJsonArray.length() > 0){

                for (int i = 0; i < annexJsonArray.length(); i ++){

                    JSONObject jsonObject = annexJsonArray.optJSONObject(i);
                    String fileUrl = jsonObject.optString("Url");
                    // Remote files have no bitmap yet, so a null is added to keep imageData the
                    // same length as the other lists.
                    adapter.imageData.add(null);
                    adapter.imageFilePath.add(fileUrl);
                    adapter.imageFileAnnexName.add(jsonObject.optString("Name"));
                    adapter.imageFileSize.add("0");
                    adapter.IsView = true;
                    adapter.notifyDataSetChanged();
                    // This runs inside the loop: with three attachments the adapter is notified
                    // and videoGallery resized three times.
                    UIUtils.setListViewHeightBasedOnChildren(videoGallery);
                    videoGallery.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    public void initSource(JSONObject jsonObject){
        this.jsonObject = jsonObject;
        // ID is sent back by saveForm(), so a save from here targets this record.
        ID = jsonObject.optInt("ID");
        Name.setText(jsonObject.optString("Title"));
        // Only the first seven characters of the yyyy-MM-dd string are kept, so the field shows
        // year and month (yyyy-MM).
        ThemeDate.setText(UIUtils.getDateTimeByFormat(jsonObject.optString("ThemeDate"),"yyyy-MM-dd").substring(0,7));
        ThemeTypeEditText.setText(jsonObject.optString("TypeName"));
        // Taking the type code from the record means a save without a new pick still sends the
        // original TypeID.
        ThemeType = jsonObject.optInt("TypeID");
        ThemeTypeEditText.setText(jsonObject.optString("TypeName"));
        // Content arrives as HTML and is shown rendered. saveForm() sends getText().toString(), which
        // is plain text without the markup.
        Content.setText(Html.fromHtml(jsonObject.optString("Content")));
        requestListSource();
    }
    /**
     * Stores the code that the type control hands back. The value is sent as "TypeID" on save.
     */
    public void requestLTypeCode(int Code){

        ThemeType = Code;
    }
    @Override
    public void onClick(View v) {
        // One listener serves the save button, the add-picture row and both buttons of the picture
        // menu.
        switch (v.getId()) {

            case R.id.take_pic_btn_layout:
                showFileReportBottomPop();
                break;
            case R.id.take_pic_btn:
                takePicture(adapter);
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                break;

            case R.id.local_pic_btn:
                // 从本地选择照片
                Intent intent = new Intent(this,
                        MainPictureSelectActivity.class);
                Bundle mBundle = new Bundle();
                // The picker is asked for multiple selection and started for a result with request
                // code 5. The menu is then closed.
                mBundle.putBoolean("IsMutilSelect", true);
                intent.putExtras(mBundle);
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
     * Checks title, then date, then content. Only the first empty field gets a toast and nothing
     * is sent. A value of only spaces counts as filled.
     */
    private void saveForm(){

        if (Name.getText().toString().length() == 0){

            UIUtils.toast(PartyThemeAddActivity.this, R.string.error_theme_title);
        }else if (ThemeDate.getText().toString().length() == 0){

            UIUtils.toast(PartyThemeAddActivity.this, R.string.error_theme_date);
        }else if (Content.getText().toString().length() == 0){

            UIUtils.toast(PartyThemeAddActivity.this, R.string.error_theme_content);
        }else {

            HashMap<String, Object> hmParams = new HashMap<>();
            hmParams.put("ID",ID);
            hmParams.put("Title",Name.getText().toString());
            hmParams.put("ThemeDate",ThemeDate.getText().toString());
            hmParams.put("Content",Content.getText().toString());
            hmParams.put("TypeID",ThemeType);
            hmParams.put("TypeName",ThemeTypeEditText.getText().toString());
            // AddDate is always the device's current time at save, also when an existing record is
            // sent.
            hmParams.put("AddDate",UIUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
            SyncTask task = new SyncTask(this, 1,
                    hmParams, "api/Theme/AddOrUpdate", 24);
            task.execute();
        }
    }
    
    @Override
    public void checkAndUploadFile(String sid, String mid) {

        // UPLOAD_URL is static, so this endpoint stays set after the call. It is assigned before
        // delegating so the base upload sees it.
        UIUtils.UPLOAD_URL = UIUtils.BASE_URL + "api/File/UploadFile";
        super.checkAndUploadFile(sid, mid);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 弹出拍照/本地图片选择菜单
     */
    private void showFileReportBottomPop() {
        mPopView = LayoutInflater.from(PartyThemeAddActivity.this).inflate(R.layout.popup_xxxx_bottom_window, null);
        // API 24 and later: the window is built non-focusable and placed by hand at y = screen
        // height − popup height. For example, a 1920 px screen and a 400 px popup give y = 1520.
        // Older APIs use Gravity.BOTTOM instead.
        if (Build.VERSION.SDK_INT >= 24) {
            mPopupWindow = new PopupWindow(mPopView, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, false);
            // On API 24 and later, the content is measured first so its height is known for the y
            // offset from the top of the screen.
            mPopupWindow.getContentView().measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000022")));
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Both values are stored in BaseActivity fields; only the height is used below.
            mWidthPixels = dm.widthPixels;
            mHeightPixels = dm.heightPixels;
            int popHeight = mPopupWindow.getContentView().getMeasuredHeight();
            mPopupWindow.showAtLocation((View) findViewById(R.id.main_body), Gravity.NO_GRAVITY, 0, mHeightPixels - popHeight);
        } else {
            mPopupWindow = new PopupWindow(mPopView, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000022")));
            mPopupWindow.showAtLocation((View) findViewById(R.id.main_body), Gravity.BOTTOM, 0, 0);
        }
        // This main_body belongs to the popup's own layout, not to the activity's main_body used
        // as the anchor above.
        View v = mPopView.findViewById(R.id.main_body);
        // Sets the menu background's alpha to 200 on the 0–255 scale.
        v.getBackground().setAlpha(200);
        v.findViewById(R.id.take_pic_btn).setOnClickListener(this);
        v.findViewById(R.id.local_pic_btn).setOnClickListener(this);

        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.app_pop);
        // Focusability is set after the window is shown, and update() applies it to the visible
        // window. On the API 24+ path this makes the window focusable even though it was created
        // without focus.
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();
    }
}
