/*
 * Lists party themes page by page and lets the user filter them by month, type and department.
 * requestAllSource builds the query from DeptId, the date field, ThemeType and
 * currentPage/pageSize. initPartyManagementSource takes a response, gives its "list" to the
 * adapter and works out totalPage from RecordCount. The list's pull and load-more callbacks change
 * currentPage and query again. onResume also queries, so the list reloads each time the screen
 * comes back. Tapping a row opens that theme in a WebViewActivity, and the add button opens
 * PartyThemeAddActivity with no extras, which gives an empty form.
 */
package com.garlatro.ztdr.platform.partytheme;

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
import com.garlatro.ztdr.platform.adapter.DropSpinnerListAdapter;
import com.garlatro.ztdr.platform.adapter.PartyThemeManagementListAdapter;
import com.garlatro.ztdr.platform.baselist.ExtendListView;
import com.garlatro.ztdr.platform.bean.FileBean;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.tablet.WebViewActivity;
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
 * 党建主题设置 -- 管理
 * requestLTypeCode 主题类型选择控件回调
 * requestAllSource 主题列表查询接口，返回的结果调用  initPartyManagementSource
 * initPartyManagementSource 返回查询结果的格式化显示
 *
 */
public class PartyThemeManagementListActivity extends BaseActivity implements  ExtendListView.IXListViewListener {

    public ExtendListView list;

    private PartyThemeManagementListAdapter listItemAdapter;
    /**
     * Rows of the latest response; listItemClick reads from it.
     */
    private JSONArray jsonArray = null;
    //控件定义区

    private EditText DeptName;
    private TextView select;

    private LinearLayout select_layout;
    private EditText ThemeDateEditText;
    /**
     * A code of 0 or below means no type filter: requestAllSource sends "typeId" only when it is
     * greater than 0.
     */
    private int ThemeType;
    private DropAutoEditText ThemeTypeEditText;
    private int PartyDepartType = 0;
    /**
     * Stays null until a department is picked or the first query runs. requestAllSource then sets
     * it to the user's department code.
     */
    private String DeptId;

    //END

