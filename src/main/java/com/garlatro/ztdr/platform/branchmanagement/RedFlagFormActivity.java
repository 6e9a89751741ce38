/*
 * Shows a red-flag party branch record and posts it back to the server. onCreate parses the
 * optional InfoJson extra into fromJsonObject before initView runs. initView uses that object both
 * to fill the fields and to pick the mode: when it is null, the save button and the
 * department-tree picker are wired up. The tree listeners in showPopWindow write the chosen node's
 * code into DeptId. saveForm then sends DeptId as DepartID, together with the field texts and the
 * values carried over from the loaded record.
 */
package com.garlatro.ztdr.platform.branchmanagement;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.bean.FileBean;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;
import com.zhy.tree.bean.Node;
import com.zhy.tree.bean.TreeListViewAdapter;
import com.zhy.tree_view.SimpleTreeAdapter;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//红旗样板党支部
public class RedFlagFormActivity extends BaseActivity implements View.OnClickListener {

    private TextView DeptName;
    private TextView Name;
    private TextView Type;
    private TextView Content;
    private TextView setName;
    private TextView setTime;
    private TextView SetDescribe;

    private LinearLayout add_annex_layout;
    private LinearLayout submitButton;

    private boolean edit;
    private int flag;

    private String InfoJson = "";
    /**
     * Parsed record from the InfoJson extra. It stays null when the extra is missing or is not
     * valid JSON, which puts the screen in new-record mode.
     */
    private JSONObject fromJsonObject;

