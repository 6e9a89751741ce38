package com.garlatro.ztdr.platform.activitymanagement;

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
import com.garlatro.ztdr.platform.adapter.MeetingSituationListAdapter;
import com.garlatro.ztdr.platform.baselist.ExtendListView;
import com.garlatro.ztdr.platform.bean.FileBean;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.tablet.WebViewActivity;
import com.garlatro.ztdr.platform.ui.widget.DateTimePickerActivityDialog;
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

/**
 * 描述：真实的会议情况
 *
 */
public class ActualMeetingListActivity extends BaseActivity implements ExtendListView.IXListViewListener {
    /**
     * 起始时间
     */
    private EditText BeginDateEditText;
    /**
     * 截止时间
     */
    private EditText EndDateEditText;
    /**
     * 会议标题
     */
    private EditText NameEditText;
    private TextView select;
    private LinearLayout select_layout;
    /**
     * 列表
     */
    public ExtendListView list;
    /**
     * 列表适配器
     */
    private MeetingSituationListAdapter listItemAdapter;
    /**
     * Rows of the most recent page from the server. It stays null until a response carrying Data
     * arrives, and item clicks index into it.
     */
    private JSONArray jsonArray = null;
    /**
     * 选择机构名称编辑框
     */
    private EditText DeptName;
    private ListView mTree;
    View contentView;
    PopupWindow popupWindow;
    private Activity mContext;
    /**
     * Department code sent as departcode. It is set from the DeptCode extra or a picked tree node,
     * or, when still empty at request time, from the user's own department.
     */
    private String DeptId = "";
    SimpleTreeAdapter<FileBean> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null && bundle.containsKey("DeptCode")){
            DeptId = bundle.getString("DeptCode");
        }

        setContentView(R.layout.activity_meeting_situation_list_layout);
        mContext = this;
        initView();
    }

    /**
     * 方法描述：初始化view布局
     *
     */
    private void initView() {
        findViewById(R.id.ivTitleBtnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivTitleName = (TextView) findViewById(R.id.ivTitleName);
        ivTitleBtnText = (TextView) findViewById(R.id.ivTitleBtnRigh);
        ivTitleName.setText(R.string.home_btn_hyqk);
        ivTitleBtnText.setBackgroundResource(R.drawable.ic_title_search);
        ivTitleBtnText.setVisibility(View.VISIBLE);
        ivTitleBtnText.setText("");
        ivTitleBtnText.setOnClickListener(searchClickListener);
        select_layout = (LinearLayout) findViewById(R.id.select_layout);
        BeginDateEditText = (EditText) findViewById(R.id.BeginDate);
        // Each ACTION_DOWN opens a new date picker bound to this field. Returning false lets the
        // EditText handle the touch as usual.
        BeginDateEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DateTimePickerActivityDialog dateTimePicKDialog = new DateTimePickerActivityDialog(mContext);
                    dateTimePicKDialog.dateTimePicKDialog(BeginDateEditText, 1, 2);
                }
                return false;
            }
        });
        EndDateEditText = (EditText) findViewById(R.id.EndDate);
        EndDateEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DateTimePickerActivityDialog dateTimePicKDialog = new DateTimePickerActivityDialog(mContext);
                    dateTimePicKDialog.dateTimePicKDialog(EndDateEditText, 1, 2);
                }
                return false;
            }
        });
        NameEditText = (EditText) findViewById(R.id.Name);
        DeptName = (EditText) findViewById(R.id.DeptName);
        // Touching the field opens the organisation tree popup, and the picked node fills DeptName
        // and DeptId.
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
        list.setPullLoadEnable(true);
        list.setXListViewListener(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listItemClick(view, position);
            }
        });
        listItemAdapter = new MeetingSituationListAdapter(mContext, new JSONArray());
        list.setAdapter(listItemAdapter);
    }

    /**
     * 方法描述：点击条目触发事件
     *
     */
    private void listItemClick(View view, int position) {
        try {
            // The row at position 1 maps to element 0 of jsonArray, so the click position is
            // shifted down by one. A bad index only logs the JSONException.
            JSONObject jsonObj = jsonArray.getJSONObject(position - 1);
            jumpNextActivity(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void jumpNextActivity(JSONObject jsonObj) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("RequestUrl","http://"+UIUtils.BASE_IP+":"+UIUtils.BASE_PORT+"/Pages/ActivityManagement/MeetingInfo/phoneinfo.html?id="+jsonObj.optInt("ID"));
        intent.putExtra("ID",jsonObj.optInt("ID"));
        intent.putExtra("tag","MeetingInfo");
        intent.putExtra("TitleName","会议情况");
        startActivity(intent);
    }

    /**
     * 方法描述：条件搜索按钮触发事件
     *
     */
    View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The search icon toggles the filter panel between shown and hidden.
            if (select_layout.getVisibility() == View.GONE) {
                select_layout.setVisibility(View.VISIBLE);
            } else {
                select_layout.setVisibility(View.GONE);
            }
        }
    };
    /**
     * 方法描述：查询按钮触发事件
     *
     */
    View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A query hides the filter panel before sending the request.
            select_layout.setVisibility(View.GONE);
            currentPage = 1; // 新的查询从第一页起
            requestListSource();
        }
    };

    /**
     * 方法描述：请求会议列表
     *
     */
    public void requestListSource() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // An empty department falls back to the user's own department code, and that value is kept
        // for later requests.
        if(DeptId == null || DeptId.length() == 0){
            DeptId = UIUtils.getUserDeptCode();
        }
        params.put("departcode",DeptId);
        // Empty filters are sent as empty strings rather than left out, so every request carries
        // the same keys.
        if (BeginDateEditText.getText().toString().length() > 0) {
            params.put("starttime", BeginDateEditText.getText().toString());
        } else {
            params.put("starttime", "");
        }
        if (EndDateEditText.getText().toString().length() > 0) {
            params.put("endtime", EndDateEditText.getText().toString());
        } else {
            params.put("endtime", "");
        }
        if (NameEditText.getText().toString().length() > 0) {
            // The title keyword is URL-encoded. The one-argument URLEncoder.encode uses the
            // platform default charset.
            params.put("key", URLEncoder.encode(NameEditText.getText().toString()));
        } else {
            params.put("key", "");
        }
        params.put("resource", 1);
        params.put("pageindex", currentPage);
        params.put("pagesize", pageSize);

        SyncTask task = new SyncTask(this, params, "api/Activity/GetMeetingListByPage", 119);
        task.execute();
    }

    /**
     * 方法描述：获取到会议列表
     *
     */
    public void initActualMeetingSource(JSONObject jobj) {
        // Handles a page response. Data replaces the whole list rather than appending, and
        // RecordCount sets the page total.
        try {
            if (jobj != null) {
                // If Data is missing, the previous rows stay in jsonArray and are shown again.
                if (jobj.has("Data")) {
                    jsonArray = (JSONArray) jobj.get("Data");
                }
                int count = jobj.optInt("RecordCount");
                // This is ceiling division: 25 records at page size 10 give 3 pages, and 20 give
                // 2.
                totalPage = count % pageSize == 0 ? count / pageSize : count / pageSize + 1;
                // Zero records still count as one page, so paging stays on page 1.
                if (totalPage == 0) {
                    totalPage = 1;
                }
                listItemAdapter.setJsonArroy(jsonArray);
                listItemAdapter.notifyDataSetChanged();
                if (count == 0) {
                    list.setNoData();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the row count of the latest response. On page 1 the list is also reset to its
     * first-data state.
     */
    public void setDataCount(int count) {
        dataCount = count;
        if (currentPage == 1) {
            list.setFirstData();
        }
    }

    /**
     * Advances and reloads only while pages remain. On the last page it shows a toast instead, the
     * no-data one when the latest response held zero rows.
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
     * Pull-to-refresh steps back one page, never below 1, and always reloads, so refreshing on
     * page 1 reloads page 1.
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
     * Reloads each time the screen returns to the foreground, keeping the current page and
     * filters.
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
     * 方法描述：机构树菜单显示方法
     *
     */
    private void showPopWindow() {
        try {
            contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_orgdept_layout, null);
            mTree = (ListView) contentView.findViewById(R.id.orgdept_listview);
            mAdapter = new SimpleTreeAdapter<FileBean>(mTree, this, UIUtils.mDatas, 1);
            mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                    // A plain tap selects only leaf nodes. A long press in the next listener
                    // selects any node, including branches.
                    if (node.isLeaf()) {
                        UIUtils.bumenid = node.getId();
                        popupWindow.dismiss();
                        // Restores full window opacity after dismissing the popup.
                        WindowManager.LayoutParams lp= getWindow().getAttributes();
                        lp.alpha = 1.0f;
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
                    WindowManager.LayoutParams lp= getWindow().getAttributes();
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
        // The popup is built after the adapter listeners are set, but those listeners run only
        // once the popup is showing, so popupWindow is assigned by then.
        popupWindow = new PopupWindow(contentView,
                UIUtils.SCREEN_WIDTH - 20, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable, even an empty one, is needed for outside touches to dismiss the
        // popup on older Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.showAsDropDown(findViewById(R.id.Right_Layout));
    }
}
