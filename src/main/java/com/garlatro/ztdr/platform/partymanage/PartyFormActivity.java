/*
 * A form screen for creating or editing a party member record. onCreate calls initView, which
 * wires the fields and fills the department and branch defaults from the signed-in user; when the
 * launching intent carries an "ID" extra, getPartyInfo requests that record and initPartyInfo
 * fills the fields from a JSON object. The department comes from a tree popup, the branch from
 * BranchManagementListActivity returning on request code 10000, and the photo from a bottom popup.
 * UIUtils.PhontoUrl holds the current photo path across these screens, and saveForm posts every
 * field, that path included, to api/Member/AddOrUpdate.
 */
package com.garlatro.ztdr.platform.partymanage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.bean.FileBean;
import com.garlatro.ztdr.platform.branchmanagement.BranchManagementListActivity;
import com.garlatro.ztdr.platform.lazyload.ImageFullLoader;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.tablet.DytyPersonSelectActivity;
import com.garlatro.ztdr.platform.ui.widget.DateTimePickerActivityDialog;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;
import com.zhy.imageloader.MainPictureSelectActivity;
import com.zhy.tree.bean.Node;
import com.zhy.tree.bean.TreeListViewAdapter;
import com.zhy.tree_view.SimpleTreeAdapter;

import java.util.HashMap;

import org.json.JSONObject;

public class PartyFormActivity extends BaseActivity implements View.OnClickListener {


