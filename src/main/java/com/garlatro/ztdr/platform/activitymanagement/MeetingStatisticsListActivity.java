/*
 * Shows a paged list of per-department meeting statistics, with a filter panel that can be hidden
 * or shown and that takes a date range and a department picked from a tree popup. Each query
 * builds a parameter map from the filters and from the paging fields inherited from BaseActivity,
 * then hands it to a SyncTask for the department meeting-count endpoint.
 * initMeetingStatisticsSource and setDataCount take a response and its row count, refreshing the
 * adapter, the page total and the list state. Pull gestures on the ExtendListView map to previous,
 * next and first page. Tapping a row stores that row's department code and opens a bottom popup,
 * whose two buttons open the attended or not-attended screen with that code.
 */
package com.garlatro.ztdr.platform.activitymanagement;

import android.app.Activity;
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.adapter.MeetingStatisticsListAdapter;
import com.garlatro.ztdr.platform.baselist.ExtendListView;
import com.garlatro.ztdr.platform.bean.FileBean;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.ui.widget.DateTimePickerActivityDialog;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;
import com.zhy.tree.bean.Node;
import com.zhy.tree.bean.TreeListViewAdapter;
import com.zhy.tree_view.SimpleTreeAdapter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingStatisticsListActivity extends BaseActivity implements ExtendListView.IXListViewListener, View.OnClickListener {
    public ExtendListView list;
    private MeetingStatisticsListAdapter listItemAdapter;
    private Activity mContext;
    /**
     * Rows of the latest page; stays null until a response carrying "Data" arrives, and
     * listItemClick reads rows from it by position.
     */
    private JSONArray jsonArray = null;
    private JSONObject fromJsonObject;
    private LinearLayout select_layout;
    /**
     * Department code sent as "departcode"; empty until the first request fills it with the user's
     * own code or a tree pick replaces it.
     */
    private String DeptId = "";
    private EditText BeginDateEditText, EndDateEditText, DeptName;
    private TextView select;
    /**
     * Code of the row tapped last, passed on by onClick to whichever detail screen the popup
     * opens.
     */
    private String DeptCode = "";
    View contentView;
    PopupWindow popupWindow;
    private View mPopView;
    private PopupWindow mPopupWindow;
    private ListView mTree;
    SimpleTreeAdapter<FileBean> mAdapter;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_statistics_list_layout);
        mContext = this;
        // Views are only wired here; the first fetch happens in onResume, which always follows
        // onCreate.
        initView();
    }

    /**
     * 界面初始化总函数
     */
    private void initView() {

        //back
        findViewById(R.id.ivTitleBtnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivTitleName = (TextView) findViewById(R.id.ivTitleName);
        ivTitleBtnText = (TextView) findViewById(R.id.ivTitleBtnRigh);
        ivTitleName.setText(R.string.home_btn_hytj);
        ivTitleBtnText.setBackgroundResource(R.drawable.ic_title_search);
        ivTitleBtnText.setVisibility(View.VISIBLE);
        ivTitleBtnText.setText("");
        ivTitleBtnText.setOnClickListener(searchClickListener);

        this.select_layout = ((LinearLayout) findViewById(R.id.select_layout));
        this.BeginDateEditText = ((EditText) findViewById(R.id.BeginDate));
        this.EndDateEditText = ((EditText) findViewById(R.id.EndDate));
        // Returning false lets the EditText go on handling the touch itself; a new picker dialog
        // is opened on each ACTION_DOWN.
        this.BeginDateEditText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DateTimePickerActivityDialog dateTimePicKDialog = new DateTimePickerActivityDialog(mContext);
                    dateTimePicKDialog.dateTimePicKDialog(BeginDateEditText, 1, 2);
                }
                return false;
            }
        });
        this.EndDateEditText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DateTimePickerActivityDialog dateTimePicKDialog = new DateTimePickerActivityDialog(mContext);
                    dateTimePicKDialog.dateTimePicKDialog(EndDateEditText, 1, 2);
                }
                return false;
            }
        });
        this.DeptName = ((EditText) findViewById(R.id.DeptName));
        // Department is not typed; touching the field opens the tree popup, whose click handlers
        // write both the shown name and DeptId.
        this.DeptName.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showPopWindow();
                }

                return false;
            }
        });
        this.select = ((TextView) findViewById(R.id.select));
        this.select.setOnClickListener(this.selectClickListener);

        list = (ExtendListView) findViewById(R.id.ListView);
        list.setPullLoadEnable(true);
        list.setXListViewListener(this);//实现XlistView的监听器
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listItemClick(view, position);
            }
        });

        // An empty array lets the list get an adapter before any response exists; later pages swap
        // its data through setJsonArroy.
        listItemAdapter = new MeetingStatisticsListAdapter(mContext, new JSONArray());
        list.setAdapter(listItemAdapter);
    }

    View.OnClickListener searchClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The search button in the title bar only toggles the filter panel; the query itself
            // runs from the select button.
            if (select_layout.getVisibility() == View.GONE) {
                select_layout.setVisibility(View.VISIBLE);
            } else {
                select_layout.setVisibility(View.GONE);
            }
        }
    };

    View.OnClickListener selectClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            select_layout.setVisibility(View.GONE);
            currentPage = 1; // 新的查询从第一页起
            requestListSource();
        }
    };

    private void listItemClick(View view, int position) {
        try {
            // The list position is shifted down by one before indexing the page rows, so position
            // 1 reads element 0 and position 3 reads element 2.
            DeptCode = jsonArray.getJSONObject(position - 1).optString("Code");
            showFileReportBottomPop();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestListSource() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Once filled from the user's department code, DeptId keeps that value for later queries
        // until a tree pick replaces it.
        if (DeptId == null || DeptId.length() == 0) {
            DeptId = UIUtils.getUserDeptCode();
        }
        map.put("departcode", DeptId);

        // Date bounds are added only when non-empty, so an empty field sends no "starttime" or
        // "endtime" key at all rather than an empty string.
        if (BeginDateEditText.getText().toString().length() > 0) {
            map.put("starttime", BeginDateEditText.getText().toString());
        }

        if (EndDateEditText.getText().toString().length() > 0) {
            map.put("endtime", EndDateEditText.getText().toString());
        }
        map.put("pageindex", currentPage);
        map.put("pagesize", pageSize);
        SyncTask task = new SyncTask(this, map, "api/Activity/GetDeptMeetingCountByPage", 117);
        task.execute();

    }

    public void initMeetingStatisticsSource(JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                // With no "Data" key, jsonArray keeps the previous page's rows, and those are set
                // on the adapter again below.
                if (jsonObject.has("Data")) {
                    jsonArray = (JSONArray) jsonObject.get("Data");
                }
                int count = jsonObject.optInt("RecordCount");
                // Ceiling division of the record count by page size: 23 records at 10 per page
                // gives 23 % 10 = 3, so 2 + 1 = 3 pages; 20 records gives exactly 2.
                totalPage = count % pageSize == 0 ? (count / pageSize) : count / pageSize + 1;
                // Zero records would give zero pages; clamping to 1 keeps currentPage 1 within
                // range, so nextPage then shows its end-of-data message.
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
     * The stored count lets nextPage tell "no data at all" from "no more pages"; on page 1 the
     * list is also told it holds first-page data.
     */
    public void setDataCount(int count) {
        this.dataCount = count;
        if (currentPage == 1) {
            list.setFirstData();
        }
    }

    /**
     * The loading indicator is closed first, whether or not another page is requested; for example
     * at page 3 of 3 only a toast is shown.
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
     * Steps back one page but never below 1, and requests in every case, so a pull-down on page 1
     * reloads page 1.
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
     * The current page is fetched again on every resume, including on return from the screens
     * opened by onClick.
     */
    @Override
    public void onResume() {
        super.onResume();
        requestListSource();
    }

    @Override
    public void onRefresh() {
        // Pull-down goes back a page rather than to the start; onLoadFirstPage is the path that
        // resets to page 1.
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
     * 选择部门弹框
     */
    @SuppressWarnings("deprecation")
    private void showPopWindow() {
        // 一个自定义的布局，作为显示的内容
        try {
            // The tree popup is rebuilt from UIUtils.mDatas on every touch, so it always reflects
            // that shared list as it is at that moment.
            contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_orgdept_layout, null);
            mTree = (ListView) contentView.findViewById(R.id.orgdept_listview);
            mAdapter = new SimpleTreeAdapter<FileBean>(mTree, this, UIUtils.mDatas,
                    1);
            mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {

                    // Only leaf nodes pick a department on a plain click; clicks on other nodes
                    // change nothing in this handler.
                    if (node.isLeaf()) {
                        // The node id goes into the shared static UIUtils.bumenid, while the code
                        // goes into DeptId, which is only sent by the next query.
                        UIUtils.bumenid = node.getId();
                        popupWindow.dismiss();
                        // Restores full window opacity whenever the popup is closed by a pick.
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
                    // A long click picks any node, leaf or not, and returns true so the event
                    // counts as handled.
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
        popupWindow = new PopupWindow(contentView, UIUtils.SCREEN_WIDTH - 20, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // An empty BitmapDrawable is set as background because older PopupWindow versions need a
        // background for outside touches to dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        // The popup drops down under the title bar's right-side layout and spans the screen width
        // minus 20 pixels.
        popupWindow.showAsDropDown(findViewById(R.id.Right_Layout));

    }

    /**
     * 类型弹框
     */
    @SuppressWarnings("deprecation")
    private void showFileReportBottomPop() {
        // Bottom action popup for the tapped row; it is placed by hand on N and later, and with
        // Gravity.BOTTOM before that.
        mPopView = LayoutInflater.from(this).inflate(R.layout.popup_meet_bottom_window, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mPopupWindow = new PopupWindow(mPopView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
            // Measuring with unspecified specs gives the content height before showing, which sets
            // the y position below.
            mPopupWindow.getContentView().measure(0, 0);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000022")));
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            mWidthPixels = dm.widthPixels;
            mHeightPixels = dm.heightPixels;
            int popHeight = mPopupWindow.getContentView().getMeasuredHeight(); //获取需要显示的popupwindow的高度
            // Top edge equals screen height minus popup height, so a 300 px popup on a 1920 px
            // screen is drawn at y = 1620, flush with the bottom.
            mPopupWindow.showAtLocation((View) findViewById(R.id.main_body), Gravity.NO_GRAVITY, 0, mHeightPixels - popHeight );
        } else {
            // On older versions the popup is focusable from construction; on newer ones it is
            // created non-focusable and made focusable further down.
            mPopupWindow = new PopupWindow(mPopView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000022")));
            mPopupWindow.showAtLocation((View) findViewById(R.id.main_body), Gravity.BOTTOM, 0, 0);
        }

        View v = mPopView.findViewById(R.id.main_body);
        // Alpha 200 of 255 leaves the popup background slightly see-through.
        v.getBackground().setAlpha(200); // 设置背景透明度

        v.findViewById(R.id.take_pic_btn).setOnClickListener(this);//到会
        v.findViewById(R.id.local_pic_btn).setOnClickListener(this);//未到会
        // These settings come after the popup is already showing, so update() at the end is what
        // applies them to the live window.
        mPopupWindow.setOutsideTouchable(true); // 设置点击屏幕其它地方弹出框消失
        mPopupWindow.setAnimationStyle(R.style.app_pop); // 设置动画
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();
    }

    @Override
    public void onClick(View v) {
        int view_id = v.getId();
        switch (view_id) {
            // take_pic_btn opens the attended list and local_pic_btn the not-attended list; both
            // send the same "DeptCode" extra.
            case R.id.take_pic_btn:
                Intent meetingIntent = new Intent(this, ActualMeetingListActivity.class);
                Bundle meetingBundle = new Bundle();
                // The code comes from the row last tapped in listItemClick.
                meetingBundle.putString("DeptCode", DeptCode);
                meetingIntent.putExtras(meetingBundle);
                startActivity(meetingIntent);
                break;
            case R.id.local_pic_btn:
                // An unknown view id falls through the switch and does nothing.
                Intent noMeetIntent = new Intent(this, NoMeetBracnchListActivity.class);
                Bundle noMeetBundle = new Bundle();
                noMeetBundle.putString("DeptCode", DeptCode);
                noMeetIntent.putExtras(noMeetBundle);
                startActivity(noMeetIntent);
                break;
        }
    }
}
