/*
 * Shows the theme claim list and lets the user claim a theme day, change it, or cancel a claim.
 * requestAllSource fetches the whole list on every resume and on every pull or load gesture.
 * initThemeManagementSource then fills the adapter with the response's "list", counts and the day
 * string "planDateStr". requestActivityPopWindow opens a bottom popup where the user picks day 05,
 * 15 or 25; days already taken appear in ClaimedPlanDays and are hidden. Its buttons call
 * requestThemeRenling, which reads the shared ThemeDay and dismisses the shared mPopupWindow. So
 * the popup must be shown before any request is sent.
 */
package com.garlatro.ztdr.platform.conferencereport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.adapter.ThemeClaimManagementListAdapter;
import com.garlatro.ztdr.platform.baselist.ExtendListView;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.tablet.WebViewActivity;
import com.garlatro.ztdr.platform.ui.widget.AlertDialog;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeClaimManagementListActivity extends BaseActivity implements ExtendListView.IXListViewListener,
        View.OnClickListener {

    /**
     * Holds the last "list" array from the server. It stays null until a response carries "list",
     * and keeps the old array when a response lacks that key.
     */
    private JSONArray jsonArray = null;
    private ThemeClaimManagementListAdapter listItemAdapter;
    public ExtendListView list;
    private Activity mContext;
    /**
     * Raw "CurrentObject" extra. CurrentJson is its parsed form and stays null when the extra is
     * missing or is not valid JSON.
     */
    private String CurrentObject = "";
    /**
     * Taken from "maxcount" and "rlcont" on each load and passed to the adapter; optInt gives 0
     * when either key is absent.
     */
    private int claimCount = 0;
    private int currentCount = 0;
    private JSONObject CurrentJson;
    private PopupWindow mPopupWindow;
    private View mPopView;
    private RadioGroup ThemeDayGroup;
    /**
     * Always "05", "15", "25" or empty, and sent as the planDate query value by
     * requestThemeRenling.
     */
    private String ThemeDay = "05";
    /**
     * "planDateStr" split on ';', e.g. "05;25" gives ["05", "25"]. It stays null until the first
     * response arrives.
     */
    private String[] ClaimedPlanDays;
    private TextView change_textview;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_claim_list_layout);
        mContext = this;
        UIUtils.state.clear();
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.containsKey("CurrentObject")) {
                CurrentObject = bundle.getString("CurrentObject");
                try {
                    CurrentJson = new JSONObject(CurrentObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        initView();
    }

    private void initView() {
        findViewById(R.id.ivTitleBtnLeft).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivTitleName = (TextView) findViewById(R.id.ivTitleName);
        ivTitleName.setText(R.string.home_btn_rlzt);
        list = (ExtendListView) findViewById(R.id.ListView);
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
        // Starts with an empty array so the list has an adapter before onResume's first request
        // returns.
        listItemAdapter = new ThemeClaimManagementListAdapter(this, new JSONArray());
        list.setAdapter(listItemAdapter);
    }

    private void listItemClick(View view, int position) {
        try {
            // Row position is shifted down by one to index jsonArray, so position 3 opens element
            // 2.
            JSONObject jsonObject = jsonArray.getJSONObject(position - 1);
            Intent intent = new Intent(ThemeClaimManagementListActivity.this, WebViewActivity.class);
            // The page address ends with the item ID, e.g. ID 42 gives "...phoneinfo.html?id=42".
            // optInt gives 0 when ID is missing.
            intent.putExtra("RequestUrl", UIUtils.BASE_URL + "Pages/Theme/ThemeSetting/phoneinfo.html?id=" + jsonObject.optInt("ID"));
            intent.putExtra("TitleName", jsonObject.optString("Title"));
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends an empty form with request code 26. It has no page parameter, so every call reloads
     * the full list.
     */
    public void requestAllSource() {
        HashMap<String, Object> formParams = new HashMap<String, Object>();
        SyncTask task = new SyncTask(this, 0, formParams, "api/Theme/GetThemeSettingListCurr",
                26);
        task.execute();
    }

    public void initThemeManagementSource(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                // A missing "planDateStr" gives "" here, which splits to [""], so no popup day
                // matches and none is hidden.
                ClaimedPlanDays = jsonObject.optString("planDateStr").split(";");
                if (jsonObject.has("list")) {
                    // The array is replaced only when "list" is present; otherwise the adapter
                    // below gets the previous array again.
                    jsonArray = (JSONArray) jsonObject.get("list");
                }
                claimCount = jsonObject.optInt("maxcount");
                currentCount = jsonObject.optInt("rlcont");
                listItemAdapter.setAdapterSource(jsonArray, claimCount, currentCount, CurrentJson);
                listItemAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * dataCount and currentPage are inherited from BaseActivity; setFirstData runs only while on
     * page 1.
     */
    public void setDataCount(int count) {
        dataCount = count;
        if (currentPage == 1) {
            list.setFirstData();
        }
    }


    /**
     * Ends the list's refresh state before the request goes out; the new data arrives later
     * through initThemeManagementSource.
     */
    public void nextPage() {
        list.onRefreshComplete();
        requestAllSource();
    }

    /**
     * Pull-to-refresh reloads the whole list. There is no paging, so nextPage and firstPage reload
     * it too.
     */
    public void prePage() {
        list.onRefreshComplete();
        requestAllSource();
    }

    public void firstPage() {
        list.onRefreshComplete();
        requestAllSource();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the screen returns, e.g. after WebViewActivity closes, so the list
        // reflects claims made meanwhile.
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

    /**
     * A Flag of 0 sets the popup up for a new claim: the cancel button is hidden and the claim
     * label shown. Any other Flag means changing a claimed day, with a confirmation step.
     */
    private void showFileReportBottomPop(final JSONObject jsonObject, final int Flag) {

        mPopView = LayoutInflater.from(ThemeClaimManagementListActivity.this)
                .inflate(R.layout.popup_ztrl_bottom_window, null);

        // From API 24 the popup is placed by hand: its top sits at screen height minus its own
        // height. For example, 1920 px minus 480 px gives y = 1440. Older versions use
        // Gravity.BOTTOM.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mPopupWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            // Measuring with zero (unspecified) specs gives the content's natural height, read
            // below as popHeight.
            mPopupWindow.getContentView().measure(0, 0);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000022")));
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            mWidthPixels = dm.widthPixels;
            mHeightPixels = dm.heightPixels;
            //获取自身的长宽高
            final int popHeight = mPopupWindow.getContentView().getMeasuredHeight();
            mPopupWindow.showAtLocation((View) findViewById(R.id.main_body), Gravity.NO_GRAVITY, 0, mHeightPixels - popHeight);
        } else {
            mPopupWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000022")));
            mPopupWindow.showAtLocation((View) findViewById(R.id.main_body), Gravity.BOTTOM, 0, 0);
        }
        View v = mPopView.findViewById(R.id.main_body);
        v.getBackground().setAlpha(200);
        ThemeDay = ""; // 未选日期时不沿用上一次的日期
        if (jsonObject.optString("PlanDay") != null) {
            // "5" and "05" both select the first day. Any other PlanDay leaves ThemeDay empty
            // until a day is ticked.
            if (jsonObject.optString("PlanDay").equals("5") || jsonObject.optString("PlanDay").equals("05")) {
                ((RadioButton) v.findViewById(R.id.one)).setChecked(true);
                ThemeDay = "05";
            } else if (jsonObject.optString("PlanDay").equals("15")) {
                ((RadioButton) v.findViewById(R.id.two)).setChecked(true);
                ThemeDay = "15";
            } else if (jsonObject.optString("PlanDay").equals("25")) {
                ThemeDay = "25";
                ((RadioButton) v.findViewById(R.id.three)).setChecked(true);
            }
        }
        // Hides the button for each day someone has already claimed, except the item's own
        // PlanDay. For example, "05;15" with PlanDay "15" hides only the first button, so the
        // current day stays selectable.
        if (ClaimedPlanDays != null && ClaimedPlanDays.length > 0) {
            for (int i = 0; i < ClaimedPlanDays.length; i++) {
                if (ClaimedPlanDays[i].equals("05") && !jsonObject.optString("PlanDay").equals("05")) {
                    v.findViewById(R.id.one).setVisibility(View.GONE);
                } else if (ClaimedPlanDays[i].equals("15") && !jsonObject.optString("PlanDay").equals("15")) {
                    v.findViewById(R.id.two).setVisibility(View.GONE);
                } else if (ClaimedPlanDays[i].equals("25") && !jsonObject.optString("PlanDay").equals("25")) {
                    v.findViewById(R.id.three).setVisibility(View.GONE);
                }
            }
        }
        ThemeDayGroup = (RadioGroup) v.findViewById(R.id.state);
        // The setChecked calls above run before this listener is attached and do not trigger it,
        // which is why ThemeDay is also set directly there.
        ThemeDayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.one) {
                    ThemeDay = "05";
                } else if (checkedId == R.id.two) {
                    ThemeDay = "15";
                } else if (checkedId == R.id.three) {
                    ThemeDay = "25";
                }
            }
        });
        change_textview = (TextView) v.findViewById(R.id.change_textview);
        v.findViewById(R.id.change_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new claim is sent at once; a date change first asks for confirmation because
                // it clears earlier entries.
                if (Flag == 0) {
                    requestThemeRenling(Flag, jsonObject.optInt("ID"));
                } else {
                    AlertDialog dialog = new AlertDialog(ThemeClaimManagementListActivity.this).builder();
                    dialog.setTitle("提示");
                    dialog.setMsg("您确定要更改日期？\n(更改之后之前填报的信息会被清除)");
                    // The button labelled "确定" (confirm) is the one that sends the request; the
                    // one labelled "取消" (cancel) has an empty handler.
                    dialog.setNegativeButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestThemeRenling(Flag, jsonObject.optInt("ID"));
                        }
                    });
                    dialog.setPositiveButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    dialog.show();
                }
            }
        });

        v.findViewById(R.id.cancle_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always sends Flag 2, whatever Flag opened the popup, so no planDate is involved.
                requestThemeRenling(2, jsonObject.optInt("ID"));
            }
        });
        if (Flag == 0) {
            change_textview.setText(R.string.rlzt);
            v.findViewById(R.id.cancle_btn).setVisibility(View.GONE);
        }
        // These settings are applied after the popup is shown, so update() is what pushes them to
        // the visible window. On API 24+ this makes the popup focusable even though it was built
        // as non-focusable.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.app_pop);
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();
    }

    /**
     * No view ID is matched, so every click falls through to default and does nothing.
     */
    @Override
    public void onClick(View v) {
        int view_id = v.getId();
        switch (view_id) {
            default:
                break;
        }
    }


    public void requestActivityPopWindow(JSONObject jsonObject, int Flag) {
        showFileReportBottomPop(jsonObject, Flag);
    }


    /**
     * ThemeDay is read when this runs, so it carries this popup's radio choice. The popup must already
     * exist, because every branch dismisses it first. A Flag outside 0–2 does nothing.
     */
    public void requestThemeRenling(int Flag, int ID) {
        HashMap<String, Object> formParams = new HashMap<String, Object>();
        // Flag 0 claims with code 27, e.g. ID 7 and ThemeDay "15" give
        // "api/Theme/Renling?id=7&planDate=15". An empty ThemeDay sends "planDate=".
        if (Flag == 0) {
            mPopupWindow.dismiss();
            SyncTask task = new SyncTask(this, 0, formParams,
                    "api/Theme/Renling?id=" + ID + "&planDate=" + ThemeDay, 27);
            task.execute();
        } else if (Flag == 1) {
            mPopupWindow.dismiss();
            SyncTask task = new SyncTask(this, 1, formParams,
                    "api/Theme/UpdateRenling?id=" + ID + "&planDate=" + ThemeDay, 30);
            task.execute();
        } else if (Flag == 2) {
            mPopupWindow.dismiss();
            // The cancel request puts the ID in the path, e.g. "api/Theme/CancleRenling/7", and
            // sends no date.
            SyncTask task = new SyncTask(this, 1, formParams,
                    "api/Theme/CancleRenling/" + ID, 35);
            task.execute();
        }
    }


}
