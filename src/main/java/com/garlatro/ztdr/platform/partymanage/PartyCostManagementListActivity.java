/*
 * Shows a paged list of party-fee counts loaded from the server, with a hidden filter panel for
 * month and department. Opening or returning to the screen calls requestAllSource, which posts the
 * month filter, department code and page position to the server through SyncTask.
 * initPartyCostManagementSource and setDataCount take the server's answer, work out the page count
 * and refill the adapter. The pull gestures of the list move currentPage back or forward and
 * request again. A popup department tree writes PartyDepartCode, which the next request reads.
 */
package com.garlatro.ztdr.platform.partymanage;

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
import android.widget.Spinner;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.adapter.PartyManagementListAdapter;
import com.garlatro.ztdr.platform.baselist.ExtendListView;
import com.garlatro.ztdr.platform.bean.FileBean;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;
import com.zhy.tree.bean.Node;
import com.zhy.tree.bean.TreeListViewAdapter;
import com.zhy.tree_view.SimpleTreeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 党费管理列表
 */
public class PartyCostManagementListActivity extends BaseActivity implements ExtendListView.IXListViewListener {

    private Activity mContext;
    /**
     * Holds the last "Data" array received; a response without "Data" leaves the previous array in
     * place.
     */
    private JSONArray jsonArray = null;
    public ExtendListView list = null;

