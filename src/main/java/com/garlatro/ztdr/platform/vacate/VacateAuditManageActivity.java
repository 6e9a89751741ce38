/*
 * Lists leave requests for review in two tabs, with an optional date range and paging. The tab
 * choice sets Status, which is sent as Result together with the dates, currentPage and pageSize to
 * a SyncTask for "035". initLeaveSource takes a response object, keeps its pList as the current
 * page in jsonArray, recomputes totalPage and refreshes the adapter; setDataCount records the
 * total count. Pull gestures on ExtendListView map to previous, next and first page. Tapping a row
 * opens VacateAuditActivity with that row's JSON.
 */
package com.garlatro.ztdr.platform.vacate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.adapter.LeaveCheckListAdapter;
import com.garlatro.ztdr.platform.baselist.ExtendListView;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VacateAuditManageActivity extends BaseActivity implements ExtendListView.IXListViewListener {

    private LinearLayout leave_select_layout;
    private LinearLayout select;

     public ExtendListView list;
    private LeaveCheckListAdapter listItemAdapter;

    /**
     * Holds the rows of the page last loaded. Row clicks index into it, so it must match what the
     * adapter shows.
     */
    private JSONArray jsonArray = null;
    /**
     * Declared here as an Activity, so it hides any inherited field of the same name. It is set in
     * onCreate and used for toasts.
     */
    private Activity mContext;
    private EditText BeginDateEditText;
    private EditText EndDateEditText;
    /**
     * The selected tab: 0 for the first, 1 for the second. It is sent as Result on every request.
     */
    private int Status = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_check_list_layout);

        getActivityHelper().setActionBarIconButton(R.drawable.ic_title_home, R.string.description_home, 0, "");
        getActivityHelper().setActionBarTitle(getString(R.string.home_btn_qjsq), 0, true);

        mContext = this;
        initView();
    }

    private void initView() {

        leave_select_layout = (LinearLayout) findViewById(R.id.select_layout);
        ivTitleBtnText = (TextView) findViewById(R.id.ivTitleBtnRigh);
        ivTitleBtnText.setBackgroundResource(R.drawable.ic_title_search);
        ivTitleBtnText.setOnClickListener(searchClickListener);

        ((TextView) findViewById(R.id.tvTag1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPageSelected(0);
            }
        });
        ((TextView) findViewById(R.id.tvTag2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPageSelected(1);
            }
        });

        BeginDateEditText = (EditText) findViewById(R.id.BeginDate);
        EndDateEditText = (EditText) findViewById(R.id.EndDate);

        BeginDateEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    openChartDateDialog(BeginDateEditText);
                }
                return false;
            }
        });

        EndDateEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    openChartDateDialog(EndDateEditText);
                }
                return false;
            }
        });

        select = (LinearLayout) findViewById(R.id.select);
        select.setOnClickListener(selectClickListener);

        listItemAdapter = new LeaveCheckListAdapter(this, new JSONArray());

        list = ((ExtendListView) findViewById(R.id.List));
        list.setAdapter(listItemAdapter);
        // Pull loading is enabled. The list calls onRefresh, onLoadMore and onLoadFirstPage on
        // this activity, its listener.
        list.setPullLoadEnable(true);
        list.setXListViewListener(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                leaveListItemClick(arg1, arg2);
            }
        });
    }

    public void onPageSelected(int arg0) {
        // Switching tabs restarts at page 1 before reloading, so a page number from the other tab
        // is not reused.
        currentPage = 1;
        switch (arg0) {
            case 0:
                ((TextView) findViewById(R.id.tvTag1))
                        .setTextColor(getResources()
                                .getColor(R.color.white));
                ((TextView) findViewById(R.id.tvTag2))
                        .setTextColor(getResources()
                                .getColor(R.color.head_login_bar_bg));

                ((TextView) findViewById(R.id.tvTag1))
                        .setBackgroundColor(getResources().getColor(
                                R.color.head_login_bar_bg));
                ((TextView) findViewById(R.id.tvTag2))
                        .setBackgroundColor(getResources().getColor(R.color.white));

                Status = 0;
                requestAllLeaveSource();
                break;
            case 1:
                ((TextView) findViewById(R.id.tvTag1))
                        .setTextColor(getResources()
                                .getColor(R.color.head_login_bar_bg));
                ((TextView) findViewById(R.id.tvTag2))
                        .setTextColor(getResources().getColor(
                                R.color.white));

                ((TextView) findViewById(R.id.tvTag1))
                        .setBackgroundColor(getResources().getColor(R.color.white));
                ((TextView) findViewById(R.id.tvTag2))
                        .setBackgroundColor(
                                getResources().getColor(R.color.head_login_bar_bg));

                Status = 1;
                requestAllLeaveSource();
                break;
            default:
                break;
        }
    }

    private void leaveListItemClick(View arg1, int arg2) {

        try {
            // The row position is one ahead of the array index, so position 1 opens jsonArray
            // element 0. The whole row travels as a string and is parsed again by the audit
            // screen.
            JSONObject jsonObject = jsonArray.getJSONObject(arg2 - 1);
            Intent intent = new Intent(this, VacateAuditActivity.class);
            intent.putExtra("InfoJson", jsonObject.toString());
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The search button only toggles the filter panel. The query runs from the select
            // button.
            if (leave_select_layout.getVisibility() == View.GONE)
                leave_select_layout.setVisibility(View.VISIBLE);
            else
                leave_select_layout.setVisibility(View.GONE);
        }
    };

    View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            leave_select_layout.setVisibility(View.GONE);
            currentPage = 1; // 新的查询从第一页起
            requestAllLeaveSource();
        }
    };

    public void requestAllLeaveSource() {

        HashMap<String, Object> formParams = new HashMap<>();

        // Empty date fields are left out of the request. A filled one gets a start-of-day or
        // end-of-day time and is URL-encoded, so the same date in both fields covers that whole
        // day, from 00:00:00 to 23:59:59.
        if (BeginDateEditText.getText().toString().trim().length() > 0)
            formParams.put("BeginDate",
                    URLEncoder.encode(BeginDateEditText.getText().toString() + " 00:00:00"));

        if (EndDateEditText.getText().toString().trim().length() > 0)
            formParams.put("EndDate",
                    URLEncoder.encode(EndDateEditText.getText().toString() + " 23:59:59"));

        // PageIndex is the 1-based currentPage. currentPage, pageSize and totalPage are inherited
        // paging fields.
        formParams.put("PageIndex", currentPage);
        formParams.put("PageSize", pageSize);
        formParams.put("Result", Status);

        SyncTask syncTask = new SyncTask(this, formParams, "035", 61);
        syncTask.execute();
    }

    public void initLeaveSource(JSONObject jsonObject) {
        // The date fields keep their text, so paging, refresh and the other tab stay filtered.
        try {
            if (jsonObject == null)
                return;
            if (jsonObject.has("pList")) {
                // When pList is absent, jsonArray keeps the previous page's rows.
                jsonArray = (JSONArray) jsonObject.get("pList");
            }
            int size = jsonObject.optInt("Count");

            // This is ceiling division. Count 23 with pageSize 10 gives 2 full pages plus 1 for
            // the remainder of 3, so totalPage is 3, while Count 20 gives exactly 2. Count 0 gives
            // 0, which is then raised to 1 so paging still has one page.
            totalPage = (size % pageSize == 0) ? (size / pageSize) : (size / pageSize + 1);
            if (totalPage == 0)
                totalPage = 1;

            listItemAdapter.initListDateSource(jsonArray);
            listItemAdapter.notifyDataSetChanged();

            // A zero Count also puts the list into its no-data state.
            if (size == 0)
                list.setNoData();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the total row count that nextPage checks. On page 1 the list is also reset to its
     * first-data state.
     */
    public void setDataCount(int count) {
        dataCount = count;

        if (currentPage == 1)
            list.setFirstData();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, which covers the first showing after onCreate and the return
        // from the audit screen. The current page, tab and date filters are kept.
        requestAllLeaveSource();

        // Only the second tab's colors are repainted here. For tab 0 the look is left as the
        // layout or the last onPageSelected set it.
        if (Status != 0) {
            ((TextView) findViewById(R.id.tvTag1))
                    .setTextColor(getResources()
                            .getColor(R.color.head_login_bar_bg));
            ((TextView) findViewById(R.id.tvTag2))
                    .setTextColor(getResources().getColor(
                            R.color.white));

            ((TextView) findViewById(R.id.tvTag1))
                    .setBackgroundColor(getResources().getColor(R.color.white));
            ((TextView) findViewById(R.id.tvTag2))
                    .setBackgroundColor(
                            getResources().getColor(R.color.head_login_bar_bg));
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh steps back one page and reloads; on page 1 it just reloads page 1.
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


    public void nextPage() {
        // Each paging method stops the pull indicator first, whether or not a request follows.
        list.onRefreshComplete();
        // At the last page no request is sent. With dataCount 0 the list shows its no-data state
        // and a no-data toast; otherwise a different toast is shown.
        if (currentPage < totalPage) {
            currentPage = currentPage + 1;
            requestAllLeaveSource();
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
        if (currentPage > 1) {
            currentPage = currentPage - 1;
        }
        requestAllLeaveSource();
    }

    public void firstPage() {
        list.onRefreshComplete();
        // Going to the first page always sends a request, even if page 1 is already shown.
        currentPage = 1;
        requestAllLeaveSource();
    }
}
