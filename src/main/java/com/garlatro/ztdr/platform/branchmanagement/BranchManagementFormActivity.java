/*
 * Edits one party branch record and saves it to the server. With an InfoJson extra, the fields are
 * filled from that JSON and the department picker is hidden; without it, the department comes from
 * a tree popup built over UIUtils.mDatas. A head image is picked through a bottom popup by camera
 * or gallery, and the upload answer reaching setResult is kept in the shared static
 * UIUtils.PhontoUrl, which saveForm sends as HeadImg. saveForm gathers the fields into a map and
 * posts it through SyncTask to api/PartyDepart/AddOrUpdate.
 */
package com.garlatro.ztdr.platform.branchmanagement;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.adapter.DropSpinnerListAdapter;
import com.garlatro.ztdr.platform.bean.FileBean;
import com.garlatro.ztdr.platform.lazyload.ImageMiddleLoader;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.ui.widget.DropAutoEditText;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;
import com.zhy.imageloader.MainPictureSelectActivity;
import com.zhy.tree.bean.Node;
import com.zhy.tree.bean.TreeListViewAdapter;
import com.zhy.tree_view.SimpleTreeAdapter;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BranchManagementFormActivity extends BaseActivity implements View.OnClickListener{
    private int DepartTypeID;
    private EditText DeptName;
    /**
     * Department id sent on save; it comes from DepartID in InfoJson or from a department picked
     * in the tree popup.
     */
    private int DeptId;
    private EditText Name;
    /**
     * Type code sent on save; it comes from PartyType in InfoJson or from requestLTypeCode.
     */
    private int PartyType;
    private DropAutoEditText Type;
    private EditText Content;
    /**
     * Read by initDateSource to enable Name and DeptName; this private flag is never assigned in
     * this class, so it stays false and both fields are locked when InfoJson is given.
     */
    private boolean edit;
    /**
     * Parsed InfoJson; it stays null when the activity starts without it, and saveForm then sends
     * ID as the string "0".
     */
    private JSONObject fromJsonObject;
    private EditText zbxxy;
    private EditText lxfs;
    private BaseActivity mContext;
    private String InfoJson = "";
    private View mPopView;
    /**
     * Bottom popup offering camera or gallery for the head image.
     */
    private PopupWindow mPopupWindow;
    private int flag;
    private ListView mTree;
    /**
     * Tree adapter for picking the department; it and popupWindow are rebuilt on every
     * showPopWindow call.
     */
    SimpleTreeAdapter<FileBean> mAdapter;
    View contentView;
    PopupWindow popupWindow;
    View.OnClickListener addClickListener= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			saveForm();
		}
	};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_management_form_layout);
        initView();
        // initView must run first, since initDateSource writes into the views it looks up.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("InfoJson")) {
                try {
                    InfoJson = bundle.getString("InfoJson");
                    // A malformed InfoJson is only logged: the fields stay empty and
                    // fromJsonObject stays null.
                    fromJsonObject = new JSONObject(InfoJson);
                    initDateSource();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (bundle.containsKey("flag")) {
                flag = bundle.getInt("flag");
            }
        }
    }
    private void initView() {
        findViewById(R.id.ivTitleBtnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ivTitleName = (TextView) findViewById(R.id.ivTitleName);
        ivTitleBtnText = (TextView) findViewById(R.id.ivTitleBtnRigh);
        ivTitleName.setText(getString(R.string.zbgl));
        zbxxy = (EditText) findViewById(R.id.zbxxy);
        lxfs = (EditText) findViewById(R.id.lxfs);
        ivTitleBtnText2 = (TextView) findViewById(R.id.ivTitleBtnRigh_Two);

        ivTitleBtnText2.setBackgroundResource(0);
		// The save button is hidden for the DepartAdmin role and shown for others, unless the
		// isSavs check below hides it again.
		if (UIUtils.getRoleCode().equals("DepartAdmin")) {
			ivTitleBtnText2.setVisibility(View.GONE);
		} else {
			ivTitleBtnText2.setVisibility(View.VISIBLE);
		}
		ivTitleBtnText2.setText(R.string.save);
		// isSavs is reset to 0, so the hiding applies to one opening only.
		if (UIUtils.isSavs == 10) {
			ivTitleBtnText2.setVisibility(View.GONE);
			UIUtils.isSavs = 0;
		}
        ivTitleBtnText2.setTextSize(16);
        ivTitleBtnText2.setOnClickListener(addClickListener);
        DeptName = (EditText) findViewById(R.id.DeptName);
        // The tree popup opens on ACTION_DOWN only, so one gesture opens it once; returning false
        // lets the EditText still handle the touch.
        DeptName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showPopWindow();
                }
                return false;
            }
        });
        findViewById(R.id.DeptSelect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopWindow();
            }
        });
        Name = (EditText) findViewById(R.id.Name);
        Type = (DropAutoEditText) findViewById(R.id.Type);
        DropSpinnerListAdapter partyTypeAdapter = new DropSpinnerListAdapter(this, UIUtils.PartyTypeArray);
        Type.setAdapter(this, partyTypeAdapter, 5);
        Content = (EditText) findViewById(R.id.Content);
        layout1 = (LinearLayout) findViewById(R.id.layout1);
        // Dims the photo area's background to alpha 50 of 255.
        layout1.getBackground().setAlpha(50);
        layout1.setOnClickListener(this);
        imageView = (ImageView) findViewById(R.id.ImageView1);
        findViewById(R.id.task_photo1).setOnClickListener(this);
        findViewById(R.id.layout1).setOnClickListener(this);
    }
    /**
     * Copies the branch fields from fromJsonObject into the form. Missing keys give empty text or
     * 0 through optString and optInt.
     */
    private void initDateSource() {
        Name.setText(fromJsonObject == null ? " " : fromJsonObject.optString("Name"));
        Name.setEnabled(edit);
        Name.setFocusable(edit);
        DeptName.setText(fromJsonObject == null ? " " : fromJsonObject.optString("DepartName"));
        DeptName.setEnabled(edit);
        DeptName.setFocusable(edit);
        // Hides the picker button; with DeptName disabled as well, the loaded department can't be
        // changed here.
        findViewById(R.id.DeptSelect).setVisibility(View.GONE);
        DeptId = fromJsonObject.optInt("DepartID");
        PartyType = fromJsonObject.optInt("PartyType");
        Type.setText(fromJsonObject == null ? " " : fromJsonObject.optString("TypeName"));
        DepartTypeID = fromJsonObject.optInt("DepartTypeID");
        Content.setText(fromJsonObject == null ? " " : fromJsonObject.optString("Description"));
        zbxxy.setText(fromJsonObject == null ? " " : fromJsonObject.optString("PartyInfomationer"));
        lxfs.setText(fromJsonObject == null ? " " : fromJsonObject.optString("Contact"));
        if (fromJsonObject != null) {
            // With no HeadImg, a text placeholder replaces the image. Otherwise the stored path is
            // loaded and kept in UIUtils.PhontoUrl so a save without a new upload resends it.
            if (fromJsonObject.optString("HeadImg").length() == 0) {
                image_text = (TextView) findViewById(R.id.image_text);
                image_text.setText("暂无图片");
                findViewById(R.id.image_image).setVisibility(View.GONE);
            } else {
                ImageMiddleLoader imageLoader = new ImageMiddleLoader(this, 2);
                imageLoader.DisplayImage(UIUtils.BASE_URL1 + fromJsonObject.optString("HeadImg"), this, imageView);
                UIUtils.PhontoUrl = fromJsonObject.optString("HeadImg");
            }
        }
    }
	@Override
	public void onClick(View v) {
		int view_id = v.getId();
		switch (view_id)
		{
			// Both the photo area and its camera icon open the image chooser in single-select
			// mode, after pointing the shared UIUtils.UPLOAD_URL at the head-image upload
			// endpoint.
			case R.id.task_photo1:
			case R.id.layout1:
				IsMutilSelect = false;
				UIUtils.UPLOAD_URL=UIUtils.BASE_URL+"api/PartyDepart/UploadHeadImg";
				showFileReportBottomPop();
		        break;
		    case R.id.take_pic_btn: // 拍照
				// The inherited takePicture starts the camera, then the chooser popup is closed.
				takePicture(adapter);
		        /* 如果Pop窗在显示状态,则收起*/
		        if (null != mPopupWindow && mPopupWindow.isShowing()) {
		            mPopupWindow.dismiss();
		        }
		        break;
				case R.id.local_pic_btn: // 从本地
	                    // Sets the upload target again, then opens the gallery picker with request
	                    // code 5, passing the single-select flag set when the chooser opened.
	                    UIUtils.UPLOAD_URL=UIUtils.BASE_URL+"api/PartyDepart/UploadHeadImg";
	                    Intent intent = new Intent(this, MainPictureSelectActivity.class);
		                Bundle bundle = new Bundle();
		                bundle.putBoolean("IsMutilSelect", IsMutilSelect);
		                intent.putExtras(bundle);
		                startActivityForResult(intent, 5);
		                /* 如果Pop窗在显示状态,则收起*/
                        if (null != mPopupWindow && mPopupWindow.isShowing()) {
		                    mPopupWindow.dismiss();
                        }
                        break;
                default:
                        break;
   }
	
	}
	private void saveForm() {
        // Sends DepartID, Name, PartyInfomationer, Contact, PartyType, Description, ID and
        // HeadImg. With no InfoJson, ID is the string "0"; a loaded record sends its integer ID.
        HashMap<String, Object> formParams = new HashMap<String, Object>();
        formParams.put("DepartID", DeptId);
        formParams.put("Name", Name.getText().toString());
        formParams.put("PartyInfomationer", zbxxy.getText().toString());
        formParams.put("Contact", lxfs.getText().toString());
        formParams.put("PartyType", PartyType);
        formParams.put("Description", Content.getText().toString());
        formParams.put("ID", fromJsonObject == null ? "0" : fromJsonObject.optInt("ID"));
        // The loaded image path, or the one a new upload answered.
        formParams.put("HeadImg", UIUtils.PhontoUrl);
        new SyncTask(BranchManagementFormActivity.this, 1, formParams, "api/PartyDepart/AddOrUpdate", 101).execute();
    }
    /**
     * Stores the chosen type code; saveForm sends it as PartyType.
     */
    public void requestLTypeCode(int type) {
        this.PartyType = type;
    }
    /**
     * Builds a fresh tree adapter over UIUtils.mDatas each time and shows it below DeptName, as
     * wide as the screen minus 20 pixels. If the adapter constructor throws, the exception is only
     * logged and the popup still opens, with no adapter on the list.
     */
    private void showPopWindow() {
        try
        {
            contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_orgdept_layout, null);
            mTree = (ListView) contentView.findViewById(R.id.orgdept_listview);
            mAdapter = new SimpleTreeAdapter<FileBean>(mTree, this, UIUtils.mDatas, 1);
            mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                    // A tap picks only leaf departments. It stores the id in UIUtils.bumenid and
                    // DeptId, shows the name, closes the popup and sets window alpha back to 1.
                    if (node.isLeaf()) {
                        UIUtils.bumenid = node.getId();
                        popupWindow.dismiss();
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                        DeptName.setText(node.getName());
                        DeptId = node.getId();
                    }
                }
            });
                // A long press picks any node, leaf or not, with the same steps as a leaf tap, and
                // returns true to mark the press handled.
                mAdapter.setOnTreeNodeLongClickListener(new TreeListViewAdapter.OnTreeNodeLongClickListener() {
                    @Override
                    public boolean onLongClick(Node node, int position) {
                        UIUtils.bumenid = node.getId();
                        popupWindow.dismiss();
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                        DeptName.setText(node.getName());
                        DeptId = node.getId();
                        return true;
                    }
                });
            
                mTree.setAdapter(mAdapter);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        
        popupWindow = new PopupWindow(contentView, UIUtils.SCREEN_WIDTH - 20, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so outside touches can dismiss the popup on older Android
        // versions; the null bitmap draws nothing.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.showAsDropDown(findViewById(R.id.DeptName));
    }
    /**
	     * 显示选择PopWindow框
	     */
	    private void showFileReportBottomPop() {
	        // From Android N on, the popup is created unfocusable and measured with unspecified
	        // specs to learn its height. It is then placed at y = screen height minus that height;
	        // for example, 1920 minus 400 gives y 1520, flush with the bottom.
	        mPopView = LayoutInflater.from(this).inflate(R.layout.popup_xxxx_bottom_window, null);
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	            mPopupWindow = new PopupWindow(mPopView, LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
	            mPopupWindow.getContentView().measure(0, 0);
	            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000022")));
	            DisplayMetrics dm = new DisplayMetrics();
	            //获取手机分辨率
	            getWindowManager().getDefaultDisplay().getMetrics(dm);
	            mWidthPixels = dm.widthPixels;
	            mHeightPixels = dm.heightPixels;
	            int popHeight = mPopupWindow.getContentView().getMeasuredHeight();
	            mPopupWindow.showAtLocation((View) findViewById(R.id.main_body), Gravity.NO_GRAVITY, 0, mHeightPixels - popHeight);
	        } else {
	            // Before N, the popup is created focusable and Gravity.BOTTOM places it directly.
	            mPopupWindow = new PopupWindow(mPopView, LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
	            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000022")));
	            mPopupWindow.showAtLocation((View) findViewById(R.id.main_body), Gravity.BOTTOM, 0, 0);
	        }
	        // This main_body is the popup's own root, found in mPopView, not the activity's view
	        // of the same id used as the anchor above.
	        View v = mPopView.findViewById(R.id.main_body);
	        //在其中的找到你要的View,并设置监听
	        v.getBackground().setAlpha(200);
	        v.findViewById(R.id.take_pic_btn).setOnClickListener(this);
		v.findViewById(R.id.local_pic_btn).setOnClickListener(this);
	        // Both branches end focusable and dismissable by an outside touch; update applies
	        // these settings to the popup already shown.
	        mPopupWindow.setOutsideTouchable(true);
	        mPopupWindow.setAnimationStyle(R.style.app_pop);
	        mPopupWindow.setFocusable(true);
	        mPopupWindow.update();
	    }
	@Override
	public void checkAndUploadFile(String SRID, String MID) {
		super.checkAndUploadFile(SRID, MID);
	}
	/**
	 * The uploaded head image (the answer's Data.path) is what the save sends.
	 */
	@Override
	public void setResult(String upload_Result) {
		super.setResult(upload_Result);
		// The parent's handling runs first. An answer that is not JSON or lacks Data is ignored,
		// keeping the previous PhontoUrl.
		JSONObject data = null;
		try {
			data = new JSONObject(upload_Result).optJSONObject("Data");
		} catch (Exception e) {
		}
		if (data != null) {
			UIUtils.PhontoUrl = data.optString("path");
		}
	}
}