    private PartyManagementListAdapter listItemAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zbxx_list_layout);
        mContext = this;

        // initView must run before the first request, because requestAllSource reads NameEditText
        // and would throw on a null field otherwise.
        initView();
        //请求
        requestAllSource();
    }

    /**
     * 初始化视图
     */
    private void initView(){
        //返回按钮
        findViewById(R.id.ivTitleBtnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //标题栏显示
        ivTitleName = (TextView) findViewById(R.id.ivTitleName);
        ivTitleBtnText = (TextView) findViewById(R.id.ivTitleBtnRigh);
        ivTitleName.setText(R.string.home_btn_dygl);

        //标题栏右边图标功能
        ivTitleBtnText.setBackgroundResource(R.drawable.ic_title_search);
        ivTitleBtnText.setVisibility(View.VISIBLE);
        ivTitleBtnText.setText("");
        ivTitleBtnText.setOnClickListener(searchClickListener);

        ivTitleBtnText2 = (TextView) findViewById(R.id.ivTitleBtnRigh_Two);
        ivTitleBtnText2.setBackgroundResource(R.drawable.ic_title_add);
        ivTitleBtnText2.setVisibility(View.VISIBLE);
        ivTitleBtnText2.setText("");
        ivTitleBtnText2.setOnClickListener(addClickListener);

        select_layout = (LinearLayout)findViewById(R.id.select_layout);
        NameEditText = (EditText)findViewById(R.id.Name);
        DeptName = (EditText)findViewById(R.id.DeptName);

        DeptName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The tree opens on the press itself; returning false lets the EditText still
                // handle the rest of the touch.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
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
        // The item click handler is empty, so tapping a row only marks it as the single chosen
        // row.
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // Starts with an empty array so the list has an adapter before the first response arrives.
        listItemAdapter = new PartyManagementListAdapter(mContext,new JSONArray());
        list.setAdapter(listItemAdapter);
    }

    @Override
    public void onResume(){
        // Reloading here also refreshes the list after returning from PartyFormActivity, the add
        // screen.
        super.onResume();
        //请求
        requestAllSource();
    }

    /**
     * 获取请求的资源
     */
    public void requestAllSource(){
        HashMap<String, Object> formParams= new HashMap<String, Object>();
        // An empty or null code means no department was picked in the tree, so the user's own
        // department is used.
        if(PartyDepartCode==null || PartyDepartCode.length()==0){
            PartyDepartCode = UIUtils.getUserDeptCode();
        }
        // The month filter is sent only when the field has text; an empty field queries all
        // months.
        if(NameEditText.getText().toString().length()>0){
            formParams.put("month", NameEditText.getText().toString());
        }
        formParams.put("departcode", PartyDepartCode);
        formParams.put("pageindex",currentPage);
        formParams.put("pagesize",pageSize);
        // The call is asynchronous, so the list changes only when the response is handed back
        // later.
        new SyncTask(this,0,formParams, "api/PartyFee/GetFeeCountByPage",22).execute();
    }

    /**
     * 初始化基础列表资源
     */
    public void initPartyCostManagementSource(JSONObject result) {
        try {
            if (result != null) {
                if (result.has("Data")) {
                    jsonArray = (JSONArray) result.get("Data");
                }
                int recordCount = result.optInt("RecordCount");//总记录数
                //总页数
                totalPage = recordCount%pageSize==0?recordCount/pageSize:recordCount/pageSize+1;
                // With no records the count would be 0; forcing 1 makes nextPage treat page 1 as
                // the last page.
                if(totalPage == 0){
                    totalPage = 1;
                }
                // The adapter gets only this response's array, so each request shows one page.
                listItemAdapter.setAdapterSource(jsonArray);
                listItemAdapter.notifyDataSetChanged();
                if(recordCount==0){
                    list.setNoData();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 获取记录总数
    public void setDataCount(int count) {
        dataCount = count;
        // setFirstData on the list is called only while on the first page.
        if(currentPage == 1){
            list.setFirstData();
        }
    }

    // 下一页
    public void nextPage() {
        list.onRefreshComplete();
        // At or past the last page no request is sent, and the message shown depends on whether
        // any record exists.
        if (currentPage >= totalPage) {
            if(dataCount == 0){
                list.setNoData();
                UIUtils.toast(mContext, R.string.no_data_return);
            }else{
                UIUtils.toast(mContext, R.string.next_error);
            }
        } else {
            currentPage++;
            requestAllSource();
        }
    }

    // 上一页
    public void prePage() {
        list.onRefreshComplete();
        // On page 1 the page stays the same but the request below still runs, so pulling down on
        // the first page reloads it.
        if (currentPage <= 1) {
        } else {
            currentPage--;
        }
        requestAllSource();
    }

    // 第一页
    public void firstPage() {
        list.onRefreshComplete();
        currentPage = 1;
        requestAllSource();

    }

    @Override
    public void onRefresh() {
        // Pulling down goes back one page rather than reloading the same page.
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

    private EditText NameEditText;

    //职务
    private Spinner PostSpinner;

    //部门
    private EditText DeptName;

    private LinearLayout select_layout;
    private TextView select;
    View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The search icon toggles the filter panel; nothing is requested until the query
            // button is pressed.
            if(select_layout.getVisibility() == View.GONE) {
                select_layout.setVisibility(View.VISIBLE);
            }else{
                select_layout.setVisibility(View.GONE);
            }
        }
    };


    //查询
    View.OnClickListener selectClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Hides the filter panel and reloads with the current filter values.
            select_layout.setVisibility(View.GONE);
            currentPage = 1; // 新的查询从第一页起
            requestAllSource();
        }
    };



    private View.OnClickListener addClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens the add form; onResume reloads the list when it returns.
            Intent i = new Intent(mContext, PartyFormActivity.class);
            startActivity(i);

        }
    };


    //popupwindows组织机构树
    View contentView;
    SimpleTreeAdapter<FileBean> mAdapter;
    PopupWindow popupWindow;
    private ListView mTree;

    private String PartyDepartCode = "";
    private List<FileBean> mDatas = new ArrayList<FileBean>();

    private JSONArray deptJsonArray;

    /**
     * 显示组织机构树
     */
    private void showPopWindow() {
        try {
            contentView = LayoutInflater.from(this).inflate(
                    R.layout.popwindow_orgdept_layout, null);
            mTree = (ListView) contentView.findViewById(R.id.orgdept_listview);

            // The tree is built from the department list kept in UIUtils.mDatas, not from this
            // class's mDatas.
            mAdapter = new SimpleTreeAdapter<FileBean>(mTree, this, UIUtils.mDatas, 1);
            mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                    // A short tap selects only leaf departments; branch nodes are left for the
                    // tree to expand or collapse.
                    if (node.isLeaf()) {
                        UIUtils.bumenid = node.getId();
                        popupWindow.dismiss();
                        // Resets the window to fully opaque after the popup closes.
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1.0f;
                        getWindow().setAttributes(lp);
                        DeptName.setText(node.getName());
                        // Stores the chosen code for the next request; the list is not reloaded
                        // until a query is run.
                        PartyDepartCode = node.getCode();
                    }
                }
            });
            mAdapter.setOnTreeNodeLongClickListener(new TreeListViewAdapter.OnTreeNodeLongClickListener() {
                @Override
                public boolean onLongClick(Node node, int position) {
                    // A long press selects any node, branch or leaf, with the same steps as a leaf
                    // tap.
                    UIUtils.bumenid = node.getId();
                    popupWindow.dismiss();
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    getWindow().setAttributes(lp);
                    DeptName.setText(node.getName());
                    PartyDepartCode = node.getCode();
                    return true;
                }
            });
            mTree.setAdapter(mAdapter);
            mTree.setAdapter(mAdapter);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // The popup is half the screen wide and as tall as its content.
        popupWindow = new PopupWindow(contentView, UIUtils.SCREEN_WIDTH / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);// 设置自定义控件中的组件是否可用
        popupWindow.setOutsideTouchable(true);// 设置弹出窗口是否消失
        // Giving the popup a background, even an empty bitmap, lets outside touches dismiss it
        // together with setOutsideTouchable.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        // Anchors the popup just below the title bar's right-hand area.
        popupWindow.showAsDropDown(findViewById(R.id.Right_Layout));
    }

    private void OnTreeNodeLongClickListener() {


    }

    //树形列表
    protected void initBumenListSource() {
        HashMap<String, Object> formParams = new HashMap<String, Object>();
        // Asks the server for the department tree with no parameters; the result comes back
        // through SyncTask's callback.
        new SyncTask(this, formParams, "Depart/GetDepartTree", 101).execute();
    }

}
