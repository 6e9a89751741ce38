/*
 * Lists branch reform problems page by page, with an optional filter by department and date range,
 * and opens the add and detail screens. requestListSource builds the query from DeptId, the two
 * date fields and the page counters. initBranchReformSource takes a response object, stores its
 * Data array in jsonArray and derives totalPage from RecordCount. The ExtendListView callbacks
 * drive paging through prePage, nextPage and firstPage, and each of these ends in a new request.
 * The tree popup and the filter panel only change DeptId and the date inputs, and the query button
 * resets to page one before requesting.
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
import com.garlatro.ztdr.platform.adapter.BranchReformListAdapter;
import com.garlatro.ztdr.platform.baselist.ExtendListView;
import com.garlatro.ztdr.platform.bean.FileBean;
import com.garlatro.ztdr.platform.branchmanagement.BranchManagementFormActivity;
import com.garlatro.ztdr.platform.branchmanagement.RedFlagFormActivity;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.ui.widget.DropAutoEditText;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;
import com.zhy.tree.bean.Node;
import com.zhy.tree.bean.TreeListViewAdapter;
import com.zhy.tree_view.SimpleTreeAdapter;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BranchReformListActivity extends BaseActivity implements ExtendListView.IXListViewListener {

    public ExtendListView list;
    private BranchReformListAdapter listItemAdapter;
    private Activity mContext;

    /**
     * Rows of the last page received. It stays null until initBranchReformSource has seen a Data
     * field, and it is read by item clicks and deletes.
     */
    private JSONArray jsonArray = null;

    private LinearLayout select_layout;
    private LinearLayout MutilPerson_layout2;
    private EditText startdate;
    private EditText enddate;

    private EditText DeptName;

    private DropAutoEditText isFlagEX;
    private DropAutoEditText Post;

    private TextView select;
    public int Flag;         //接收的参数值

    /**
     * In jumpNextActivity, 0 opens BranchManagementFormActivity and any other value opens
     * RedFlagFormActivity.
     */
    public int isFlag = 0;
    public int flagType = -1;

    /**
     * Department code filter. It starts empty or from the DeptCode extra, is replaced by a pick in
     * the tree popup, and persists across queries.
     */
    private String DeptId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_service_list_layout);

        // Each extra is optional; an absent one leaves its field at the default.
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

        mContext = this;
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

        ivTitleName.setText(R.string.zbzg);

        ivTitleBtnText2 = (TextView) findViewById(R.id.ivTitleBtnRigh_Two);
        // The second title button becomes an icon-only add button that opens
        // BranchReformAddActivity.
        ivTitleBtnText2.setBackgroundResource(R.drawable.ic_title_add);
        ivTitleBtnText2.setText("");
        ivTitleBtnText2.setOnClickListener(addClickListener);
        ivTitleBtnText2.setVisibility(View.VISIBLE);

        ivTitleBtnText.setBackgroundResource(R.drawable.ic_title_search);
        // The search button toggles the filter panel.
        ivTitleBtnText.setVisibility(View.VISIBLE);
        ivTitleBtnText.setText("");
        ivTitleBtnText.setOnClickListener(searchClickListener);

        select_layout = (LinearLayout) findViewById(R.id.select_layout);    //查询布局

        startdate = (EditText) findViewById(R.id.startdate);                //开始时间
        enddate = (EditText) findViewById(R.id.enddate);                    //结束时间

        DeptName = (EditText) findViewById(R.id.DeptName);                    //所属单位
        // The tree opens only on ACTION_DOWN, so it fires once per press rather than for every
        // move event. Returning false lets the EditText still handle the touch itself.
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

        // Pull-to-load is enabled, and this activity receives the refresh, load-more and
        // first-page callbacks.
        list.setPullLoadEnable(true);
        list.setXListViewListener(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                listItemClick(arg1, arg2);
            }
        });

        // Starts with an empty array so the list has an adapter before the first response arrives.
        listItemAdapter = new BranchReformListAdapter(this, new JSONArray());
        list.setAdapter(listItemAdapter);

    }

    View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any state other than GONE, INVISIBLE included, hides the panel.
            if (select_layout.getVisibility() == View.GONE) {
                select_layout.setVisibility(View.VISIBLE);
            } else {
                select_layout.setVisibility(View.GONE);
            }
        }
    };

    View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            listItemAdd();
        }
    };

    private void listItemClick(View view, int position) {
        try {
            // List positions run one ahead of the data, so a tap at position 1 reads jsonArray
            // index 0.
            JSONObject jsonObject = jsonArray.getJSONObject(position - 1);
            // Takes the text before the first space, then the text before the first hyphen, which
            // for a yyyy-MM-dd HH:mm:ss value is its year. An empty AddTime gives an empty year.
            String year = jsonObject.optString("AddTime").split(" ")[0].split("-")[0];

            Calendar c = Calendar.getInstance();
            // Current calendar year, held as a string like year.
            String NowYear = c.get(Calendar.YEAR) + "";

            Intent intent = new Intent(BranchReformListActivity.this, BranchReformQuestionListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("ID", jsonObject.optInt("ID"));
            bundle.putString("year", year);
            bundle.putString("NowYear", NowYear);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void jumpNextActivity(JSONObject jsonObject) {
        Intent intent;
        // Only the isFlag 0 branch adds flag 1. RedFlagFormActivity gets just the record JSON,
        // which it parses from InfoJson.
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

    private void listItemAdd() {
        //继续跳转
        Intent intent = new Intent(this, BranchReformAddActivity.class);
        startActivity(intent);
    }

    public void requestListSource() {
        HashMap<String, Object> formParams = new HashMap<String, Object>();
        // Empty date fields are sent as empty strings; pageindex and pagesize carry the paging
        // counters.
        formParams.put("departcode", DeptId);
        formParams.put("startdate", startdate.getText().toString());
        formParams.put("enddate", enddate.getText().toString());
        formParams.put("pageindex", currentPage);
        formParams.put("pagesize", pageSize);
        // Uses mode 0 here, where the save and delete requests in these screens use 1.
        SyncTask task = new SyncTask(BranchReformListActivity.this, 0, formParams, "api/Activity/GetMyProblem", 79);
        task.execute();
    }

    //初始化信息item数据信息
    public void initBranchReformSource(JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                // When Data is absent, the previous jsonArray is kept and bound again.
                if (jsonObject.has("Data")) {
                    jsonArray = (JSONArray) jsonObject.get("Data");
                }

                int size = jsonObject.optInt("RecordCount");
                // Ceiling division: RecordCount 25 with pageSize 10 gives 25 / 10 = 2, plus 1 for
                // the remainder of 5, so 3 pages; 20 gives exactly 2.
                totalPage = (size % pageSize == 0) ? (size / pageSize) : (size / pageSize + 1);
                // No records gives 0 pages, which is raised to 1 so paging treats the result as a
                // single empty page.
                if (totalPage == 0) {
                    totalPage = 1;
                }
                listItemAdapter.setJsonArroy(jsonArray);
                listItemAdapter.notifyDataSetChanged();

                // The toast depends on RecordCount, not on the length of the Data array.
                if (size == 0) {
                    Toast.makeText(BranchReformListActivity.this, R.string.no_data_return, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setDataCount(int count) {
        // dataCount is what nextPage checks to choose between the no-data and end-of-list
        // messages. On page 1 the list is also reset through setFirstData.
        dataCount = count;
        if (currentPage == 1) {
            list.setFirstData();
        }
    }

    public void nextPage() {
        // Stops the list's loading indicator first, whether or not another page follows.
        list.onRefreshComplete();
        // Past the last page no request is sent. An empty result marks the list as having no data;
        // otherwise the end-of-list message shows.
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

    public void prePage() {
        list.onRefreshComplete();
        // The page never drops below 1, so on page 1 the same page is simply requested again.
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

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the current page each time the screen returns to the foreground, including after
        // coming back from the add screen.
        requestListSource();
    }

    @Override
    public void onRefresh() {
        // Pull-down goes to the previous page rather than to the first one.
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

    View contentView;
    SimpleTreeAdapter<FileBean> mAdapter;
    private ListView mTree;
    PopupWindow popupWindow;    //选择所在部门的popup界面

    //所在部门点击事件
    private void showPopWindow() {
        try {
            contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_orgdept_layout, null);
            mTree = (ListView) contentView.findViewById(R.id.orgdept_listview);
            // A fresh adapter over the shared UIUtils.mDatas list is built on each opening.
            mAdapter = new SimpleTreeAdapter<FileBean>(mTree, this, UIUtils.mDatas, 1);
            mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                    // Plain taps select only leaf nodes; taps on other nodes change nothing here.
                    if (node.isLeaf()) {
                        UIUtils.bumenid = node.getId();
                        popupWindow.dismiss();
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
                    // A long press selects any node, inner ones included, and returns true to
                    // consume the event.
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
        // Nearly full width, 10 pixels narrower than the screen, with a height that fits the
        // content.
        popupWindow = new PopupWindow(contentView, UIUtils.SCREEN_WIDTH - 10, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable, even an empty one, is what lets the outside-touch setting dismiss
        // the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(this.getResources(), (Bitmap) null));
        // 设置好参数之后再show
        popupWindow.showAsDropDown(findViewById(R.id.Right_Layout));
    }

    // 查询点击事件
    View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the filter panel, then requests with the current DeptId and dates. Resetting
            // currentPage matters because the earlier page index could lie past the filtered
            // result's last page.
            select_layout.setVisibility(View.GONE);
            currentPage = 1; // 新的查询从第一页起
            requestListSource();
        }
    };

    //删除点击事件
    public void deleteBranchReform(int index) {
        // index is used on jsonArray as it is, without the one-row shift that listItemClick
        // applies, so callers pass a data index.
        JSONObject jsonObject = jsonArray.optJSONObject(index);

        HashMap<String, Object> formParams = new HashMap<String, Object>();
        // The record id goes in the pid query string and the form map is empty; the list is not
        // reloaded here.
        SyncTask task = new SyncTask(BranchReformListActivity.this, 1, formParams, "api/Activity/DeleteProblem?pid=" + jsonObject.optInt("ID"), 46);
        task.execute();
    }
}
