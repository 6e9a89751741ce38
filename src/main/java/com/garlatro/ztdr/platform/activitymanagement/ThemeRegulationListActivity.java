/*
 * Shows a paged list of theme activity counts from the api/Activity/GetProjectCountByPage
 * endpoint, filtered by department, month and type. The search button in the title toggles a
 * filter panel. The panel's select button goes back to page one and calls requestListSource, which
 * builds form parameters from the filter fields and the page counters inherited from BaseActivity,
 * then runs a SyncTask. initThemeRegulationSource takes the response JSON, keeps its Data array
 * and recomputes totalPage. The list's pull and load callbacks move currentPage through prePage,
 * nextPage or firstPage and then request again.
 */
package com.garlatro.ztdr.platform.activitymanagement;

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

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.adapter.DropSpinnerListAdapter;
import com.garlatro.ztdr.platform.adapter.ThemeRegulationListAdapter;
import com.garlatro.ztdr.platform.baselist.ExtendListView;
import com.garlatro.ztdr.platform.bean.FileBean;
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

/**
 * Implements the list's listener so pull-down, load-more and first-page gestures arrive in
 * onRefresh, onLoadMore and onLoadFirstPage.
 */
public class ThemeRegulationListActivity extends BaseActivity implements ExtendListView.IXListViewListener {

    View contentView;
    PopupWindow popupWindow;
    private EditText DeptName;
    /**
     * Sent as departcode. It stays empty until a node is picked in the department popup, so
     * requests before that send an empty string.
     */
    private String DeptId = "";
    /**
     * 类型
     */
    private DropAutoEditText ThemeTypeEditText;

    /**
     * Set through requestLTypeCode. The default 0, or any value below 1, leaves the type parameter
     * out of the request.
     */
    private int ThemeType;

    private EditText BeginDateEditText;

    private EditText Type;
    private LinearLayout select_layout;
    public ExtendListView list;// 列表
    private ThemeRegulationListAdapter listItemAdapter;

    /**
     * Rows of the latest response, indexed by listItemClick. It is null until a response with a
     * Data array arrives, and a response without Data leaves the previous rows in place.
     */
    private JSONArray jsonArray = null;

