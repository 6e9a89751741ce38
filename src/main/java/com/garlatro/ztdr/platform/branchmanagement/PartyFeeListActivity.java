/*
 * Lists party fee counts for one month, a page at a time, starting from the user's department;
 * tapping a row that carries a DeptCode drills into that department from page 1. The month comes
 * from the BeginDate field or defaults to the current month in yyyy-MM form. Paging uses the same
 * pull scheme as the branch list: requestAllSource builds each query, and initPartyFeeSource and
 * setDataCount take each page reply. A title button, shown depending on the role, opens
 * PayAddActivity to record a payment.
 */
package com.garlatro.ztdr.platform.branchmanagement;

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
import com.garlatro.ztdr.platform.adapter.PartyFeeListAdapter;
import com.garlatro.ztdr.platform.baselist.ExtendListView;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.ui.widget.DateTimePickerActivityDialog;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartyFeeListActivity extends BaseActivity implements ExtendListView.IXListViewListener {

    private EditText BeginDateEditText;
    public ExtendListView list;
    private PartyFeeListAdapter listItemAdapter;
    private LinearLayout select_layout;
    private TextView select;
    private Activity mContext;
    /**
     * Rows of the current page, which row taps index into; null until a reply with Data arrives.
     */
    private JSONArray jsonArray = null;
    /**
     * Department being viewed; empty means the user's own, and a row tap replaces it, so later
     * pages and resumes stay in that department.
     */
    String DeptId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_fee_list_layout);
        mContext = this;
        initView();
    }

    private void initView() {
        findViewById(R.id.ivTitleBtnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PartyFeeListActivity.this.finish();
            }
        });
        ivTitleName = (TextView) findViewById(R.id.ivTitleName);
        ivTitleBtnText = (TextView) findViewById(R.id.ivTitleBtnRigh);
        ivTitleName.setText(R.string.home_btn_dfgl);
        ivTitleBtnText.setBackgroundResource(R.drawable.ic_title_search);
        ivTitleBtnText.setVisibility(View.VISIBLE);
        ivTitleBtnText.setText("");
        ivTitleBtnText.setOnClickListener(searchClickListener);
        // The pay button is shown only for role codes other than "xtgly".
        if (!UIUtils.getRoleCode().equals("xtgly")) {
            ivTitleBtnText2 = (TextView) findViewById(R.id.ivTitleBtnRigh_Two);
            ivTitleBtnText2.setBackgroundResource(0);
            ivTitleBtnText2.setVisibility(View.VISIBLE);
            ivTitleBtnText2.setText("缴费");
            ivTitleBtnText2.setOnClickListener(addClickListener);
        }
        BeginDateEditText = (EditText) findViewById(R.id.BeginDate);
        // Touching the date field opens a date picker bound to it; returning false lets the field
        // still handle the touch.
        BeginDateEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    DateTimePickerActivityDialog dateTimePicKDialog = new DateTimePickerActivityDialog(
                            PartyFeeListActivity.this.mContext);
                    dateTimePicKDialog.dateTimePicKDialog(BeginDateEditText, 1, 1);
                }
                return false;
            }
        });
        select_layout = (LinearLayout) findViewById(R.id.select_layout);
        select = (TextView) findViewById(R.id.select);
        select.setOnClickListener(selectClickListener);
        list = (ExtendListView) findViewById(R.id.ListView);
        list.setPullLoadEnable(true);
        list.setXListViewListener(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                listItemClick(arg1, arg2);
            }
        });
        listItemAdapter = new PartyFeeListAdapter(this, new JSONArray());
        list.setAdapter(listItemAdapter);
    }

    /**
     * 添加缴费记录
     */
    private void listItemAdd() {
        // Opens the payment form with no extras.
        Intent intent = new Intent(this, PayAddActivity.class);
        startActivity(intent);
    }
    /**
     * Only rows with a non-empty DeptCode react, and the tapped position is one higher than the
     * index, so position 1 reads record 0; other rows do nothing.
     */
    private void listItemClick(View view, int position) {
        try {
            JSONObject jsonObject = jsonArray.getJSONObject(position - 1);
            if (!jsonObject.optString("DeptCode").equals("")) {
                DeptId = jsonObject.optString("DeptCode");
                currentPage = 1; // 下级部门从第一页看起
                requestAllSource();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void jumpNextActivity(JSONObject jsonObject) {

    }

    public void requestAllSource() {
        HashMap<String, Object> formParams = new HashMap<String, Object>();
        // The current month goes in first and is overwritten when the date field has text, so an
        // empty field always queries the current month.
        formParams.put("month", UIUtils.getCurrentTime("yyyy-MM"));
        if (BeginDateEditText.getText().toString().length() > 0)
            formParams.put("month", BeginDateEditText.getText().toString());
        // A null or empty DeptId falls back to the user's department code and is kept for later
        // pages.
        if (DeptId==null||DeptId.length()==0){
            DeptId = UIUtils.getUserDeptCode();
        }
        formParams.put("departcode", DeptId);
        formParams.put("pageindex", currentPage);
        formParams.put("pagesize", pageSize);
        SyncTask task = new SyncTask(this, formParams, "api/PartyFeeCount/GetFeeCountByPage", 123);
        task.execute();
    }

    public void initPartyFeeSource(JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                if (jsonObject.has("Data")) {
                    jsonArray = (JSONArray) jsonObject.get("Data");
                }
                int size = jsonObject.optInt("RecordCount");
                // Ceiling division: 31 records at pageSize 10 give 4 pages, and 0 records give 0
                // pages, which is raised to 1 so no second page is ever requested.
                totalPage = size % pageSize == 0 ? size / pageSize : size / pageSize + 1;
                if (totalPage == 0) {
                    totalPage = 1;
                }
                listItemAdapter.setJsonArroy(jsonArray);
                listItemAdapter.notifyDataSetChanged();
                // The no-data state is set after the adapter has been refilled.
                if (size == 0) {
                    list.setNoData();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void setDataCount(int count) {
        dataCount = count;
        if (currentPage == 1) {
            list.setFirstData();
        }
    }

    /**
     * Moves on only while currentPage < totalPage; otherwise it shows a toast, and the no-data
     * state as well when the last setDataCount was 0.
     */
    public void nextPage() {
        list.onRefreshComplete();
        if (currentPage < totalPage) {
            currentPage++;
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
     * Steps back one page, stopping at 1, and always requests again, so at page 1 this reloads the
     * same page.
     */
    public void prePage() {
        list.onRefreshComplete();
        if (currentPage > 1) {
            currentPage--;
        }
        requestAllSource();
    }

    public void firstPage() {
        list.onRefreshComplete();
        currentPage = 1;
        requestAllSource();
    }

    @Override
    public void onResume() {
        // Reloads on every resume, so returning from PayAddActivity shows the current page again
        // for the same department and month.
        super.onResume();
        requestAllSource();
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

    View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (select_layout.getVisibility() == View.GONE) {
                select_layout.setVisibility(View.VISIBLE);
            } else {
                select_layout.setVisibility(View.GONE);
            }
        }
    };

    View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Hides the filter panel and queries with the chosen month.
            select_layout.setVisibility(View.GONE);
            currentPage = 1; // 新的查询从第一页起
            requestAllSource();
        }
    };
    View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listItemAdd();
        }
    };

}
