/*
 * Shows learning materials a page at a time, with a filter panel that can be folded away. The
 * "isFlag" extra picks the mode. Mode 0 lists the user's own items through GetListByMySelf, with
 * an add button and a public/private filter. Mode 1 lists all items through GetListByPage, with a
 * category filter. onResume, the filter button and the pull gestures all end in requestListSource,
 * which sends a SyncTask tagged 102. initLearningDataSource takes a response, replaces jsonArray
 * and recomputes totalPage from RecordCount. Tapping a row opens the item's detail page in
 * WebViewActivity. currentPage, pageSize, totalPage and dataCount are the shared paging state
 * these methods read and write.
 */
package com.garlatro.ztdr.platform.learningdata;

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
import com.garlatro.ztdr.platform.adapter.DropSpinnerListAdapter;
import com.garlatro.ztdr.platform.adapter.LearningDataListAdapter;
import com.garlatro.ztdr.platform.baselist.ExtendListView;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.tablet.WebViewActivity;
import com.garlatro.ztdr.platform.ui.widget.DateTimePickerActivityDialog;
import com.garlatro.ztdr.platform.ui.widget.DropAutoEditText;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线学习-资料列表界面
 */
public class LearningDataListActivity extends BaseActivity implements ExtendListView.IXListViewListener {
    /**
     * Category code from requestLTypeCode. It is sent only when the Post field has text.
     */
    public int type;
    /**
     * Public/private code from requestStateCode. It is sent as IsPublic only when the State field
     * has text.
     */
    public int state;
    public ExtendListView list;
    /**
     * 0 when the extra is missing. Some checks test for 0 and others for 1, so only the values 0
     * and 1 give a consistent screen.
     */
    public int isFlag;
    private Activity mContext;
    private EditText NameEditText;
    private DropAutoEditText Post;
    private EditText BeginDateEditText;
    private EditText EndDateEditText;
    private DropAutoEditText State;
    private LinearLayout select_layout;
    private TextView select;