    private Activity mContext;
    private TextView select;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_regulation_list_layout);
        this.mContext = this;
        initView();
    }

    private void initView() {
        this.findViewById(R.id.ivTitleBtnLeft).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        ivTitleName = (TextView) findViewById(R.id.ivTitleName);
        ivTitleBtnText = (TextView) findViewById(R.id.ivTitleBtnRigh);
        ivTitleName.setText(R.string.home_btn_ztjg);
        ivTitleBtnText.setBackgroundResource(R.drawable.ic_title_search);
        ivTitleBtnText.setVisibility(View.VISIBLE);
        // The right title button shows only the search icon background, so its text is cleared.
        ivTitleBtnText.setText("");
        ivTitleBtnText.setOnClickListener(searchClickListener);

        select_layout = (LinearLayout)this.findViewById(R.id.select_layout);
        BeginDateEditText = (EditText)this.findViewById(R.id.BeginDate);
        BeginDateEditText.setOnTouchListener(new android.view.View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The picker opens on touch-down only and the listener returns false, so the
                // EditText still handles the touch. Each press creates a new dialog that writes
                // into BeginDateEditText.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DateTimePickerActivityDialog dateTimePicKDialog = new DateTimePickerActivityDialog(
                            mContext);
                    dateTimePicKDialog.dateTimePicKDialog(BeginDateEditText,
                            1,
                            1);
                }
                return false;
            }
        });

        ThemeTypeEditText = (DropAutoEditText) findViewById(R.id.ThemeType);
        DropSpinnerListAdapter partyTypeAdapter = new DropSpinnerListAdapter(
                this, UIUtils.PartyTypeArray);
        ThemeTypeEditText.setAdapter(this, partyTypeAdapter, 12);

        DeptName = (EditText)this.findViewById(R.id.DeptName);
        DeptName.setOnTouchListener(new android.view.View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Each touch-down builds and shows a fresh department popup. The node
                    // listeners in showPopWindow write the choice back into DeptName and DeptId.
                    showPopWindow();

                }
                return false;
            }
        });


        select= (TextView)this.findViewById(R.id.select);
        select.setOnClickListener(selectClickListener);

        list = (ExtendListView) this.findViewById(R.id.ListView);
        list.setPullLoadEnable(true);//开启滑动到底端加载更多的功能
        list.setXListViewListener(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                listItemClick(view, position);
            }
        });
        // Starts with an empty array so the list has an adapter before the first response arrives.
        listItemAdapter = new ThemeRegulationListAdapter(mContext, new JSONArray());
        list.setAdapter(listItemAdapter);
    }

    //带选择的view
    View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only toggles the filter panel; a new query runs only from the select button.
            if(select_layout.getVisibility() == View.GONE)
                select_layout.setVisibility(View.VISIBLE);
            else
                select_layout.setVisibility(View.GONE);
        }
    };

    View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            select_layout.setVisibility(View.GONE);
            currentPage = 1; // 新的查询从第一页起
            requestListSource();
        }
    };

    private void listItemClick(View view, int position) {
        JSONObject jsonObject = null;
        try {
            // 列表带有头部，位置需减一
            jsonObject = jsonArray.getJSONObject(position - 1);
            this.jumpNextActivity(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /***
     * 设置主题类型参数
     */
    public void requestLTypeCode(int _ThemeType) {
        ThemeType = _ThemeType;
    }

    /**
     * 跳转到目的页面
     *
     * @param jsonObject
     */
    public void jumpNextActivity(JSONObject jsonObject) {
        Intent intent = new Intent(this, ThemeMettingListActivity.class);
        // optInt yields 0 when the row has no ID, so the next screen then receives 0.
        intent.putExtra("ID", jsonObject.optInt("ID"));
        startActivity(intent);
    }

    /**
     * 请求列表数据
     */
    public void requestListSource() {
        HashMap<String, Object> formParams = new HashMap<String, Object>();
        formParams.put("departcode", DeptId);
        // The month defaults to the current month as yyyy-MM. Whenever the BeginDate text is
        // non-empty it overwrites that, so clearing the field falls back to the current month.
        formParams.put("month", UIUtils.getCurrentTime("yyyy-MM"));
        if(BeginDateEditText.getText().toString().length() > 0)
            formParams.put("month",BeginDateEditText.getText().toString());
        if(ThemeType > 0)
            formParams.put("type",ThemeType);
        formParams.put("pageindex", currentPage);
        formParams.put("pagesize", pageSize);
        // Every paging path ends here, so the filters are read again from the fields on each page
        // change, not only when select is pressed.
        new SyncTask(this, formParams, "api/Activity/GetProjectCountByPage", 118).execute();
    }

    /**
     * 展示专题调研
     *
     * @param httpResult
     */
    public void initThemeRegulationSource(JSONObject httpResult) {
        try {
            if (httpResult != null) {
                if (httpResult.has("Data")) {
                    jsonArray = (JSONArray) httpResult.get("Data");
                }
                int recordCount = httpResult.optInt("RecordCount");
                // 正常的分页程序
                totalPage = recordCount % pageSize == 0 ? recordCount / pageSize : recordCount / pageSize + 1;
                // Ceiling division: 25 records at a pageSize of 10 give 2 remainder 5, so 3 pages;
                // 20 give exactly 2. 0 records give 0, which is raised to 1 so there is always one
                // page.
                if (totalPage == 0) {
                    totalPage = 1;
                }
                // jsonArray now holds only this response's rows, and listItemClick indexes into
                // it.
                listItemAdapter.setJsonArroy(jsonArray);
                listItemAdapter.notifyDataSetChanged();
                // An empty result also switches the list to its no-data state.
                if(recordCount ==0){
                    this.list.setNoData();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setDataCount(int _dataCount) {
        dataCount = _dataCount;
        // Only data for the first page resets the list through setFirstData.
        if (currentPage == 1) {
            this.list.setFirstData();
        }
    }

    public void nextPage() {
        // Stops the list's loading indicator before deciding whether another page exists.
        list.onRefreshComplete();
        // Loads the next page only while pages remain. On the last page it shows a toast instead:
        // the no-data message when dataCount is 0, otherwise the next-page error message.
        if (currentPage < totalPage) {
            currentPage++;
            this.requestListSource();
        } else {
            if (dataCount == 0) {
                this.list.setNoData();
                UIUtils.toast(mContext, R.string.no_data_return);
            } else {
                UIUtils.toast(mContext, R.string.next_error);
            }
        }
    }

    public void prePage() {
        list.onRefreshComplete();
        // Pulling down steps back one page but never below 1, and it always requests again, so on
        // page 1 it reloads page 1.
        if (currentPage > 1) {
            currentPage--;
        }
        this.requestListSource();
    }

    public void firstPage() {
        list.onRefreshComplete();
        currentPage = 1;
        this.requestListSource();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate. So the first load, and every return from the
        // detail screen, reloads the current page with the current filters.
        this.requestListSource();
    }

    @Override
    public void onRefresh() {
        this.prePage();
    }

    @Override
    public void onLoadMore() {
        this.nextPage();
    }

    @Override
    public void onLoadFirstPage() {
        this.firstPage();
    }

    /**
     * Tree adapter over UIUtils.mDatas; it is rebuilt each time the popup opens.
     */
    SimpleTreeAdapter<FileBean> mAdapter;
    private ListView mTree;

    private void showPopWindow() {
        try {
            contentView = LayoutInflater.from(this).inflate(
                    R.layout.popwindow_orgdept_layout, null);
            mTree = (ListView) contentView.findViewById(R.id.orgdept_listview);
            // This constructor can throw the two reflection exceptions caught below. If it does,
            // the popup still opens with the inflated view but has no adapter.
            mAdapter = new SimpleTreeAdapter<FileBean>(mTree, this, UIUtils.mDatas, 1);
            mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                    // A tap sets the department only when the node is a leaf; tapping an inner
                    // node changes nothing here.
                    if (node.isLeaf()) {
                        // The node id goes into the shared UIUtils.bumenid, while the node code
                        // kept in DeptId is what this screen's requests send.
                        UIUtils.bumenid = node.getId();
                        popupWindow.dismiss();
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        // Restores full window opacity after the popup closes.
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
                    // A long press picks any node, leaf or not, and returns true so the press is
                    // consumed.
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

        // The popup is the screen width minus 20 wide and as tall as its content, anchored below
        // Right_Layout.
        popupWindow = new PopupWindow(contentView,
                UIUtils.SCREEN_WIDTH - 20, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable, here one without a bitmap, is set together with outside-touchable
        // so that a touch outside the popup can close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
                (Bitmap) null));
        popupWindow.showAsDropDown(findViewById(R.id.Right_Layout));
    }
}