    private Activity mContext;
    /**
     * Organisation code of the department last picked in the tree popup. It stays null until a
     * node is picked, and saveForm sends it as it is.
     */
    private String DeptId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_flag_form_layout);

        Bundle bundle = getIntent().getExtras();

        // Parsing must finish before initView, because initView branches on fromJsonObject.
        if (bundle != null && bundle.containsKey("InfoJson")) {
            try {
                InfoJson = bundle.getString("InfoJson");
                fromJsonObject = new JSONObject(InfoJson);
            } catch (JSONException e) {
                // On malformed JSON the raw string is kept in InfoJson but fromJsonObject stays
                // null, so the form opens as a blank new record.
                e.printStackTrace();
            }
        }

        initView();
    }

    //初始化View
    private void initView() {
        //返回点击事件
        findViewById(R.id.ivTitleBtnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivTitleName = (TextView) findViewById(R.id.ivTitleName);
        ivTitleBtnText = (TextView) findViewById(R.id.ivTitleBtnRigh);
        ivTitleName.setText(getString(R.string.home_btn_hqzb));

        // Only a new record gets a save button and a clickable department field; when a record was
        // passed in, neither is wired here.
        if (fromJsonObject == null) {
            ivTitleBtnText2 = (TextView) findViewById(R.id.ivTitleBtnRigh_Two);
            ivTitleBtnText2.setBackgroundResource(0);
            ivTitleBtnText2.setVisibility(View.VISIBLE);
            ivTitleBtnText2.setText(R.string.save);
            ivTitleBtnText2.setTextSize(16);
            ivTitleBtnText2.setOnClickListener(addClickListener);
            // 所属单位从部门树中选择
            findViewById(R.id.DeptName).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopWindow();
                }
            });
        }

        DeptName = (TextView) findViewById(R.id.DeptName);
        // New records show a single space. Loaded ones show the stored value, and optString gives
        // an empty string for a missing key.
        DeptName.setText(fromJsonObject == null ? " " : fromJsonObject.optString("DepartName"));

        Name = (TextView) findViewById(R.id.Name);
        Name.setText(fromJsonObject == null ? " " : fromJsonObject.optString("Name"));

        Type = (TextView) findViewById(R.id.Type);
        Type.setText(fromJsonObject == null ? " " : fromJsonObject.optString("TypeName"));

        Content = (TextView) findViewById(R.id.Content);
        Content.setText(fromJsonObject == null ? " " : fromJsonObject.optString("Description"));


        setName = (TextView) findViewById(R.id.setName);
        setName.setText(fromJsonObject == null ? " " : fromJsonObject.optString("SetUser"));

        setTime = (TextView) findViewById(R.id.setTime);
        setTime.setText(fromJsonObject == null ? " " : fromJsonObject.optString("SetTime"));

        SetDescribe = (TextView) findViewById(R.id.SetDescribe);
        SetDescribe.setText(fromJsonObject == null ? " " : fromJsonObject.optString("SetDescribe"));

    }

    /**
     * Save handler, attached to the title button only in new-record mode.
     */
    View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveForm();
        }
    };

    @Override
    public void onClick(View view) {

        // Routes clicks on the sign_add view to saveForm; any other id is ignored.
        int view_id = view.getId();
        switch (view_id) {
            case R.id.sign_add:
                saveForm();
                break;

        }
    }

    //提交数据
    private void saveForm() {
        // Outer map holding the single model parameter; the inner map below holds the record
        // fields.
        HashMap<String, Object> formParams = new HashMap<String, Object>();
        HashMap<String, Object> jsonObject = new HashMap();
        // 新建时没有传入的数据，使用空对象取默认值
        JSONObject source = fromJsonObject != null ? fromJsonObject : new JSONObject();

        jsonObject.put("DepartID", DeptId);             //所属组织结构
        jsonObject.put("IsRedFlag", 1);                 //是否红旗样板党支部
        jsonObject.put("Name", Name.getText().toString());                         //党组织名称
        jsonObject.put("PartyType", Type.getText().toString());                    // 党支部类型
        jsonObject.put("Description", Content.getText().toString());               //党组织简介
        // optInt gives 0 when ID is absent, so a new record is sent with ID 0; AddUser below
        // likewise falls back to 0.
        jsonObject.put("ID", source.optInt("ID"));
        jsonObject.put("SetUserID", UIUtils.getId());
        jsonObject.put("SetUser", UIUtils.getRealName());
        // Keeps the original creation time when the loaded record has one. For a new record, or a
        // missing or empty AddData, optString returns "" and the current time in yyyy-MM-dd
        // HH:mm:ss is used instead.
        jsonObject.put("AddData", source.optString("AddData").equals("") ? UIUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss") : source.optString("AddData"));
        jsonObject.put("AddUser", source.optInt("AddUser"));
        // SetTime is always the moment of saving, unlike AddData.
        jsonObject.put("SetTime", UIUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        jsonObject.put("SetDescribe", "");
        jsonObject.put("HeadImg", "");
        jsonObject.put("Status", 0);

        // The whole model map is serialised to one JSON string and sent as the model parameter.
        formParams.put("model", UIUtils.HashMap2JSON(jsonObject).toString());
        SyncTask task = new SyncTask(this, 1, formParams, "api/PartyDepart/AddOrUpdate", 104);
        // Nothing after execute in this method looks at the response.
        task.execute();
    }

    View contentView;
    SimpleTreeAdapter<FileBean> mAdapter;
    private ListView mTree;
    PopupWindow popupWindow;    //选择所在部门的popup界面

    //所在部门点击事件
    private void showPopWindow() {
        try {
            contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_orgdept_layout, null);
            mTree = (ListView) contentView.findViewById(R.id.orgdept_listview);
            // A fresh adapter over the shared UIUtils.mDatas list is built each time the popup
            // opens.
            mAdapter = new SimpleTreeAdapter<FileBean>(mTree, this, UIUtils.mDatas, 10);
            mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                    // Plain taps select only leaf nodes; taps on other nodes change nothing here.
                    if (node.isLeaf()) {
                        // UIUtils.bumenid is static state shared beyond this screen. It receives
                        // the node id, while DeptId below receives the node code.
                        UIUtils.bumenid = node.getId();
                        // popupWindow is read at click time, after showPopWindow has assigned it
                        // further down; this works because the listeners only fire once the popup
                        // is showing.
                        popupWindow.dismiss();
                        // Resets the activity window to full opacity.
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);

                        DeptName.setText(node.getName());
                        DeptId = node.getCode();
                    }
                }
            });

            mAdapter.setOnTreeNodeLongClickListener(new TreeListViewAdapter.OnTreeNodeLongClickListener() {
                @Override
                public boolean onLongClick(Node node, int position) {
                    // A long press selects any node, inner ones included, with the same effects as
                    // a leaf tap. It returns true to consume the event.
                    UIUtils.bumenid = node.getId();
                    popupWindow.dismiss();
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);

                    DeptName.setText(node.getName());
                    DeptId = node.getCode();
                    return true;
                }
            });

            mTree.setAdapter(mAdapter);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Half the screen width, with a height that fits the content.
        popupWindow = new PopupWindow(contentView, UIUtils.SCREEN_WIDTH / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable, even an empty one, is what lets the outside-touch setting dismiss
        // the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(this.getResources(), (Bitmap) null));
        // 设置好参数之后再show
        popupWindow.showAsDropDown(findViewById(R.id.Right_Layout));
    }

}