    private Activity mContext;
    /**
     * Tree list inside the department popup; it is rebuilt each time the popup opens.
     */
    private ListView mTree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ztsd_list_layout);
        mContext = this;
        initView();
    }
    private void initView(){

        findViewById(R.id.ivTitleBtnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PartyThemeManagementListActivity.this.finish();
            }
        });
        ivTitleName = (TextView)findViewById(R.id.ivTitleName);
        ivTitleBtnText = (TextView)findViewById(R.id.ivTitleBtnRigh);

        ivTitleName.setText(R.string.home_btn_ztgl);
        // The search icon only shows or hides the filter panel. The query itself runs from the
        // "select" button.
        ivTitleBtnText.setBackgroundResource(R.drawable.ic_title_search);
        ivTitleBtnText.setVisibility(View.VISIBLE);
        ivTitleBtnText.setText("");
        ivTitleBtnText.setOnClickListener(searchClickListener);

        ivTitleBtnText2 = (TextView)findViewById(R.id.ivTitleBtnRigh_Two);
        ivTitleBtnText2.setBackgroundResource(R.drawable.ic_title_add);
        ivTitleBtnText2.setVisibility(View.VISIBLE);
        ivTitleBtnText2.setText("");
        ivTitleBtnText2.setOnClickListener(addClickListener);
        select_layout = (LinearLayout)findViewById(R.id.select_layout);
        ThemeDateEditText = (EditText) findViewById(R.id.Name);
        // This field holds a date from the picker and is sent as themeDate.
        ThemeDateEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    DateTimePickerActivityDialog dateTimePicKDialog = new DateTimePickerActivityDialog(mContext);
                    dateTimePicKDialog.dateTimePicKDialog(ThemeDateEditText,1,1);
                }
                return false;
            }
        });

        ThemeTypeEditText = (DropAutoEditText) findViewById(R.id.ThemeType);
        DropSpinnerListAdapter adapterStationType = new DropSpinnerListAdapter(this, UIUtils.PartyTypeArray);
        // The type control's selection reaches this screen as a code stored in ThemeType by
        // requestLTypeCode.
        ThemeTypeEditText.setAdapter(this, adapterStationType,13);

        DeptName = (EditText) findViewById(R.id.DeptName);
        DeptName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The department tree opens on touch-down. Returning false still lets the EditText
                // handle the touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    showPopWindow();
                }
                return false;
            }
        });


        select = (TextView) findViewById(R.id.select);
        select.setOnClickListener(selectClickListener);
        list = (ExtendListView) findViewById(R.id.ListView);
        // Load-more is turned on, and this activity takes the refresh and load callbacks
        // (onRefresh, onLoadMore, onLoadFirstPage).
        list.setPullLoadEnable(true);
        list.setXListViewListener(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                listItemClick(view,i);
            }
        });
        // The adapter starts with an empty array and gets data only when a response arrives.
        listItemAdapter = new PartyThemeManagementListAdapter(mContext, new JSONArray());
        list.setAdapter(listItemAdapter);
    }




    View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Any state other than GONE, including INVISIBLE, goes to GONE.
            if (select_layout.getVisibility() == View.GONE){

                select_layout.setVisibility(View.VISIBLE);
            }else {
                select_layout.setVisibility(View.GONE);
            }
        }
    };
    View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            select_layout.setVisibility(View.GONE);
            currentPage = 1; // 新的查询从第一页起
            requestAllSource();
        }
    };
    private View.OnClickListener addClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // No extras are added, so the add screen finds no "Info" and opens blank.
            Intent intent = new Intent(mContext,PartyThemeAddActivity.class);
            startActivity(intent);
        }
    };

    public void requestLTypeCode(int Code){

        ThemeType = Code;
    }
    /**
     * The list position is shifted down by one to index jsonArray: position 1 reads element 0. An
     * out-of-range index throws JSONException, which is caught, and nothing opens.
     */
    private void listItemClick(View view, int pos) {
        try {
            JSONObject jsonObject = jsonArray.getJSONObject(pos - 1);
            Intent intent = new Intent(this, WebViewActivity.class);
            // The detail page is chosen by the theme's ID in the query string, and the theme title
            // becomes the page title.
            intent.putExtra("RequestUrl", UIUtils.BASE_URL + "Pages/Theme/ThemeSetting/phoneinfo.html?id=" + jsonObject.optInt("ID"));
            intent.putExtra("TitleName",jsonObject.optString("Title"));
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * DeptId is set to the user's department only when it is empty, and it keeps that value, so
     * later queries reuse it. Date and type are added only when given. Page index and size always
     * go out.
     */
    public void requestAllSource(){

        HashMap<String, Object> formParams = new HashMap<String, Object>();
        if (DeptId == null || DeptId.length() == 0){

            DeptId = UIUtils.getUserDeptCode();
        }

        formParams.put("_deptCode",DeptId);

        if (ThemeDateEditText.getText().toString().length() > 0){

            formParams.put("themeDate",ThemeDateEditText.getText().toString());
        }
        if (ThemeType > 0){

            formParams.put("typeId",ThemeType);
        }

        formParams.put("pageindex", currentPage);
        formParams.put("pagesize", pageSize);
        SyncTask task = new SyncTask(this, 0,
                formParams, "api/Theme/GetThemeSettingListByPage", 23);
        task.execute();
    }


    /**
     * 主题列表查询结果格式化显示
     */
    public void initPartyManagementSource(JSONObject jsonObject) {
        if (jsonObject != null) {
            // When the response has no "list", jsonArray keeps its earlier rows; it becomes an
            // empty array only if nothing was loaded yet.
            if (jsonObject.has("list")){
                jsonArray = jsonObject.optJSONArray("list");
            }
            if (jsonArray == null) {

                jsonArray = new JSONArray();
            }
            // totalPage is RecordCount divided by pageSize, rounded up. For example, with pageSize
            // 20, 45 records give 45 % 20 = 5, so 2 + 1 = 3 pages; 40 records give exactly 2.
            int size = jsonObject.optInt("RecordCount");
            if (size % pageSize == 0) {

                totalPage = size / pageSize;
            } else {
                totalPage = size / pageSize + 1;
            }
            // Zero records would give 0 pages; forcing 1 keeps currentPage < totalPage false, so
            // load-more ends in the no-more-data branch.
            if (totalPage == 0) {
                totalPage = 1;
            }

            listItemAdapter.setAdapterSource(jsonArray);
            listItemAdapter.notifyDataSetChanged();

            // An empty result also tells the list to show its no-data state.
            if (size == 0){
                list.setNoData();
            }
        }
    }

    /*
     * 记录返回数据条数
     */
    public void setDataCount(int count) {
        // Keeps the count for nextPage's choice of message. On page 1 the list is also told this
        // is the first data.
        dataCount = count;

        if (currentPage == 1) {
            list.setFirstData();
        }
    }

    /**
     * 上拉加载
     */
    public void nextPage() {
        // The refresh indicator is stopped first, whether or not another request follows.
        list.onRefreshComplete();

        // Only moves forward while pages remain. For example, with currentPage 3 and totalPage 3
        // no request is sent and a toast is shown instead: no-data when dataCount is 0, otherwise
        // next_error.
        if (currentPage < totalPage) {
            currentPage = currentPage + 1;
            requestAllSource();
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
     * 下拉刷新
     */
    public void prePage() {
        list.onRefreshComplete();

        // The page never goes below 1; on page 1 a pull simply reloads page 1.
        if (currentPage > 1) {
            currentPage = currentPage - 1;
        }
        requestAllSource();
    }

    /**
     * 重置
     */
    public void firstPage() {
        list.onRefreshComplete();

        currentPage = 1;
        requestAllSource();
    }

    /**
     * 页面返回时刷新列表
     */
    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this is the first load too, and it reloads
        // after returning from the add or detail screens.
        requestAllSource();
    }

    @Override
    public void onRefresh() {

        // A pull-down moves to the previous page rather than back to the first one.
        prePage();
    }

    @Override
    public void onLoadMore() {

        nextPage();
    }

    /**
     * 首次加载
     */
    @Override
    public void onLoadFirstPage() {
        firstPage();
    }

    /**
     * Read inside the tree listeners to close the popup; it is assigned below, before the popup is
     * shown.
     */
    PopupWindow popupWindow;
    View contentView;
    private void showPopWindow() {
        try {
            contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_orgdept_layout, null);
            mTree = (ListView) contentView.findViewById(R.id.orgdept_listview);
            // The SimpleTreeAdapter constructor declares IllegalArgumentException and
            // IllegalAccessException, hence the catch blocks. A new adapter over UIUtils.mDatas is
            // built each time the popup opens.
            mAdapter = new SimpleTreeAdapter<FileBean>(mTree, this, UIUtils.mDatas,1);
            mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                    // A plain click accepts only leaf departments; a long-press below accepts any
                    // node. Both set the shared UIUtils.bumenid, close the popup, set window alpha
                    // to 1 and fill DeptName.
                    if (node.isLeaf()) {
                        UIUtils.bumenid = node.getId();
                        popupWindow.dismiss();
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1;
                        getWindow().setAttributes(lp);

                        DeptName.setText(node.getName());

                        // Picking a department only stores its code; the list changes on the next
                        // query, such as the "select" button.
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
                    lp.alpha = 1;
                    getWindow().setAttributes(lp);
                    DeptName.setText(node.getName());
                    DeptId = node.getCode();
                    // Returning true consumes the long-press so it is not also handled as a click.
                    return true;
                }
            });
            mTree.setAdapter(mAdapter);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // The popup is 20 px narrower than UIUtils.SCREEN_WIDTH and as tall as its content.
        popupWindow = new PopupWindow(contentView, UIUtils.SCREEN_WIDTH - 20,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
                (Bitmap) null));

        // The tree drops down below the Right_Layout view.
        popupWindow.showAsDropDown(findViewById(R.id.Right_Layout));


    }
    /**
     * Tree adapter for the department popup; showPopWindow replaces it on each opening.
     */
    SimpleTreeAdapter<FileBean> mAdapter ;
}
