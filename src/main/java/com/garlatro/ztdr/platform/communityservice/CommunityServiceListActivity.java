/*
 * Shows a paged list of community service records for one department, with a pull-to-refresh list,
 * a collapsible filter panel for department and date range, and an add button shown only to the
 * PartyAdmin role. Every load goes through requestListSource, which builds the paging and filter
 * parameters from the current fields and starts a SyncTask against the list endpoint. The response
 * is handed back through initCommunityServiceSource and setDataCount, which set jsonArray,
 * totalPage and dataCount, and those in turn steer nextPage and prePage. DeptId is shared state:
 * the intent extra, the department tree popup and the user's own department code can each set it,
 * and the next request reads it.
 */
package com.garlatro.ztdr.platform.communityservice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.adapter.CommunityServiceListAdapter;
import com.garlatro.ztdr.platform.baselist.ExtendListView;
import com.garlatro.ztdr.platform.bean.FileBean;
import com.garlatro.ztdr.platform.branchmanagement.BranchManagementFormActivity;
import com.garlatro.ztdr.platform.branchmanagement.RedFlagFormActivity;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.ui.widget.DateTimePickerActivityDialog;
import com.garlatro.ztdr.platform.ui.widget.DropAutoEditText;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;
import com.zhy.tree.bean.Node;
import com.zhy.tree.bean.TreeListViewAdapter;
import com.zhy.tree_view.SimpleTreeAdapter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityServiceListActivity extends BaseActivity implements
        ExtendListView.IXListViewListener {

    private Activity mContext;
    private CommunityServiceListAdapter listItemAdapter;
    public ExtendListView list;
    /**
     * Rows of the most recently loaded page; listItemClick indexes into it, so it must match what
     * the adapter is showing.
     */
    private JSONArray jsonArray = null;

    public int isFlag;
    public int Flag;
    public int flagType = -1;
    private EditText DeptName, startdate, enddate;
    private LinearLayout select_layout;
    View contentView;
    PopupWindow popupWindow;
    /**
     * Department code sent as departcode; it starts empty, may come from the DeptCode extra, and
     * is replaced when a node is picked in the popup tree.
     */
    private String DeptId = "";
    private TextView select;
    private DropAutoEditText Post;
    private DropAutoEditText isFlagEX;
    private LinearLayout MutilPerson_layout2;
    private ListView mTree;
    SimpleTreeAdapter<FileBean> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_service_list_layout);
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // Each extra overwrites its field only when present. A missing DeptCode leaves
                // DeptId empty, which triggers the fallback in requestListSource.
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
        mContext = this;
        initView();
    }

    private void initView() {

        findViewById(R.id.ivTitleBtnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivTitleName = (TextView) findViewById(R.id.ivTitleName);
        ivTitleBtnText = (TextView) findViewById(R.id.ivTitleBtnRigh);

        ivTitleName.setText(R.string.shfw);

        ivTitleBtnText2 = (TextView) findViewById(R.id.ivTitleBtnRigh_Two);
        ivTitleBtnText2.setBackgroundResource(R.drawable.ic_title_add);
        ivTitleBtnText2.setText("");
        ivTitleBtnText2.setOnClickListener(addClickListener);
        // Only the PartyAdmin role gets the add button; for any other role it is GONE, so
        // listItemAdd cannot be reached from the title bar.
        if (UIUtils.getRoleCode().equals("PartyAdmin")) {
            ivTitleBtnText2.setVisibility(View.VISIBLE);
        } else {
            ivTitleBtnText2.setVisibility(View.GONE);
        }
        ivTitleBtnText.setBackgroundResource(R.drawable.ic_title_search);
        ivTitleBtnText.setVisibility(View.VISIBLE);
        ivTitleBtnText.setText("");
        ivTitleBtnText.setOnClickListener(searchClickListener);
        select_layout = (LinearLayout) findViewById(R.id.select_layout);
        startdate = (EditText) findViewById(R.id.startdate);
        enddate = (EditText) findViewById(R.id.enddate);
        DeptName = (EditText) findViewById(R.id.DeptName);
        // Touch listeners act only on ACTION_DOWN so that one touch opens one picker, and they
        // return false so the EditText still handles the event itself.
        DeptName.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showPopWindow();
                }
                return false;
            }
        });
        startdate.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    DateTimePickerActivityDialog dateTimePicKDialog = new DateTimePickerActivityDialog(
                            mContext);
                    dateTimePicKDialog.dateTimePicKDialog(startdate, 1);
                }
                return false;
            }
        });
        enddate.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    DateTimePickerActivityDialog dateTimePicKDialog = new DateTimePickerActivityDialog(
                            mContext);
                    dateTimePicKDialog.dateTimePicKDialog(enddate, 1);
                }
                return false;
            }
        });
        select = (TextView) findViewById(R.id.select);
        select.setOnClickListener(selectClickListener);

        // This activity is the list's pull listener, so pull-down, load-more and load-first
        // gestures arrive at onRefresh, onLoadMore and onLoadFirstPage.
        list = (ExtendListView) findViewById(R.id.ListView);
        list.setPullLoadEnable(true);
        list.setXListViewListener(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                listItemClick(arg1, arg2);
            }
        });
        // The adapter starts with an empty array and is filled later by
        // initCommunityServiceSource; nothing is fetched here, because onResume issues the first
        // request.
        listItemAdapter = new CommunityServiceListAdapter(mContext, new JSONArray());
        list.setAdapter(listItemAdapter);
    }

    /**
     * Toggles the filter panel; the query itself only runs when the select button is pressed.
     */
    View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            if (select_layout.getVisibility() == View.GONE) {
                select_layout.setVisibility(View.VISIBLE);
            } else {
                select_layout.setVisibility(View.GONE);
            }

        }
    };
    View.OnClickListener addClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            listItemAdd();
        }
    };
    View.OnClickListener selectClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            select_layout.setVisibility(View.GONE);
            currentPage = 1; // 新的查询从第一页起
            requestListSource();
        }
    };

    /**
     * Opens the detail screen for the tapped row, passing only its ID; a row without ID gives
     * optInt's default of 0.
     */
    private void listItemClick(View view, int position) {
        try {
            // position 0 is the list header
            JSONObject obj = jsonArray.getJSONObject(position - 1);
            Intent intent = new Intent(this, CommunityServiceAddActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("ID", obj.optInt("ID"));
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With isFlag 0 the record goes to the branch form together with flag 1; any other isFlag
     * value sends it to the red-flag form without that extra.
     */
    public void jumpNextActivity(JSONObject jsonObject) {

        Intent intent;
        if (isFlag == 0) {
            intent = new Intent(this, BranchManagementFormActivity.class);
            intent.putExtra("InfoJson", jsonObject.toString());
            intent.putExtra("flag", 1);

        } else {
            intent = new Intent(this, RedFlagFormActivity.class);
            intent.putExtra("InfoJson", jsonObject.toString());
        }
        startActivity(intent);
    }

    /**
     * flag 0 tells the add screen to start a new record, unlike listItemClick, which passes an ID
     * instead.
     */
    private void listItemAdd() {

        Intent intent = new Intent(this, CommunityServiceAddActivity.class);
        intent.putExtra("flag", 0);
        startActivity(intent);
    }

    /**
     * Builds the query from the current state, so callers set currentPage (and the filters) first
     * and then call this.
     */
    public void requestListSource() {

        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        // The fallback is written back into the field, so once the user's department code is used
        // it stays in effect until a tree node replaces it.
        if (DeptId == null || DeptId.length() == 0) {
            DeptId = UIUtils.getUserDeptCode();
        }
        paramsMap.put("departcode", DeptId);
        // Empty date boxes are left out rather than sent as empty strings, so a search without
        // dates is not limited by date.
        if (enddate.getText().toString().length() > 0) {
            paramsMap.put("enddate", enddate.getText().toString());
        }
        if (startdate.getText().toString().length() > 0) {
            paramsMap.put("startdate", startdate.getText().toString());
        }
        paramsMap.put("pageindex", currentPage);
        paramsMap.put("pagesize", pageSize);
        SyncTask getTask = new SyncTask(this, 0, paramsMap,
                "api/SocialEvent/GetListByPage", 80);
        getTask.execute();
    }

    /**
     * Replaces the shown rows with the response's Data array and recomputes totalPage from
     * RecordCount; if Data is absent, jsonArray keeps the previous page's rows.
     */
    public void initCommunityServiceSource(JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                if (jsonObject.has("Data")) {
                    jsonArray = (JSONArray) jsonObject.get("Data");
                }
                int DataCount = jsonObject.optInt("RecordCount");
                // This rounds up: with a page size of 10, a RecordCount of 25 gives 25 % 10 = 5,
                // so totalPage = 2 + 1 = 3, while 20 gives exactly 2.
                if (DataCount % pageSize == 0) {
                    totalPage = DataCount / pageSize;
                } else {
                    totalPage = DataCount / pageSize + 1;
                }
                // A RecordCount of 0 would give 0 pages; forcing 1 keeps currentPage = 1 valid and
                // makes nextPage stop at once.
                if (totalPage == 0) {
                    totalPage = 1;
                }
                listItemAdapter.setJsonArroy(jsonArray);
                listItemAdapter.notifyDataSetChanged();
                if (DataCount == 0) {

                    Toast.makeText(this, R.string.no_data_return, Toast.LENGTH_SHORT).show();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On the first page the list is told it holds its first data.
     */
    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
        if (currentPage == 1) {
            list.setFirstData();
        }
    }

    /**
     * Moves forward only while pages remain; at the last page it stops and instead shows either
     * the no-data state (count 0) or a message that there is no next page.
     */
    public void nextPage() {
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
     * Steps back one page, but on page 1 it stays put and just reloads that page, so a pull-down
     * always refreshes.
     */
    public void prePage() {
        list.onRefreshComplete();
        if (currentPage > 1) {
            currentPage--;
        }
        requestListSource();
    }

    public void firstPage() {
        list.onRefreshComplete();
        currentPage = 1;
        requestListSource();
    }

    /**
     * Runs on the first start and again whenever the user returns from the add or detail screen,
     * reloading the current page with the current filters.
     */
    @Override
    public void onResume() {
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

    /**
     * Builds the department tree from UIUtils.mDatas every time the department box is touched and
     * shows it as a drop-down below the title bar's right area.
     */
    private void showPopWindow() {
        try {
            contentView = LayoutInflater.from(this).inflate(
                    R.layout.popwindow_orgdept_layout, null);
            mTree = (ListView) contentView.findViewById(R.id.orgdept_listview);
            mAdapter = new SimpleTreeAdapter<FileBean>(mTree, this, UIUtils.mDatas,
                    1);
            // A short tap acts only on leaf nodes, so tapping a branch node leaves the selection
            // unchanged.
            mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {

                @Override
                public void onClick(Node node, int position) {
                    if (node.isLeaf()) {
                        UIUtils.bumenid = node.getId();
                        popupWindow.dismiss();
                        // Window alpha is set back to fully opaque when a node is chosen, so the
                        // screen is not left dimmed after the popup closes.
                        WindowManager.LayoutParams lp = getWindow()
                                .getAttributes();
                        lp.alpha = 1.0f;
                        getWindow().setAttributes(lp);
                        DeptName.setText(node.getName());
                        // Only the code is stored here; the list is not reloaded until the select
                        // button calls requestListSource.
                        DeptId = node.getCode();
                    }
                }
            });
            // A long press selects any node, leaf or not, so a whole branch department can be
            // chosen this way.
            mAdapter.setOnTreeNodeLongClickListener(new TreeListViewAdapter.OnTreeNodeLongClickListener() {

                @Override
                public boolean onLongClick(Node node, int position) {
                    UIUtils.bumenid = node.getId();
                    popupWindow.dismiss();
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1.0f;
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
        popupWindow = new PopupWindow(contentView, UIUtils.SCREEN_WIDTH - 10,
                WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable, even one without a bitmap, is what lets the focusable popup close
        // on an outside touch or the back key on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
                (Bitmap) null));
        // 设置好参数之后再show
        popupWindow.showAsDropDown(this.findViewById(R.id.Right_Layout));
    }

}