    private LearningDataListAdapter listItemAdapter;
    /**
     * Rows of the most recent page. It stays null until a response carrying "Data" arrives.
     */
    private JSONArray jsonArray = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_data_list_layout);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("isFlag"))
            isFlag = bundle.getInt("isFlag");

        mContext = this;

        initView();
    }

    private void initView() {
        findViewById(R.id.ivTitleBtnLeft).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        ivTitleName = (TextView) findViewById(R.id.ivTitleName);
        ivTitleBtnText = (TextView) findViewById(R.id.ivTitleBtnRigh);

        // Only mode 0 gets the add button; both modes get the search toggle.
        if (isFlag == 0) {
            ivTitleName.setText(R.string.wdzlk);
            ivTitleBtnText2 = (TextView) findViewById(R.id.ivTitleBtnRigh_Two);
            ivTitleBtnText2.setBackgroundResource(R.drawable.ic_title_add);
            ivTitleBtnText2.setVisibility(View.VISIBLE);
            ivTitleBtnText2.setText("");

            ivTitleBtnText2.setOnClickListener(addClickListener);
        } else
            ivTitleName.setText(R.string.xxzlk);

        ivTitleBtnText.setBackgroundResource(R.drawable.ic_title_search);
        ivTitleBtnText.setVisibility(View.VISIBLE);
        ivTitleBtnText.setText("");
        ivTitleBtnText.setOnClickListener(searchClickListener);

        BeginDateEditText = (EditText) findViewById(R.id.BeginDate);
        EndDateEditText = (EditText) findViewById(R.id.EndDate);

        BeginDateEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The picker opens on ACTION_DOWN. Returning false lets the touch carry on to the
                // EditText.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DateTimePickerActivityDialog dateTimePicKDialog = new DateTimePickerActivityDialog(mContext);
                    dateTimePicKDialog.dateTimePicKDialog(BeginDateEditText, 1);
                }
                return false;
            }
        });
        EndDateEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DateTimePickerActivityDialog dateTimePicKDialog = new DateTimePickerActivityDialog(mContext);
                    dateTimePicKDialog.dateTimePicKDialog(EndDateEditText, 1);
                }
                return false;
            }
        });

        select_layout = (LinearLayout) findViewById(R.id.select_layout);

        NameEditText = (EditText) findViewById(R.id.Name);

        Post = (DropAutoEditText) findViewById(R.id.Post);
        DropSpinnerListAdapter adapterStationType1 = new DropSpinnerListAdapter(this, UIUtils.DataTypeArray);
        // Post offers the categories from UIUtils.DataTypeArray, and State offers the choices from
        // UIUtils.isPublicArray.
        Post.setAdapter(this, adapterStationType1, 9);

        State = (DropAutoEditText) findViewById(R.id.State);
        DropSpinnerListAdapter adapterStationType2 = new DropSpinnerListAdapter(this, UIUtils.isPublicArray);
        State.setAdapter(this, adapterStationType2, 10);

        // Each mode shows the filter row that matches the parameters requestListSource sends for
        // it.
        if (isFlag == 1) {
            findViewById(R.id.MutilPerson_layout2).setVisibility(View.GONE);
            findViewById(R.id.MutilPerson_layout1).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.MutilPerson_layout1).setVisibility(View.GONE);
            findViewById(R.id.MutilPerson_layout2).setVisibility(View.VISIBLE);
        }
        select = (TextView) findViewById(R.id.select);
        select.setOnClickListener(selectClickListener);

        list = (ExtendListView) findViewById(R.id.ListView);
        // With pull-loading on, the list's gestures arrive at onRefresh, onLoadMore and
        // onLoadFirstPage.
        list.setPullLoadEnable(true);
        list.setXListViewListener(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                listItemClick(view, position);
            }
        });

        // The adapter starts empty; initLearningDataSource gives it each new page.
        listItemAdapter = new LearningDataListAdapter(mContext, new JSONArray());
        list.setAdapter(listItemAdapter);
    }

    // 类型筛选条件
    public void requestLTypeCode(int type) {
        this.type = type;
    }

    // 状态筛选条件
    public void requestStateCode(int state) {
        this.state = state;
    }

    // 查询按钮
    View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // The search icon only shows or hides the filter panel. The query is sent by the
            // select button.
            if (select_layout.getVisibility() == View.GONE)
                select_layout.setVisibility(View.VISIBLE);
            else
                select_layout.setVisibility(View.GONE);
        }
    };

    // 增加按钮
    View.OnClickListener addClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            listItemAdd();
        }
    };

    // 查询按钮
    View.OnClickListener selectClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Hides the panel and requests with the current filters.
            select_layout.setVisibility(View.GONE);
            currentPage = 1; // 新的查询从第一页起
            requestListSource();
        }
    };

    private void listItemClick(View view, int position) {
        try {
            // The list position is shifted down by one before lookup, so position 1 reads
            // jsonArray index 0.
            JSONObject jsonObject = jsonArray.getJSONObject(position - 1);
            jumpNextActivity(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 跳转到到资料详情
    public void jumpNextActivity(JSONObject jsonObject) {
        Intent intent = new Intent(this, WebViewActivity.class);
        // The detail page depends on the mode, and the item ID goes in the query string. For
        // example, ID 42 in mode 0 gives .../MyLearnData/phoneinfo.html?id=42. optInt yields 0
        // when "ID" is absent.
        if (isFlag == 0)
            intent.putExtra(
                    "RequestUrl",
                    "http://" + UIUtils.BASE_IP + ":" + UIUtils.BASE_PORT + "/" + "Pages/LearningData/MyLearnData/phoneinfo.html?id="
                            + jsonObject.optInt("ID"));
        else
            intent.putExtra(
                    "RequestUrl",
                    "http://" + UIUtils.BASE_IP + ":" + UIUtils.BASE_PORT + "/" + "Pages/LearningData/LearnData/phoneinfo.html?id="
                            + jsonObject.optInt("ID"));
        intent.putExtra("ID", jsonObject.optInt("ID"));
        intent.putExtra("tag", "learndata");
        intent.putExtra("TitleName", "学习资料");
        startActivity(intent);
    }

    // 跳转到增加界面
    private void listItemAdd() {
        // When this screen comes back to the front, onResume reloads the list, so a new item
        // appears without further steps.
        Intent intent = new Intent(this, LearningDataAddActivity.class);
        startActivity(intent);
    }

    /**
     * Builds the query from the filters. A text filter is added only when its field is non-empty,
     * while resource, pageindex and pagesize are always sent. Mode 1 can add "type"; any other
     * mode can add "IsPublic" and uses the own-items endpoint.
     */
    public void requestListSource() {
        if (isFlag == 1) {
            HashMap<String, Object> formParams = new HashMap<String, Object>();
            if (NameEditText.getText().toString().length() > 0)
                formParams.put("key", URLEncoder.encode(NameEditText.getText().toString()));
            if (BeginDateEditText.getText().toString().length() > 0)
                formParams.put("startdate", BeginDateEditText.getText().toString());
            if (EndDateEditText.getText().toString().length() > 0)
                formParams.put("enddate", EndDateEditText.getText().toString());
            // Presence is judged from the dropdown's text, but the value sent is the stored code.
            if (Post.getText().toString().length() > 0)
                formParams.put("type", type);
            formParams.put("resource", 1);
            formParams.put("pageindex", currentPage);
            formParams.put("pagesize", pageSize);

            new SyncTask(this, formParams, "api/LearnData/GetListByPage",
                    102).execute();
        } else {
            HashMap<String, Object> formParams = new HashMap<String, Object>();
            if (BeginDateEditText.getText().toString().length() > 0)
                formParams.put("startdate", BeginDateEditText.getText().toString());
            if (EndDateEditText.getText().toString().length() > 0)
                formParams.put("enddate", EndDateEditText.getText().toString());
            if (NameEditText.getText().toString().length() > 0)
                formParams.put("key", URLEncoder.encode(NameEditText.getText().toString()));
            if (State.getText().toString().length() > 0)
                formParams.put("IsPublic", state);

            formParams.put("resource", 1);
            formParams.put("pageindex", currentPage);
            formParams.put("pagesize", pageSize);
            new SyncTask(this, formParams, "api/LearnData/GetListByMySelf",
                    102).execute();
        }
    }

    public void initLearningDataSource(JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                // Without a "Data" key the previous page's rows are kept.
                if (jsonObject.has("Data"))
                    jsonArray = (JSONArray) jsonObject.get("Data");

                // totalPage is RecordCount divided by pageSize, rounded up. With pageSize 10, 25
                // records give 3 pages and 20 give 2. A count of 0 is raised to 1 page so paging
                // never targets page 0.
                int size = jsonObject.optInt("RecordCount");
                totalPage = size % pageSize == 0 ? size / pageSize : size
                        / pageSize + 1;
                if (totalPage == 0)
                    totalPage = 1;
                listItemAdapter.setJsonArroy(jsonArray);
                listItemAdapter.notifyDataSetChanged();
                // A record count of 0 switches the list to its no-data state.
                if (size == 0)
                    list.setNoData();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录列表数据数量
     */
    public void setDataCount(int count) {
        // The count is kept for nextPage. Only the first page resets the list's first-data state.
        dataCount = count;
        if (currentPage == 1) {
            list.setFirstData();
        }
    }

    public void nextPage() {
        // The refresh indicator is stopped before any branch, so it clears even when no request
        // follows.
        list.onRefreshComplete();
        // The page advances only while pages remain. At the end, a dataCount of 0 gives the
        // no-data message and any other count gives the end-of-list message.
        if (currentPage < totalPage) {
            currentPage += 1;
            requestListSource();
        } else if (dataCount == 0) {
            list.setNoData();
            UIUtils.toast(mContext, R.string.no_data_return);
        } else {
            UIUtils.toast(mContext, R.string.next_error);
        }
    }

    public void prePage() {
        list.onRefreshComplete();
        // The page never goes below 1, but a request is still sent. On page 1, pulling down
        // reloads page 1; on page 3, it loads page 2.
        if (currentPage > 1) {
            currentPage -= 1;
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
        // Runs on first start and on every return to this screen. It reloads whatever page
        // currentPage holds at that moment.
        requestListSource();
    }

    @Override
    public void onRefresh() {
        // Pulling down steps back one page instead of reloading from the start; onLoadFirstPage is
        // the path that returns to page 1.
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
