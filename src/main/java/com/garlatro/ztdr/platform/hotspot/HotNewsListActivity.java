/*
 * Paged list of hot-news entries with a collapsible search panel, date filters, an add button and
 * a detail view for each row. Each fetch goes through requestListSource, which builds the query
 * from the filter boxes and the inherited currentPage and pageSize fields and sends it with
 * SyncTask; the reply is handed to initHotNewsSource, which replaces the adapter's rows and
 * recomputes totalPage. Pull gestures on the ExtendListView are mapped to prePage, nextPage and
 * firstPage, which move currentPage and refetch. onResume triggers a fetch, so the first page
 * loads when the screen opens and the current page reloads on every return, such as after adding
 * an entry.
 */
package com.garlatro.ztdr.platform.hotspot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.adapter.HotSpotListAdapter;
import com.garlatro.ztdr.platform.baselist.ExtendListView;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.tablet.WebViewActivity;
import com.garlatro.ztdr.platform.ui.widget.DateTimePickerActivityDialog;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热点新闻
 */
public class HotNewsListActivity extends BaseActivity implements
        ExtendListView.IXListViewListener {
    /**
     * Holds the rows of the page most recently received; it stays null until a reply containing
     * "Data" arrives.
     */
    private JSONArray jsonArray = null;
    private HotSpotListAdapter listItemAdapter;
    private EditText BeginDateEditText, EndDateEditText, NameEditText;
    private TextView select;
    private LinearLayout select_layout;
    public com.garlatro.ztdr.platform.baselist.ExtendListView list;
    private Activity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_news_list_layout);


        this.getIntent().getExtras();

        // Kept as a plain Activity so the anonymous listeners below can pass it to dialogs and
        // toasts.
        mContext = this;
        initView();

    }


    private void initView() {
        // 返回按钮
        findViewById(R.id.ivTitleBtnLeft).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        ivTitleName = (TextView) findViewById(R.id.ivTitleName);
        ivTitleBtnText = (TextView) findViewById(R.id.ivTitleBtnRigh);

        ivTitleName.setText(R.string.home_btn_rdxw);
        // 搜索按钮的监听器
        ivTitleBtnText.setBackgroundResource(R.drawable.ic_title_search);
        ivTitleBtnText.setVisibility(View.VISIBLE);
        ivTitleBtnText.setText("");
        ivTitleBtnText.setOnClickListener(searchClickListener);

        // 添加按钮的监听器
        ivTitleBtnText2 = (TextView) findViewById(R.id.ivTitleBtnRigh_Two);
        ivTitleBtnText2.setBackgroundResource(R.drawable.ic_title_add);
        ivTitleBtnText2.setVisibility(View.VISIBLE);
        ivTitleBtnText2.setText("");
        ivTitleBtnText2.setOnClickListener(addClickListener);

        BeginDateEditText = (EditText) findViewById(R.id.BeginDate);
        EndDateEditText = (EditText) findViewById(R.id.EndDate);
        // A new date picker is opened on each press, and returning false lets the EditText still
        // handle the touch itself.
        BeginDateEditText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DateTimePickerActivityDialog dateTimePicKDialog = new DateTimePickerActivityDialog(
                            mContext);
                    dateTimePicKDialog.dateTimePicKDialog(BeginDateEditText, 1);
                }
                return false;
            }
        });
        EndDateEditText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DateTimePickerActivityDialog dateTimePicKDialog = new DateTimePickerActivityDialog(
                            mContext);
                    dateTimePicKDialog.dateTimePicKDialog(EndDateEditText, 1);
                }
                return false;
            }
        });

        select_layout = (LinearLayout) findViewById(R.id.select_layout);
        NameEditText = (EditText) findViewById(R.id.Name);
        select = (TextView) findViewById(R.id.select);
        select.setOnClickListener(selectClickListener);

        list = (ExtendListView) findViewById(R.id.ListView);

        // Load-more is enabled so onLoadMore, and with it nextPage, can fire.
        list.setPullLoadEnable(true);
        list.setXListViewListener(this);
        list.setChoiceMode(android.widget.ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                listItemClick(view, position);
            }


        });
        // The adapter starts with an empty array, so the list is blank until the first reply is
        // applied.
        listItemAdapter = new HotSpotListAdapter(mContext, new JSONArray());
        list.setAdapter(listItemAdapter);

    }

    // search按钮的单击事件
    View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The search button only toggles the filter panel; the actual query runs from the
            // select button.
            if (select_layout.getVisibility() == View.GONE) {
                select_layout.setVisibility(View.VISIBLE);
            } else {
                select_layout.setVisibility(View.GONE);
            }
        }
    };

    // select按钮的单击事件
    View.OnClickListener selectClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            select_layout.setVisibility(View.GONE);
            currentPage = 1; // 新的查询从第一页起
            // Hiding the panel before the request means the user sees the list while the new page
            // loads.
            requestListSource();
        }
    };

    // add按钮的单击事件
    View.OnClickListener addClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            listItemAdd();
        }

    };


    private void listItemAdd() {
        // No data is passed to the add screen; new entries appear here only through the reload in
        // onResume.
        Intent intent = new Intent(this, HotNewsAddActivity.class);
        startActivity(intent);
    }


    private void listItemClick(View view, int position) {

        try {
            // List positions are one ahead of the array, so tapping position 1 opens the row at
            // index 0.
            JSONObject jsonObject = jsonArray.getJSONObject(position - 1);
            jumpNextActivity(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 跳转详情
     *
     * @param jsonObject
     */
    public void jumpNextActivity(JSONObject jsonObject) {
        Intent intent = new Intent(this, WebViewActivity.class);
        // optInt returns 0 when a row has no ID, and optString below returns an empty title, so
        // the page still opens for rows missing those fields.
        String RequestUrl = "http://" + UIUtils.BASE_IP + ":" + UIUtils.BASE_PORT + "/Pages/HotSpot/HotNews/phoneinfo.html?id=" + jsonObject.optInt("ID");
        intent.putExtra("RequestUrl", RequestUrl);
        intent.putExtra("TitleName", jsonObject.optString("Title"));
        startActivity(intent);
    }


    /*-----------------begin 数据后台交互-----------------------------*/
    public void requestListSource() {

        HashMap<String, Object> formParams = new HashMap<String, Object>();
        // Empty boxes add no key at all; only the search text is URL-encoded, using the platform's
        // default charset, while the dates are sent as typed.
        if (this.NameEditText.getText().toString().length() > 0) {
            formParams.put("key", URLEncoder.encode(this.NameEditText.getText()
                    .toString()));
        }
        if (this.BeginDateEditText.getText().toString().length() > 0) {
            formParams.put("startdate", this.BeginDateEditText.getText()
                    .toString());
        }
        if (this.EndDateEditText.getText().toString().length() > 0) {
            formParams
                    .put("enddate", this.EndDateEditText.getText().toString());
        }
        // These two filters are fixed for this screen and are sent with every page request.
        formParams.put("resource", 1);
        formParams.put("isHot", 0);
        // The current page, so paging and onResume reload whatever page is current (a search
        // starts again from page 1).
        formParams.put("pageindex", currentPage);
        formParams.put("pagesize", pageSize);
        // Code 110 is passed to SyncTask with the parameters; the reply is handled asynchronously
        // rather than here.
        SyncTask task = new SyncTask(this, formParams,
                "api/HotSpot/GetListByPage", 110);
        task.execute();
    }


    public void initHotNewsSource(JSONObject jsonObject) {
        try {

            // A null reply changes nothing, so the list keeps its previous rows and page count.
            if (jsonObject != null) {
                if (jsonObject.has("Data")) {
                    // When "Data" is missing, jsonArray keeps the previous page's rows, and those
                    // are what get pushed to the adapter below.
                    jsonArray = (JSONArray) jsonObject.get("Data");
                }
                int size = jsonObject.optInt("RecordCount");
                // Rounds up: a RecordCount of 25 with pageSize 10 gives 25 % 10 = 5, so 25 / 10 +
                // 1 = 3 pages; a missing count reads as 0.
                totalPage = (size % pageSize == 0 ? (size / pageSize)
                        : (size / pageSize + 1));
                // Zero records would give zero pages, so the count is raised to 1 to keep
                // currentPage 1 within range.
                if (totalPage == 0) {
                    totalPage = 1;
                }
                // Each page replaces the adapter's rows instead of adding to them, so only one
                // page is shown at a time.
                listItemAdapter.setJsonArroy(jsonArray);
                listItemAdapter.notifyDataSetChanged();
                if (size == 0) {//没有数据
                    list.setNoData();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void setDataCount(int count) {
        // Stored so nextPage can tell an empty result from the last page; on page 1 it also resets
        // the list's first-page state.
        this.dataCount = count;
        if (currentPage == 1) {//翻到了第一页
            list.setFirstData();
        }
    }

    /**
     * 下一页
     */
    public void nextPage() {
        // The pull indicator is cleared first, so it stops even when no new request follows.
        list.onRefreshComplete();
        // With 3 pages, page 3 sends no request; the toast then says there is no data if the last
        // count was 0, otherwise that no further page exists.
        if (currentPage < totalPage) {
            currentPage++;
            requestListSource();
        } else {
            if (this.dataCount == 0) {
                list.setNoData();
                UIUtils.toast(mContext, R.string.no_data_return);
            } else {
                UIUtils.toast(mContext, R.string.next_error);
            }
        }
    }

    /**
     * 上一页
     */
    public void prePage() {
        list.onRefreshComplete();
        // On page 1 the page number stays the same, but the request below still runs, so pulling
        // down there reloads page 1.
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

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate and after each return to the screen, fetching currentPage with
        // whatever filters are still in the boxes.
        requestListSource();
    }

    @Override
    public void onRefresh() {
        // Pull-down steps back one page rather than refreshing in place.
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

}
