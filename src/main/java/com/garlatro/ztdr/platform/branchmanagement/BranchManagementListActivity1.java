/*
 * Shows a paged, filterable list of party branches from the server, and either opens a branch's
 * form or hands the picked branch back to the caller. Intent extras fix the mode: isFlag chooses
 * between the ordinary and red-flag list and form, and Flag set to 1 makes a row tap return ID and
 * Name instead of fetching details. The search filters, the department tree popup and the page
 * counters inherited from BaseActivity (currentPage, pageSize, totalPage, dataCount) all feed
 * requestListSource, which builds each query. initBranchManagementSource and setDataCount take a
 * page reply holding Data and RecordCount, then refresh the adapter and the list's state.
 */
package com.garlatro.ztdr.platform.branchmanagement;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.adapter.BranchManagementListAdapter1;
import com.garlatro.ztdr.platform.adapter.DropSpinnerListAdapter;
import com.garlatro.ztdr.platform.baselist.ExtendListView;
import com.garlatro.ztdr.platform.bean.FileBean;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.ui.widget.DropAutoEditText;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;
import com.zhy.tree.bean.Node;
import com.zhy.tree.bean.TreeListViewAdapter;
import com.zhy.tree_view.SimpleTreeAdapter;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BranchManagementListActivity1 extends BaseActivity implements ExtendListView.IXListViewListener {
    private EditText NameEditText;
    private LinearLayout MutilPerson_layout2;
    private ListView mTree;
    private EditText DeptName;
    private DropAutoEditText Post,isFlagEX;
    /**
     * Holds the rows of the most recently loaded page, and row taps index into it, so it has to
     * match what the adapter shows; it stays null until the first reply that has a Data key.
     */
    private JSONArray jsonArray = null;
    /**
     * flagType starts at -1 and is always sent with the list query; isFlag (0 ordinary, 1 red-flag
     * list) and Flag (1 means pick mode) come from the launching intent and otherwise stay 0.
     */
    public int flagType = -1,isFlag,Flag;
    /**
     * Branch type filter; 0 means unset, and the query leaves it out.
     */
    private int PartyDepartType = 0;
    public ExtendListView list;
    private BranchManagementListAdapter1 listItemAdapter;
    private LinearLayout select_layout;
    private TextView select;
    private Activity mContext;
    SimpleTreeAdapter<FileBean> mAdapter;
    /**
     * Department code sent as departcode; empty means the user's own department is filled in at
     * request time, and picking a node in the tree replaces it.
     */
    private String DeptId ="";
    PopupWindow popupWindow;// 定义下拉列表
    View contentView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zbxx_list_layout);
        /* 获取上一个Activity传递过来的参数 */
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("isFlag")) {
                    isFlag = bundle.getInt("isFlag");
                }
                if (bundle.containsKey("Flag")) {

                    Flag = bundle.getInt("Flag");
                }
                if (bundle.containsKey("DeptCode")) {
                    DeptId = bundle.getString("DeptCode");
                }
            }
        }
        // mContext has to be set before initView, which hands it to the list adapter.
        mContext=this;
        initView();
    }

    private void initView() {
        findViewById(R.id.ivTitleBtnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BranchManagementListActivity1.this.finish();
            }
        });
        ivTitleName = (TextView) findViewById(R.id.ivTitleName);
        ivTitleBtnText = (TextView) findViewById(R.id.ivTitleBtnRigh);
        // Mode 0 titles the screen as branch management and wires the add button, which is left
        // hidden; any other value gets the other title and no add button.
        if (isFlag==0){
            ivTitleName.setText(R.string.zbgl);
            ivTitleBtnText2 = (TextView) findViewById(R.id.ivTitleBtnRigh_Two);
            ivTitleBtnText2.setBackgroundResource(R.drawable.ic_title_add);
            ivTitleBtnText2.setVisibility(View.GONE);
            ivTitleBtnText2.setText("");
            ivTitleBtnText2.setOnClickListener(addClickListener);
        }else{
            ivTitleName.setText(R.string.hqzb);
        }
        ivTitleBtnText.setBackgroundResource(R.drawable.ic_title_search);
        ivTitleBtnText.setVisibility(View.VISIBLE);
        ivTitleBtnText.setText("");
        ivTitleBtnText.setOnClickListener(searchClickListener);
        select_layout = (LinearLayout) findViewById(R.id.select_layout);
        NameEditText = (EditText) findViewById(R.id.Name);
        Post = (DropAutoEditText) findViewById(R.id.Post);
        DropSpinnerListAdapter partyTypeAdapter = new DropSpinnerListAdapter(
                this, UIUtils.PartyTypeArray);
        Post.setAdapter(this, partyTypeAdapter, 14);
        isFlagEX = (DropAutoEditText) findViewById(R.id.isFlag);
        DropSpinnerListAdapter isFlagAdapter = new DropSpinnerListAdapter(
                this, UIUtils.isFlagArray);
        isFlagEX.setAdapter(this, isFlagAdapter, 15);
        // The extra filter row is shown only for the red-flag list, isFlag 1.
        if (isFlag==1){
            findViewById(R.id.MutilPerson_layout2).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.MutilPerson_layout2).setVisibility(View.GONE);
        }
        DeptName = (EditText) findViewById(R.id.DeptName);
        // Touching the department field opens the tree popup; returning false lets the field still
        // handle the touch itself.
        DeptName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showPopWindow();
                }
                return false;
            }
        });

        select = (TextView) findViewById(R.id.select);
        select.setOnClickListener(selectClickListener);
        list = (ExtendListView) findViewById(R.id.ListView);
        // Pull loading is enabled and this activity is the listener, so onRefresh, onLoadMore and
        // onLoadFirstPage below drive paging.
        list.setPullLoadEnable(true);
        list.setXListViewListener(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                listItemClick(arg1, arg2);
            }
        });
        // The adapter starts with an empty array and is refilled on each page reply, so the list
        // can show before the first request returns.
        listItemAdapter = new BranchManagementListAdapter1(mContext, new JSONArray());
        list.setAdapter(listItemAdapter);

    }


    /**
     * Stores the chosen branch type; it only takes effect on the next query, and 0 or less leaves
     * the filter off.
     */
    public void requestLTypeCode(int type) {
        this.PartyDepartType = type;
    }

    /**
     * Stores the red-flag choice; like the type filter, it is only sent with the next query.
     */
    public void requestIsFlagCode(int flagType) {
        this.flagType = flagType;
    }
    /**
     * In pick mode (Flag 1), the row's ID and Name go back to the caller with RESULT_OK and the
     * screen closes; in any other mode the server is asked for that branch by ID.
     */
    private void listItemClick(View view, int position) {
        try {
            // The tapped position is one higher than the record index, so position 1 reads the
            // first record; an index outside the loaded page throws JSONException, which is only
            // logged.
            JSONObject jsonObject = jsonArray.getJSONObject(position - 1);
            if (Flag != 1) {
                HashMap<String, Object> formParams = new HashMap<String, Object>();
                formParams.put("ID", jsonObject.optInt("ID"));
                SyncTask task = new SyncTask(this, formParams, "api/PartyDepart/Get", 75);
                task.execute();
            } else {
                Intent intent = new Intent();
                intent.putExtra("ID", jsonObject.optInt("ID"));
                intent.putExtra("Name", jsonObject.optString("Name"));
                setResult(RESULT_OK, intent);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转表单界面
     *
     * @param jsonObject 对象
     */
    public void jumpNextActivity(JSONObject jsonObject) {
        // Existing records open with flag 1 and new ones with flag 0 in listItemAdd, so the
        // form can tell the two apart.
        Intent intent;
        if (isFlag==0) {
            intent = new Intent(this, BranchManagementFormActivity.class);
            // The record travels as a JSON string extra, so the form works on its own copy of the
            // data.
            intent.putExtra("InfoJson", jsonObject.toString());
            intent.putExtra("flag",1);
        } else {
            intent = new Intent(this, RedFlagFormActivity.class);
            intent.putExtra("InfoJson", jsonObject.toString());
        }
        startActivity(intent);
    }

    /**
     * 添加党支部
     */
    private void listItemAdd() {
        // Opens an empty form matching isFlag, with no InfoJson extra.
        if (isFlag==0) {
            Intent intent = new Intent(this, BranchManagementFormActivity.class);
            intent.putExtra("flag",0);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, RedFlagFormActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 请求党支部列表
     */
    public void requestListSource() {
        HashMap<String, Object> formParams = new HashMap<String, Object>();
        // A null or empty DeptId is replaced by the user's department code and kept, so later
        // pages query the same department.
        if (DeptId==null||DeptId.length()==0){
            DeptId = UIUtils.getUserDeptCode();
        }
        formParams.put("departcode", DeptId);
        // The name filter is sent URL-encoded, and only when the field has text.
        if (NameEditText.getText().toString().length() > 0){
            formParams.put("key", URLEncoder.encode(NameEditText.getText().toString()));
        }
        if (PartyDepartType>0){
            formParams.put("PartyDepartType", PartyDepartType);
        }
        formParams.put("resource", 1);
        formParams.put("IsRedFlag", isFlag);
        // 是/否 choice of the red-flag list (-1 all)
        formParams.put("flagType", flagType);
        // This method only reads currentPage, so callers set it first: 1 for a new search, or one
        // up or down for paging.
        formParams.put("pageindex", currentPage);
        formParams.put("pagesize", pageSize);
        SyncTask task = new SyncTask(this, formParams, "api/PartyDepart/GetListByPage", 115);
        task.execute();
    }

    /**
     * 党支部列表数据
     */
    public void initBranchManagementSource(JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                if (jsonObject.has("Data")) {
                    // Data replaces the stored page only when present; otherwise the previous rows
                    // stay in jsonArray and are handed to the adapter again.
                    jsonArray = (JSONArray) jsonObject.get("Data");
                }
                int size = jsonObject.optInt("RecordCount");
                // Ceiling division: RecordCount 25 with pageSize 10 gives 2 full pages plus 1, so
                // totalPage is 3, while RecordCount 20 gives exactly 2.
                totalPage = size % pageSize == 0 ? size / pageSize : size / pageSize + 1;
                // Zero records would give 0 pages; forcing 1 makes currentPage < totalPage false
                // at page 1, so nextPage never requests a page 2.
                if (totalPage == 0) {
                    totalPage = 1;
                }
                listItemAdapter.setJsonArroy(jsonArray);
                listItemAdapter.notifyDataSetChanged();
                // An empty result puts the list into its no-data state after the adapter has been
                // refreshed.
                if (size == 0) {
                    list.setNoData();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Remembers the count that nextPage uses to choose its message; on page 1 it also calls the
     * list's setFirstData.
     */
    public void setDataCount(int count) {
        dataCount = count;
        if (currentPage == 1) {
            list.setFirstData();
        }
    }

    /**
     * Advances only while pages remain; at the last page it shows the no-data state and toast when
     * dataCount is 0, and the next_error toast otherwise.
     */
    public void nextPage() {
        // The pull is completed first on every path, so the list leaves its refresh state even
        // when no request is sent.
        list.onRefreshComplete();
        if (currentPage < totalPage) {
            currentPage++;
            requestListSource();
        } else {
            if (dataCount == 0) {
                list.setNoData();
                UIUtils.toast(mContext, R.string.no_data_return);
            } else {
                UIUtils.toast(mContext, R.string.next_error);
            }
        }
    }

    /**
     * Pulling down steps back one page but stops at 1, and the page is always requested again, so
     * at page 1 this simply reloads it.
     */
    public void prePage() {
        list.onRefreshComplete();
        if (currentPage > 1) {
            currentPage--;
        }
        requestListSource();
    }

    /**
     * Jumps to page 1 and reloads with the current filters.
     */
    public void firstPage() {
        list.onRefreshComplete();
        currentPage = 1;
        requestListSource();
    }

    @Override
    public void onResume() {
        // Requests the list on every resume, which covers the first launch and each return from a
        // form, and reloads whatever page currentPage points to.
        super.onResume();
        requestListSource();
    }


    @Override
    public void onRefresh() {
        prePage();
    }

    @Override
    public void onLoadMore() {
        nextPage();
    }

    @Override
    public void onLoadFirstPage() {
        firstPage();
    }

    View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The search button toggles the filter panel between shown and gone.
            if (select_layout.getVisibility() == View.GONE) {
                select_layout.setVisibility(View.VISIBLE);
            } else {
                select_layout.setVisibility(View.GONE);
            }
        }
    };

    View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listItemAdd();
        }
    };

    View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Hides the panel and runs the query with the filter values as they now stand.
            select_layout.setVisibility(View.GONE);
            currentPage = 1; // 新的查询从第一页起
            requestListSource();
        }
    };

    /**
     * Builds the department tree popup anew on every touch, from the shared UIUtils.mDatas tree.
     */
    private void showPopWindow() {
        try {
            contentView = LayoutInflater.from(BranchManagementListActivity1.this).inflate(
                    R.layout.popwindow_orgdept_layout, null);
            mTree = (ListView) contentView.findViewById(R.id.orgdept_listview);
                /* 添加点击事件 */
            mAdapter = new SimpleTreeAdapter<FileBean>(mTree, BranchManagementListActivity1.this, UIUtils.mDatas, 1);
            mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                    // A tap selects only a leaf, while a long press below accepts any node; either
                    // way the node id goes to UIUtils.bumenid, the popup closes, the window alpha
                    // is set to 1.0, the name is shown and the code goes into DeptId, and the list
                    // is reloaded only when a query runs.
                    if (node.isLeaf()) {
                        UIUtils.bumenid = node.getId();
                        popupWindow.dismiss();
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1.0F;
                        getWindow().setAttributes(lp);
                        DeptName.setText(node.getName());
                        DeptId = node.getCode();
                    }
                }
            });
            mAdapter.setOnTreeNodeLongClickListener(new TreeListViewAdapter.OnTreeNodeLongClickListener() {
                @Override
                public boolean onLongClick(Node node, int position) {
                    UIUtils.bumenid = node.getId();
                    popupWindow.dismiss();
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1.0F;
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

        // The popup is the screen width minus 10 pixels and only as tall as its content, and it
        // drops down below the Right_Layout view.
        popupWindow = new PopupWindow(contentView, UIUtils.SCREEN_WIDTH - 10,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置窗口获得焦点
        popupWindow.setFocusable(true);
        // 设置触摸可见
        popupWindow.setTouchable(true);
        // 设置窗口失去焦点自动隐藏
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.showAsDropDown(findViewById(R.id.Right_Layout));
    }
}