    private EditText MemberName;
    private EditText JoinDate;
    private EditText Depart;
    private EditText Position;
    private EditText Domicile;
    private EditText Phone;
    private EditText CardID;
    private EditText MemberDept;
    private RadioGroup person_sex;
    private RadioGroup person_Committee;
    /**
     * 0 when the "man" button is checked and 1 for any other button, kept in step by the listener
     * on person_sex.
     */
    private int Gender=0;
    /**
     * 0 when the "no" button is checked and 1 otherwise; saveForm sends it as "Committee".
     */
    private int Committee=0;
    /**
     * Id of the chosen branch, sent as "PartyID"; it is reset to 0 whenever a new department is
     * picked, so a branch from another department is never kept.
     */
    private int  PartyDepartID=0;
    /**
     * Department code sent as "DepartCode" and passed to the branch list so that list matches the
     * selected department.
     */
    private String DeptId;
    View contentView;
    PopupWindow popupWindow;
    /**
     * 树
     */
    private ListView mTree;
    SimpleTreeAdapter<FileBean> mAdapter;
    /**
     * Stays 0 for a new member; it is set from the extras or from the loaded record, so
     * AddOrUpdate gets the existing id when editing.
     */
    private int ID;
    /**
     * Holds the photo path while the branch picker is open, because that page clears the shared
     * UIUtils.PhontoUrl and saveForm reads the shared value.
     */
    private String PhotoUrl;// 支部选择页面（BaseActivity）创建时会清空UIUtils.PhontoUrl

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        partyFormActivity = this;
        setContentView(R.layout.activity_partform_layout);
        initView();
        // Without an "ID" extra nothing is loaded and the form starts empty apart from the user's
        // own defaults.
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.containsKey("ID")) {
               ID = bundle.getInt("ID", 0);
                getPartyInfo();
            }
        }
    }

    private void initView() {
        this.findViewById(R.id.ivTitleBtnLeft).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PartyFormActivity.this.finish();
                    }

                });
        //绑定界面控件
        ivTitleName = (TextView) this.findViewById(R.id.ivTitleName);
        ivTitleBtnText = (TextView) this.findViewById(R.id.ivTitleBtnRigh);
        ivTitleName.setText(getString(R.string.home_btn_dyxx));

        ivTitleBtnText2 = (TextView) this.findViewById(R.id.ivTitleBtnRigh_Two);
        ivTitleBtnText2.setBackgroundResource(0);
        ivTitleBtnText2.setVisibility(View.VISIBLE);
        ivTitleBtnText2.setText(R.string.save);
        ivTitleBtnText2.setTextSize(16);
        ivTitleBtnText2.setOnClickListener(this);

        imageView = (ImageView) findViewById(R.id.upload_user_photo);
        findViewById(R.id.upload_photo).setOnClickListener(this);
        findViewById(R.id.DepartSelect).setOnClickListener(this);
        Depart = (EditText)findViewById(R.id.Depart);
        Depart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The popup opens only on ACTION_DOWN and only for the "DepartAdmin" or "xtgly"
                // roles; returning false lets the EditText still handle the touch.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    if ((UIUtils.getRoleCode().equals("DepartAdmin")||UIUtils.getRoleCode().equals("xtgly"))) {
                        showPopWindow();
                    }
                }
                return false;
            }
        });
        // The signed-in user's department is the default, applied only when its code is non-empty;
        // otherwise DeptId stays null until a pick is made.
        if(UIUtils.getUserDeptCode()!=null&&UIUtils.getUserDeptCode().length()>0) {
            DeptId=UIUtils.getUserDeptCode();
            Depart.setText(UIUtils.getUserDeptName());
        }


        MemberDept = (EditText)findViewById(R.id.MemberDept);
        MemberDept.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    if ((UIUtils.getRoleCode().equals("DepartAdmin")||UIUtils.getRoleCode().equals("xtgly"))) {
                        goToBranchManagementListActivity();
                    }
                }
                return false;
            }
        });
        // This guard checks the department code, not the party branch, so the branch default is
        // applied under the same condition as the department default.
        if(UIUtils.getUserDeptCode()!=null&&UIUtils.getUserDeptCode().length()>0) {
            PartyDepartID =UIUtils.getUserPartyDeptID();
            MemberDept.setText(UIUtils.getUserPartyDeptName());
        }
        // Unlike the MemberDept touch handler, this button opens the branch list without any role
        // check.
        findViewById(R.id.MutilBranchSelect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                     goToBranchManagementListActivity();
            }
        });
        MemberName = (EditText)findViewById(R.id.MemberName);
        JoinDate = (EditText)findViewById(R.id.JoinDate);
        Position = (EditText)findViewById(R.id.Position);
        Domicile = (EditText) findViewById(R.id.Domicile);
        Phone = (EditText)findViewById(R.id.Phone);
        CardID = (EditText)findViewById(R.id.CardID);

        person_sex=(RadioGroup) findViewById(R.id.person_sex);
        person_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.man)
                {
                    Gender=0;
                }
                else
                {
                    Gender=1;
                }
            }
        });
        person_Committee=(RadioGroup) findViewById(R.id.person_Committee);
        person_Committee.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.no)
                {
                    Committee=0;
                }
                else
                {
                    Committee=1;
                }
            }
        });

        JoinDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A new picker dialog is built on each press and writes the chosen date straight
                // into JoinDate.
                if (event.getAction()==MotionEvent.ACTION_DOWN) {
                    DateTimePickerActivityDialog dateTimePicKDialog = new DateTimePickerActivityDialog(mContext);
                    dateTimePicKDialog.dateTimePicKDialog(JoinDate,1);
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Both the branch list and the person picker use request code 10000, so either result
        // comes through here. The photo path is restored before the try block, so it is restored
        // even when the intent is null and reading the extras throws; in that case the caught
        // exception leaves PartyDepartID and MemberDept unchanged.
        if (requestCode == 10000) {
            UIUtils.PhontoUrl = PhotoUrl;
            try {
                PartyDepartID = intent.getIntExtra("ID", 0);
                select_names = intent.getStringExtra("Name");
                MemberDept.setText(select_names);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    //支部选择页面
    private void goToBranchManagementListActivity() {
        // The path is saved before leaving, because the branch page clears UIUtils.PhontoUrl and
        // onActivityResult puts it back.
        PhotoUrl = UIUtils.PhontoUrl;
        Intent intent = new Intent();
        intent.setClass(mContext, BranchManagementListActivity.class);
        Bundle bundle = new Bundle();
        // Flag 1 and the current department code go to the list; the result comes back on request
        // code 10000.
        bundle.putInt("Flag", 1);
        bundle.putString("DeptCode",DeptId);
        intent.putExtras(bundle);
        startActivityForResult(intent, 10000);
    }

    private void showPopWindow() {
        try {
            contentView = LayoutInflater.from(this).inflate(
                    R.layout.popwindow_orgdept_layout, null);
            mTree = (ListView) contentView.findViewById(R.id.orgdept_listview);
            // The tree is rebuilt from the shared UIUtils.mDatas list each time the popup opens,
            // so changes to that list show on the next open.
            mAdapter = new SimpleTreeAdapter<FileBean>(mTree, this, UIUtils.mDatas, 1);
            mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                    // A tap selects only leaf departments, while a long press below selects any
                    // node. Both reset PartyDepartID to 0 and clear MemberDept, because a branch
                    // chosen earlier belongs to the previous department.
                    if (node.isLeaf()) {
                        UIUtils.bumenid = node.getId();
                        popupWindow.dismiss();
                        // Window alpha is reset to 1 so the screen is never left dimmed after the
                        // popup closes; the same reset appears in the long-press handler.
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                        // 把选择的部门id保存
                        Depart.setText(node.getName());
                        DeptId = node.getCode();
                        PartyDepartID=0;
                        MemberDept.setText("");
                    }
                }
            });
            mAdapter.setOnTreeNodeLongClickListener(new TreeListViewAdapter.OnTreeNodeLongClickListener() {
                @Override
                public boolean onLongClick(Node node, int position) {
                    UIUtils.bumenid = node.getId();
                    popupWindow.dismiss();
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    // 把选择的部门id保存
                    Depart.setText(node.getName());
                    DeptId = node.getCode();
                    PartyDepartID=0;
                    MemberDept.setText("");
                    return true;
                }
            });
            mTree.setAdapter(mAdapter);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // 创建一个PopuWidow对象
        popupWindow = new PopupWindow(contentView, UIUtils.SCREEN_WIDTH/2+UIUtils.SCREEN_WIDTH/4, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // 设置PopupWindow的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        // 设置PopupWindow显示在Right_Layout的下面
        popupWindow.showAsDropDown(findViewById(R.id.Right_Layout));
    }
    @Override
    public void onClick(View v) {
        int view_id = v.getId();
        switch (view_id) {

            case R.id.DepartSelect:
            case R.id.DeptName:
                showPopWindow();
                break;
            case R.id.layout1:
            case R.id.upload_photo:
                //上传图像
                IsMutilSelect = false;
                UIUtils.UPLOAD_URL = "http://" + UIUtils.BASE_IP + ":" + UIUtils.BASE_PORT + "/api/Member/UploadHeadImg";
                showFileReportBottomPop();
                break;
            case R.id.select_notice_recieves:
                //选择人员
                Intent intent = new Intent();
                intent.setClass(this, DytyPersonSelectActivity.class);
                Bundle bundle = new Bundle();
                // Flag -1 tells the person picker how to behave; it shares request code 10000 with
                // the branch list, so its result takes the same path in onActivityResult.
                bundle.putInt("Flag", -1);
                intent.putExtras(bundle);
                startActivityForResult(intent, 10000);
                break;
            case R.id.take_pic_btn:
                //拍照
                takePicture(adapter);
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                break;
            case R.id.local_pic_btn:
                //本地图库
                Intent intent2 = new Intent(this, MainPictureSelectActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putBoolean("IsMutilSelect", true);
                intent2.putExtras(bundle2);
                // Request code 5 has no case in this class's onActivityResult, so its result is
                // left to the super.onActivityResult call.
                startActivityForResult(intent2, 5);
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
    private void saveForm() {
        // EditText.length() is the length of the text, so a blank name stops the save and shows
        // the error toast instead.
        if(MemberName!=null&&MemberName.length()>=1) {
            HashMap<String, Object> form = new HashMap<String, Object>();
            // ID is 0 for a new member and the record's id after loading, so one endpoint handles
            // both adding and updating.
            form.put("ID", ID);
            form.put("MemberName", MemberName.getText().toString());
            form.put("JoinDate", JoinDate.getText().toString());
            form.put("Gender",Gender);
            form.put("Committee", Committee);
            form.put("Post", Position.getText().toString());
            form.put("Domicile", Domicile.getText().toString());
            form.put("PartyID", PartyDepartID);
            form.put("DepartCode", DeptId);
            // The photo path is read from the shared UIUtils value, not from the local PhotoUrl
            // field, which only holds it while the branch picker is open.
            form.put("PhotoUrl", UIUtils.PhontoUrl);
            form.put("Phone", Phone.getText().toString());
            form.put("CardID", CardID.getText().toString());
            form.put("MemberDept", MemberDept.getText().toString());
            new SyncTask(this, 1, form, "api/Member/AddOrUpdate",9).execute();
        }
        else
        {
            UIUtils.toast(this,R.string.error_party_name);
        }
    }

    private void getPartyInfo() {
        HashMap<String, Object> form = new HashMap<String, Object>();
        // The key here is lowercase "id", while saveForm sends "ID".
        form.put("id", ID);
        new SyncTask(this, 0, form, "api/Member/Get",21).execute();
    }
    @Override
    public void checkAndUploadFile(String SRID,String MID) {
        super.checkAndUploadFile(SRID,MID);
    }


    /**
     * optInt and optString fall back to 0 and "" for missing keys, so a sparse record clears the
     * text fields and selects the "man" and "no" buttons rather than failing.
     */
    public void initPartyInfo(JSONObject jsonObject) {
        ID=jsonObject.optInt("ID");
        MemberName.setText(jsonObject.optString("MemberName"));
        JoinDate.setText(jsonObject.optString("JoinDate"));
        // The display names come from DepartName and PartyName, while the ids kept for saving come
        // from DepartCode and PartyID.
        Depart.setText(jsonObject.optString("DepartName"));
        MemberDept.setText(jsonObject.optString("PartyName"));
        Position.setText(jsonObject.optString("Post"));
        Domicile.setText(jsonObject.optString("Domicile"));
        Phone.setText(jsonObject.optString("Phone"));
        CardID.setText(jsonObject.optString("CardID"));
        UIUtils.PhontoUrl = jsonObject.optString("PhotoUrl");
        PartyDepartID=jsonObject.optInt("PartyID");
        DeptId=jsonObject.optString("DepartCode");
        // Checking a radio button fires the group's listener, which sets Gender and Committee, so
        // those fields are never assigned directly here.
        if(jsonObject.optInt("Gender")==0) {
            ((RadioButton) findViewById(R.id.man)).setChecked(true);
        }
        else
        {
            ((RadioButton) findViewById(R.id.women)).setChecked(true);
        }
        if(jsonObject.optInt("Committee")==0) {
            ((RadioButton) findViewById(R.id.no)).setChecked(true);
        }
        else
        {
            ((RadioButton) findViewById(R.id.yes)).setChecked(true);
        }
        // Backslashes in the stored path are turned into slashes before it is appended to
        // UIUtils.UPDATE_URL; for example, Upload\a.jpg becomes Upload/a.jpg.
        if (jsonObject.optString("PhotoUrl").length()>0) {
            ImageFullLoader imageTwoLoader = new ImageFullLoader(this, 2);
            imageTwoLoader.DisplayImage(UIUtils.UPDATE_URL + jsonObject.optString("PhotoUrl").replace('\\', '/'), this, imageView);
        }
    }
    private View mPopView;
    private PopupWindow mPopupWindow;
    private void showFileReportBottomPop() {
        // 加载popupWindow的布局文件
        mPopView = LayoutInflater.from(this).inflate(
                R.layout.popup_xxxx_bottom_window, null);
        // On API 24 and above, the popup is placed by measured height instead of Gravity.BOTTOM.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mPopupWindow = new PopupWindow(mPopView,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, false);
            // measure(0, 0) uses the UNSPECIFIED mode, which gives the content's natural height
            // before the popup is shown.
            mPopupWindow.getContentView().measure(0, 0);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(
                    Color.parseColor("#00000022")));
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            mWidthPixels = dm.widthPixels;
            mHeightPixels = dm.heightPixels;
            // 获取自定义布局view的高度
            int popHeight = mPopupWindow.getContentView().getMeasuredHeight();
            mPopupWindow.showAtLocation((View) findViewById(R.id.main_body),
                    Gravity.NO_GRAVITY, 0, mHeightPixels - popHeight);
        } else {
            mPopupWindow = new PopupWindow(mPopView,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(
                    Color.parseColor("#00000022")));

            mPopupWindow.showAtLocation((View) findViewById(R.id.main_body),
                    Gravity.BOTTOM, 0, 0);
        }

        View v = mPopView.findViewById(R.id.main_body);
        // An alpha of 200 out of 255 leaves the panel background slightly see-through.
        v.getBackground().setAlpha(200); // 设置加载出来的布局的背景透明度
        v.findViewById(R.id.take_pic_btn).setOnClickListener(this);
        v.findViewById(R.id.local_pic_btn).setOnClickListener(this);
        mPopupWindow.setOutsideTouchable(true); // 设置点击屏幕其他位置弹出窗口消失
        mPopupWindow.setAnimationStyle(R.style.app_pop);
        mPopupWindow.setFocusable(true);
        // update() applies the outside-touch, animation and focus settings, which are made after
        // the popup is already showing.
        mPopupWindow.update(); // 刷新状态
    }
}
