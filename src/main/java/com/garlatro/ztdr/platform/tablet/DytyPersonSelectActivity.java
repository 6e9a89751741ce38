/*
 * Lets the user page through people and search them by name. requestPersonSource sends PageIndex,
 * PageSize and the URL-encoded key with code "040". initPersonListSource takes a reply, replaces
 * the rows and works out totalPage. The list's pull events call prePage, nextPage or firstPage,
 * which change currentPage and request again. The paging counters currentPage, pageSize, totalPage
 * and dataCount are not declared here and come from the base class.
 */
package com.garlatro.ztdr.platform.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.adapter.PersonListAdapter;
import com.garlatro.ztdr.platform.baselist.ExtendListView;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks one person from a paged list. The choice is returned to the caller through setResult as
 * "ID" and "Name".
 */
public class DytyPersonSelectActivity extends BaseActivity implements
        View.OnClickListener,ExtendListView.IXListViewListener {
    private PersonListAdapter listItemAdapter;
    private EditText  NameEditText;
    String Sex;
    public ExtendListView list;
    private LinearLayout notice_select_layout;
    private JSONArray jsonArray = null;
    private String key = ""; // 查询的姓名（结果到后输入框清空，翻页仍按它查）

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_relation_list_layout);
        getActivityHelper().setActionBarIconButton(R.drawable.ic_title_home,
                R.string.description_home, 0, "");
        getActivityHelper().setActionBarTitle("替班人员", 0, true);
        initView();
        refreshListView();
    }

    private void initView() {

        notice_select_layout = (LinearLayout) findViewById(R.id.notice_select_layout);
        findViewById(R.id.select).setOnClickListener(this);
        NameEditText = (EditText) findViewById(R.id.Name);
        list = (ExtendListView) findViewById(R.id.customer_relation_list);
        list.setPullLoadEnable(true);
        list.setXListViewListener(this);
        // Only one row can be checked at a time, and a tap ends the screen right away.
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                listItemClick(arg1, arg2);
            }

        });
        listItemAdapter = new PersonListAdapter(this, new JSONArray());
        list.setAdapter(listItemAdapter);
    }

    /**
     * 列表点击事件
     *
     * @param convertView
     * @param position
     */
    private void listItemClick(View convertView, int position) {
        try{
            // The list position is lowered by one before indexing jsonArray, so position 1 maps to
            // the first person of the current page.
            JSONObject json = jsonArray.getJSONObject(position-1);
            Intent intent = new Intent();
            // A row without PersId returns 0 and one without PersName returns "", because optInt
            // and optString fall back to these values.
            intent.putExtra("ID",json.optInt("PersId"));
            intent.putExtra("Name", json.optString("PersName"));
            setResult(RESULT_OK, intent);
            finish();

        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    public void requestPersonSource() {
        // The one-argument URLEncoder.encode uses the platform default charset. A key "li ming"
        // becomes "li+ming", and the empty default key sends "Name=".
        new SyncTask(this, "PageIndex=" + currentPage + "&PageSize=" + pageSize + "&Name=" + URLEncoder.encode(key), "040", 65,
                R.string.listdatagetting).execute();
    }


    public void initPersonListSource(JSONObject jobj) {

        try {
            // The input box is cleared when each reply arrives, but key keeps the search text for
            // later pages.
            NameEditText.setText("");
            if (jobj != null) {
                int count = jobj.optInt("Count");
                // Rows are used only when pList exists and Count is positive; otherwise the page
                // shows an empty list.
                if (jobj.has("pList") && count > 0) {
                    jsonArray = (JSONArray) jobj.get("pList");

                } else {
                    jsonArray = new JSONArray();
                }
                // totalPage is Count divided by pageSize, rounded up. With pageSize 10, a Count of
                // 25 gives 2 + 1 = 3, and 20 gives 2. A Count of 0 gives 0, which is raised to 1
                // so that paging checks stay valid.
                totalPage = count % pageSize == 0 ? (count / pageSize)
                        : (count / pageSize + 1);
                if (totalPage == 0) {
                    totalPage = 1;
                }
                // Rows are replaced, not appended, so the list shows only the current page.
                listItemAdapter.setListSource(jsonArray);
                listItemAdapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select:
                // A new search hides the panel and restarts from page 1 with the typed text as
                // key.
                notice_select_layout.setVisibility(View.GONE);
                currentPage = 1;
                key = NameEditText.getText().toString();
                refreshListView();
                break;
        }

    }

    public void setDataCount(int count) {
        dataCount = count;
        // The list is told it holds first-page data only when page 1 was loaded.
        if (currentPage == 1) {
            list.setFirstData();
        }
    }

    public void nextPage() {
        list.onRefreshComplete();
        // The page only moves forward below totalPage. On the last page, the toast depends on
        // dataCount: 0 means no data at all; otherwise there is no next page.
        if (currentPage < totalPage) {
            currentPage++;
            refreshListView();
        } else {
            if (dataCount == 0) {
                list.setNoData();
                UIUtils.toast(this, R.string.no_data_return);
            } else {
                UIUtils.toast(this, R.string.next_error);
            }
        }
    }

    public void prePage() {
        list.onRefreshComplete();
        // On page 1, a pull-down reloads page 1 instead of going lower.
        if (currentPage > 1) {
            currentPage--;
            refreshListView();
        } else {
            refreshListView();
        }
    }

    public void firstPage() {
        list.onRefreshComplete();
        // Both branches end on page 1 and reload it; the else branch also resets currentPage
        // first.
        if (currentPage == 1) {
            refreshListView();
        } else {
            currentPage = 1;
            refreshListView();
        }
    }

    private void refreshListView() {
        requestPersonSource();
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Switches the search panel between shown and hidden on each call.
     */
    View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (notice_select_layout.getVisibility() == View.GONE) {
                notice_select_layout.setVisibility(View.VISIBLE);
            } else {
                notice_select_layout.setVisibility(View.GONE);
            }
        }
    };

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
}
