/*
 * Shows a paged, filterable list of meetings fetched from the server, and opens a web page for a
 * tapped meeting. requestListSource builds the query from the filter panel, the chosen department
 * and the page counters, then starts a SyncTask. initMeetingSituationSource takes the reply,
 * replaces the list contents and recomputes the page count. Pull gestures on the ExtendListView go
 * to prePage, nextPage and firstPage, which move currentPage and request again. The department
 * filter comes from a tree popup whose node choice sets DeptId and the shared UIUtils.bumenid.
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

public class MeetingSituationListActivity extends BaseActivity implements  ExtendListView.IXListViewListener {
    private LinearLayout select_layout;
    private EditText BeginDateEditText;
    private EditText EndDateEditText;
    private EditText NameEditText;
    private EditText DeptName;
    private TextView select;
    private Activity mContext;
    public ExtendListView list;
    private MeetingSituationListAdapter listItemAdapter;
    /**
     * Holds only the page last returned; stays null until the first reply that carries a Data key.
     */
    private JSONArray jsonArray = null;

    /**
     * Empty means no department was picked; requestListSource then fills it with the user's own
     * department code and keeps that value for later requests.
     */
    private String DeptId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_situation_list_layout);
        mContext = this;
        initView();
    }
    /**
     * 初始化当前页面的所有控件
     */
    private void initView() {
        findViewById(R.id.ivTitleBtnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetingSituationListActivity.this.finish();
            }
        });
        ivTitleName = (TextView) findViewById(R.id.ivTitleName); // 屏幕头标题
        ivTitleBtnText = (TextView) findViewById(R.id.ivTitleBtnRigh); // 标题右侧按钮
        ivTitleName.setText(R.string.home_btn_hyqk);

        ivTitleBtnText.setBackgroundResource(R.drawable.ic_title_search);// 设置搜索按钮
        ivTitleBtnText.setVisibility(View.VISIBLE);
        ivTitleBtnText.setText("");
        ivTitleBtnText.setOnClickListener(searchClickListener);
        select_layout = (LinearLayout)findViewById(R.id.select_layout);
        BeginDateEditText =(EditText) findViewById(R.id.BeginDate);
        EndDateEditText = (EditText) findViewById(R.id.EndDate);
        // Only ACTION_DOWN opens the picker, so one tap opens one dialog instead of one per move
        // or up event; returning false lets the EditText still handle the touch itself.
        BeginDateEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    DateTimePickerActivityDialog dateTimePicKDialog = new DateTimePickerActivityDialog(mContext);
                    dateTimePicKDialog.dateTimePicKDialog(BeginDateEditText,1,2);
                }
                return false;
            }
        });
        EndDateEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    DateTimePickerActivityDialog dateTimePicKDialog = new DateTimePickerActivityDialog(mContext);
                    dateTimePicKDialog.dateTimePicKDialog(EndDateEditText,1,2);
                }
                return false;
            }
        });
        NameEditText =(EditText) findViewById(R.id.Name);
        DeptName = (EditText) findViewById(R.id.DeptName);
        // Opens the department tree popup instead of typing; returning false keeps the field's
        // normal touch handling.
        DeptName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction()==MotionEvent.ACTION_DOWN){
                    showPopWindow();
                }
                return false;
            }
        });

        select =(TextView)findViewById(R.id.select);
        select.setOnClickListener(selectClickListener);
        list = (ExtendListView)findViewById(R.id.ListView);
        // Registering this activity as the listener routes pull-to-refresh, load-more and
        // first-page gestures to onRefresh, onLoadMore and onLoadFirstPage.
        list.setPullLoadEnable(true);
        list.setXListViewListener(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listItemClick(view,position);
            }
        });
        // Starts with an empty array so the list can be drawn before the first reply arrives.
        listItemAdapter = new MeetingSituationListAdapter(mContext,new JSONArray());
        list.setAdapter(listItemAdapter);
    }
    /**
     * 列表单击事件
     */
    private void listItemClick(View view, int position){
        try {
            // The list position is one ahead of the array index, so tapping position 1 opens
            // element 0.
            JSONObject jsonObject = jsonArray.getJSONObject(position-1);
            jumpNextActivity(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void jumpNextActivity(JSONObject jsonObject) {
        Intent intent = new Intent(this, WebViewActivity.class);
        // optInt yields 0 when the item has no ID, so the page is then opened with id=0.
        intent.putExtra("RequestUrl","http://"+UIUtils.BASE_IP+":"+UIUtils.BASE_PORT+"/Pages/ActivityManagement/MeetingInfo/phoneinfo.html?id="+jsonObject.optInt("ID"));
        intent.putExtra("ID",jsonObject.optInt("ID"));
        intent.putExtra("tag","MeetingInfo");
        intent.putExtra("TitleName","会议情况");
        startActivity(intent);
    }
    /**
     * 请求会议情况列表
     */
    public void requestListSource() {
        HashMap<String, Object> formParams = new HashMap<String, Object>();
        if(DeptId==null||DeptId.length()==0){
            // Falls back to the user's department and stores it, so later pages keep the same
            // filter until a tree node replaces it.
            DeptId = UIUtils.getUserDeptCode();
        }
        formParams.put("departcode",DeptId);
        formParams.put("starttime",BeginDateEditText.getText().toString());
        formParams.put("endtime",EndDateEditText.getText().toString());
        // An empty name sends an empty key; a typed name is URL-encoded before it is sent.
        formParams.put("key","");
        if (NameEditText.getText().toString().length()>0){
            formParams.put("key",URLEncoder.encode(NameEditText.getText().toString()));
        }
        formParams.put("resource",1);
        formParams.put("pageindex", currentPage);
        formParams.put("pagesize", pageSize);
        // The number 116 is passed along with the endpoint path; the reply is handled outside this
        // method.
        SyncTask st = new SyncTask(this, formParams, "api/Activity/GetMeetingListByPage", 116);
        st.execute();
    }
    /**
     * 处理返回的会议情况列表
     */
    public void initMeetingSituationSource(JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                if (jsonObject.has("Data")) {
                    // The array is replaced, not appended, so the list shows one page at a time; a
                    // reply without Data keeps the previous page on screen.
                    jsonArray = (JSONArray) jsonObject.get("Data");
                }
                int size = jsonObject.optInt("RecordCount");
                // Rounds the record count up to whole pages: 45 records with a page size of 20
                // gives 2 full pages plus 1, so 3.
                totalPage = (size % pageSize) == 0 ? size / pageSize : size / pageSize + 1;
                // A RecordCount of 0 or a missing one gives 0 pages; forcing 1 keeps currentPage <
                // totalPage false, so nextPage makes no request.
                if (totalPage == 0) {
                    totalPage = 1;
                }
                listItemAdapter.setJsonArroy(jsonArray);
                listItemAdapter.notifyDataSetChanged();
                if(size==0){
                    list.setNoData();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //设置共多少条
    public void setDataCount(int count) {
        dataCount = count;
        // Only the first page resets the list to its first-data state; later pages leave it as it
        // is.
        if (currentPage == 1) {
            list.setFirstData();
        }
    }

    /**
     * 下一页
     */
    public void nextPage() {
        // Ends the list's loading indicator before deciding, so the spinner also stops when no
        // request follows.
        list.onRefreshComplete();
        if (currentPage < totalPage) {
            currentPage++;
            requestListSource();
        } else {
            // On the last page, a zero total shows the empty state and a no-data toast, while a
            // nonzero total only shows a toast saying there is no next page.
            if(dataCount==0) {
                list.setNoData();
                UIUtils.toast(mContext,R.string.no_data_return);
            }else{
                UIUtils.toast(mContext,R.string.next_error);
            }

        }
    }
    /**
     * 上一页
     */
    public void prePage() {
        list.onRefreshComplete();
        // On page 1 the counter stays put, but the request still runs, so a pull-down on the first
        // page reloads it.
        if (currentPage > 1) {
            currentPage--;
        }
        requestListSource();
    }
    /**
     * 第一页
     */
    public void firstPage() {
        list.onRefreshComplete();
        currentPage = 1;
        requestListSource();
    }
    /**
     * 重写resume
     */
    @Override
    public void onResume() {
        super.onResume();
        // Also serves as the first load, since onResume follows onCreate, and reloads the current
        // page after returning from the web page.
        requestListSource();
    }
    /**
     * 刷新,获取上一页
     */
    @Override
    public void onRefresh() {
        prePage();
    }
    /**
     * 加载更多，获取下页
     */
    @Override
    public void onLoadMore() {
        nextPage();
    }
    /**
     *获取第一页
     */
    @Override
    public void onLoadFirstPage() {
        firstPage();
    }

    private ListView mTree;
    PopupWindow popupWindow ;
    View contentView;
    SimpleTreeAdapter<FileBean> mAdapter;
    /**
     * 搜索
     */
    View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles the filter panel; choosing a filter does not hide it here.
            if(select_layout.getVisibility()== View.GONE){
                select_layout.setVisibility(View.VISIBLE);
            }else{
                select_layout.setVisibility(View.GONE);
            }
        }
    };

    View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the panel and restarts paging so results from the old filter's page counter
            // are not mixed in.
            select_layout.setVisibility(View.GONE);
            currentPage = 1; // 新的查询从第一页起
            requestListSource();
        }
    };

    private void showPopWindow() {
        try{
            contentView = LayoutInflater.from(MeetingSituationListActivity.this).inflate(R.layout.popwindow_orgdept_layout,null);
            mTree = (ListView) contentView.findViewById(R.id.orgdept_listview);
            // Builds a new tree view and adapter on each opening from the shared UIUtils.mDatas
            // list; the 1 is passed through unchanged.
            mAdapter = new SimpleTreeAdapter<FileBean>(mTree, this, UIUtils.mDatas,1);
            mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                    // Only leaf nodes are chosen on a normal tap; taps on inner nodes are left to
                    // the adapter.
                    if (node.isLeaf()) {
                        UIUtils.bumenid = node.getId();
                        popupWindow.dismiss();
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        // Sets the window back to fully opaque before the chosen department is
                        // shown.
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                        DeptName.setText(node.getName());
                        // The node's code, not its id, becomes the departcode of the next request,
                        // while its id goes to UIUtils.bumenid.
                        DeptId = node.getCode();
                    }
                }

            });

            mAdapter.setOnTreeNodeLongClickListener(new TreeListViewAdapter.OnTreeNodeLongClickListener() {
                @Override
                public boolean onLongClick(Node node, int position) {

                    // A long press chooses any node, leaf or not, with the same effects as a leaf
                    // tap.
                    UIUtils.bumenid = node.getId();
                    popupWindow.dismiss();
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);

                    DeptName.setText(node.getName());
                    DeptId = node.getCode();

                    // Returning true marks the long press as consumed.
                    return true;
                }
            });
            mTree.setAdapter(mAdapter);


        }
        catch (IllegalArgumentException e){
            e.printStackTrace();
        }
        catch (IllegalAccessException e){
            e.printStackTrace();
        }
        popupWindow = new PopupWindow(contentView,
                UIUtils.SCREEN_WIDTH, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable, even an empty one, is what lets outside touches and the back key
        // dismiss the popup on older Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(
                getResources(), (Bitmap) null));
        // Drops the popup below the title bar's right area, not below the department field.
        popupWindow.showAsDropDown(findViewById(R.id.Right_Layout));

    }
}
