/*
 * Runs the home screen: it picks a layout by screen height, wires a hot-news list, an
 * auto-rotating image pager with dot indicators and a row of shortcut buttons, then sends three
 * SyncTask requests and starts the GPS and notice services. The public handlers take JSON replies
 * and either store them in UIUtils statics (user, departments, dictionaries) or, in operateHomeAD,
 * fill both the list and the pager from one array. adArray, urls, indicator_imgs and
 * currentPosition are shared by the list click, the page listener and the rotation handler.
 * initView must run before any handler, since they use the views, adapters and inflater it
 * creates.
 */
package com.garlatro.ztdr.platform.tablet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.activitymanagement.ActivityManagementGridViewActivity;
import com.garlatro.ztdr.platform.adapter.HotSpotListAdapter;
import com.garlatro.ztdr.platform.adapter.ViewPaperImageAdapter;
import com.garlatro.ztdr.platform.bean.FileBean;
import com.garlatro.ztdr.platform.branchmanagement.BranchManagementGridViewActivity;
import com.garlatro.ztdr.platform.branchmanagement.BranchManagementListActivity;
import com.garlatro.ztdr.platform.hotspot.HotNewsListActivity;
import com.garlatro.ztdr.platform.hotspot.OutsideBoxListActivity;
import com.garlatro.ztdr.platform.learningdata.LearningDataGridviewActivity;
import com.garlatro.ztdr.platform.notice.NoticeSlidingActivity;
import com.garlatro.ztdr.platform.partytheme.PartyThemeManagementListActivity;
import com.garlatro.ztdr.platform.service.GPSService;
import com.garlatro.ztdr.platform.service.NoticeService;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.ui.widget.PagerScrollView;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.CycleViewPagerHandler;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述： APP首页
 * <p/>
 */
public class AppHomePageActivity extends BaseActivity implements View.OnClickListener {

    private static int sCount = 10;
    private ImageView[] indicator_imgs;                    //存放指示器图标
    /**
     * Scratch reference to the last page view inflated in operateHomeAD; each page is also kept in
     * listView.
     */
    private View item;
    public ListView list;


    private int view_paper_item_layout_id;                       // 滚动图片加载页面
    private int main_activity_layout_id;                         // 首页加载页面

    //获取首页热点新闻
    protected JSONArray newsArray;

    /**
     * Starts with an empty JSONArray and is refilled from adArray, so list row positions match
     * adArray indices.
     */
    private HotSpotListAdapter hotSpotListAdapter;
    /**
     * Looked up lazily on first use in operateHomeAD or onPageSelected; shows the Title of the
     * item on the current page.
     */
    private TextView AD_Name;
    private Activity mContext;
    /**
     * indicatorContainer holds one dot ImageView per pager page; indicator_layout is its
     * half-transparent backing strip.
     */
    LinearLayout indicatorContainer, indicator_layout;
    private float downY;
    private ScrollView scrollView;
    /**
     * Set false while a finger is down or moving on the pager and true otherwise; the rotation
     * handler does not read it.
     */
    public boolean isContinue = true;

    private ViewPaperImageAdapter adapter;

    private ViewPager view_pager;


    /**
     * Starts empty, so the first pager build with no data yields zero pages; a later empty reply
     * keeps the previous URLs.
     */
    String[] urls = new String[0];         //ViewPager的显示图片

    /**
     * Page views for the pager, one per entry in urls and in the same order; this is not the
     * ListView.
     */
    List<View> listView = new ArrayList<View>();      //List的集合

    private int currentPosition = 0;                //记录当前的位置

    private int time = 5000;                //每5秒钟更换图片的显示
    private boolean isWheel = true;
    private long releaseTime = 0;            //记录撒手的时间
    /**
     * Time of the most recent automatic page advance.
     */
    private long Time = 0;
    /**
     * Message codes for the handler: WHEEL advances a page and reschedules, WHEEL_WAIT only
     * reschedules.
     */
    private int WHEEL = 100;
    private int WHEEL_WAIT = 101;
    private LayoutInflater inflater;
    /**
     * The hot-spot items from the last operateHomeAD reply, shared by the list, the pager titles
     * and goToADWebView.
     */
    protected JSONArray adArray;
    private boolean isEdit;

    //handler
    CycleViewPagerHandler handler = new CycleViewPagerHandler(this) {

        // Drives auto-rotation: runnable sends WHEEL, and each WHEEL moves the pager one page and
        // posts runnable again after time ms, forming a loop until onDestroy clears the queue.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The length check skips rotation when there are no pages; runnable is first posted in
            // operateHomeAD only after indicator_imgs is assigned.
            if (msg.what == WHEEL && indicator_imgs.length != 0) {

                int max = indicator_imgs.length + 1;
                // Wraps to the first page after the last, e.g. with 5 images and currentPosition
                // 4, (4 + 1) % 5 = 0, so the pager animates back to page 0.
                int position = (currentPosition + 1) % indicator_imgs.length;

                view_pager.setCurrentItem(position, true);
                if (position == max) {
                    view_pager.setCurrentItem(1, false);
                }
                Time = System.currentTimeMillis();
                // Removing pending posts before re-posting keeps at most one runnable queued, so
                // the extra post added by each operateHomeAD call collapses after one tick instead
                // of speeding up rotation.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, time);
            } else if (msg.what == WHEEL_WAIT && indicator_imgs.length != 0) {
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, time);
            }
        }
    };

    /**
     * Runs on the handler's thread after each delay and only sends WHEEL, leaving the page change
     * to handleMessage.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(WHEEL);
        }
    };

    /***********************************************************************************************
     * 功能描述：函数入口;
     **********************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 根据设备屏幕不同初始化  适配
        if (UIUtils.SCREEN_HEIGHT < 1000) {  // 小屏手机
            // Each height in pixels falls into exactly one branch: below 1000 small, 1000 to 1399
            // default, 1400 to 1719 middle, 1720 and up big, so both layout ids are always set
            // before setContentView.
            main_activity_layout_id = R.layout.activity_fragment_home_small;
            view_paper_item_layout_id = R.layout.fragement_home_view_pager_image;
        } else if (UIUtils.SCREEN_HEIGHT >= 1000 && UIUtils.SCREEN_HEIGHT < 1400) {  // 中等屏手机
            main_activity_layout_id = R.layout.activity_fragment_home;
            view_paper_item_layout_id = R.layout.fragement_home_view_pager_image;
        } else if (UIUtils.SCREEN_HEIGHT >= 1400 && UIUtils.SCREEN_HEIGHT < 1720) {  // 大屏手机
            main_activity_layout_id = R.layout.activity_fragment_home_middle;
            view_paper_item_layout_id = R.layout.fragement_home_view_pager_image_middle;
        } else if (UIUtils.SCREEN_HEIGHT >= 1720) {    // 大屏VIVO
            main_activity_layout_id = R.layout.activity_fragment_home_big;
            view_paper_item_layout_id = R.layout.fragement_home_view_pager_image_big;
        }

        setContentView(main_activity_layout_id);
        mContext = this;
        // Needs the content view from setContentView, because it looks up every widget by id.
        initView();
        //组织结构

        new SyncTask(this, 0, new HashMap<String, Object>(), "api/Depart/GetList?pcode=" + UIUtils.getUserDeptCode(), 7).execute();

        //数据字典
        new SyncTask(this, 0, new HashMap<String, Object>(), "api/DicSelect/GetAllDic", 6).execute();

        //热点新闻
        requestHotSpot();
        //登录后上传位置
        startService(new Intent(this, GPSService.class));
        // 登录后查一次新通知
        startService(new Intent(this, NoticeService.class));
    }

    /*****************************************************************************************************************
     * 初始化控件
     *****************************************************************************************************************/
    private void initView() {
        // The button opens the full hot news list; the list here shows only the first page
        // requested by requestHotSpot.
        this.findViewById(R.id.more_hotspot).setOnClickListener(this);
        //首页列表
        list = (ListView) findViewById(R.id.HotSpotList);
        // Empty until operateHomeAD supplies data.
        hotSpotListAdapter = new HotSpotListAdapter(this, new JSONArray());
        list.setAdapter(hotSpotListAdapter);
        list.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goToADWebView(position);
            }
        });


        // The list touch listener is attached only when the layout has this scroll view.
        scrollView = (PagerScrollView) findViewById(R.id.scrollView);

        if (scrollView != null)
            list.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {

                    float x = event.getX();
                    float y = event.getY();

                    boolean isMove = false;
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_UP: {
                            if (isMove)
                                scrollView.scrollTo(Math.round(x), Math.round(y));
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            float moveY = event.getY();
                            if (moveY - downY > 50) {

                            }
                            break;
                        }
                    }
                    // Returning false leaves the event to the list, so normal scrolling and item
                    // clicks still happen.
                    return false;
                }
            });


        indicatorContainer = (LinearLayout) findViewById(R.id.indicator);
        indicator_layout = (LinearLayout) findViewById(R.id.indicator_layout);
        // Drawable alpha runs from 0 to 255, so 100 makes the indicator strip partly transparent;
        // the layout must give it a background.
        indicator_layout.getBackground().setAlpha(100);

        view_pager = (ViewPager) findViewById(R.id.view_pager1);
        view_pager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isContinue = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isContinue = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        isContinue = true;            //当手指松开时，让画面继续转动。
                        break;
                    default:
                        isContinue = true;
                        break;
                }
                // Returns false so the pager still handles the swipe itself.
                return false;
            }
        });


        inflater = LayoutInflater.from(mContext);
        // Created empty; operateHomeAD later hands it the URLs and page views through setSource.
        adapter = new ViewPaperImageAdapter(this, new ArrayList<View>(), new String[0]);
        view_pager.setAdapter(adapter);

        view_pager.setOnPageChangeListener(new MyListener());

        this.findViewById(R.id.ivTitleBtnSystem).setVisibility(View.VISIBLE);
        findViewById(R.id.ivTitleBtnSystem).setOnClickListener(this);

        findViewById(R.id.home_btn_zbxx).setOnClickListener(this);
        findViewById(R.id.home_btn_hqzb).setOnClickListener(this);
        findViewById(R.id.home_btn_ztzd).setOnClickListener(this);
        findViewById(R.id.home_btn_xxzl).setOnClickListener(this);
        findViewById(R.id.home_btn_tzgg).setOnClickListener(this);
        findViewById(R.id.home_btn_hdgl).setOnClickListener(this);
        findViewById(R.id.home_btn_tszs).setOnClickListener(this);
    }


    /**
     * Asks for page 1 with 5 items flagged isHot = 1.
     */
    public void requestHotSpot() {
        HashMap<String, Object> formParams = new HashMap<String, Object>();
        formParams.put("isHot", 1);
        formParams.put("pageindex", 1);
        formParams.put("pagesize", 5);
        new SyncTask(this, 0, formParams, "api/HotSpot/GetListByPage", 8).execute();
    }


    public void initHomeResourceInfo(JSONObject jsonObject) {
        // Keeps the whole reply in a UIUtils static before copying the user fields out of it.
        UIUtils.JSON_FragmentFragmentHomeActivity = jsonObject;
        operateHomeResourceInfo(jsonObject);
    }


    public void initHomeOrgDeptInfo(JSONObject jsonObject) {
        // Nothing changes unless the reply has a non-empty Data array; otherwise the previous
        // department list stays.
        if (jsonObject != null && jsonObject.has("Data")) {
            UIUtils.OrgDeptArray = jsonObject.optJSONArray("Data");
            if (UIUtils.OrgDeptArray != null && UIUtils.OrgDeptArray.length() > 0) {
                // Reuses the shared list by clearing it, so entries from an earlier reply are not
                // duplicated.
                if (UIUtils.mDatas != null) {
                    UIUtils.mDatas.clear();
                } else {
                    UIUtils.mDatas = new ArrayList<FileBean>();
                }

                for (int i = 0; i < UIUtils.OrgDeptArray.length(); i++) {
                    JSONObject dept = UIUtils.OrgDeptArray.optJSONObject(i);
                    // optInt gives 0 and optString gives an empty string for missing keys; only
                    // Name is trimmed.
                    UIUtils.mDatas.add(new FileBean(dept.optInt("ID"),
                            dept.optInt("PID"), dept.optString("Name").trim(), dept.optString("Code")));
                }
            }
        }
    }


    private void operateHomeResourceInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Missing keys become an empty string or 0 through the opt getters, overwriting any
            // earlier value.
            UIUtils.setRealName(jsonObject.optString("Name"));
            UIUtils.setUserDeptCode(jsonObject.optString("DepartCode"));
            UIUtils.setUserDeptName(jsonObject.optString("DepartName"));
            UIUtils.setUserDeptId(jsonObject.optInt("DepartID"));
        }
    }


    public void operateHomeDicResourceInfo(JSONObject jsonObject) {
        // jsonObject must not be null, since optJSONArray is called on it directly.
        JSONArray dicJsonArray = jsonObject.optJSONArray("Data");
        if (dicJsonArray != null) {
            for (int i = 0; i < dicJsonArray.length(); i++) {
                JSONObject doc = dicJsonArray.optJSONObject(i);
                // Only the PartyType, DataType and LType dictionaries are kept; if a code appears
                // twice the later entry wins, and a missing code leaves its old array in place.
                if (doc.optString("Code").equals("PartyType")) {
                    UIUtils.PartyTypeArray = doc.optJSONArray("ItemList");
                }
                if (doc.optString("Code").equals("DataType")) {
                    UIUtils.DataTypeArray = doc.optJSONArray("ItemList");
                }
                if (doc.optString("Code").equals("LType")) {
                    UIUtils.LTypeArray = doc.optJSONArray("ItemList");
                }
            }
        }
    }

    public void operateHomeAD(JSONObject jsonObject) {

        adArray = jsonObject.optJSONArray("Data");

        // Old pages and dots are cleared first so a repeated reply rebuilds the pager instead of
        // appending to it.
        listView.clear();

        //清空indicatorContainer
        removeView(indicatorContainer);

        if (adArray != null && adArray.length() > 0) {

            hotSpotListAdapter.initAdapterSource(adArray);
            hotSpotListAdapter.notifyDataSetChanged();
            // Called after the adapter is refreshed, so the new rows are included in the measured
            // height.
            setListViewHeight(list);


            if (AD_Name == null)
                AD_Name = (TextView) findViewById(R.id.AD_Name);
            // Shows the first item's title, matching the pager's starting page.
            AD_Name.setText(adArray.optJSONObject(0).optString("Title"));


            urls = new String[adArray.length()];
            for (int i = 0; i < adArray.length(); i++) {
                JSONObject object = adArray.optJSONObject(i);
                // Backslashes in the stored path become slashes, e.g. "img\a.jpg" becomes
                // "img/a.jpg", appended to UIUtils.UPDATE_URL.
                urls[i] = UIUtils.UPDATE_URL + object.optString("ThumbPatch").replace('\\', '/');
            }
        }

        // Runs even when the reply was empty, so the pages are rebuilt from whatever urls held
        // before.
        for (int i = 0; i < urls.length; i++) {
            item = inflater.inflate(view_paper_item_layout_id, null);
            listView.add(item);
        }

        adapter.setSource(urls, listView);

        adapter.notifyDataSetChanged();
        // Must be sized before initIndicator, which fills it slot by slot.
        indicator_imgs = new ImageView[urls.length];
        initIndicator();
        // Starts the first rotation tick; later ticks are scheduled by the handler itself.
        handler.postDelayed(runnable, time);

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending message and runnable, so the loop does not touch the
        // pager after the activity is gone.
        handler.removeCallbacksAndMessages(null); // 停止轮播
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.home_btn_zbxx: //总部信息
                Intent branchGridIntent = new Intent(this, BranchManagementGridViewActivity.class);
                startActivity(branchGridIntent);
                break;
            case R.id.home_btn_hqzb:
                Intent branchListIntent = new Intent(this, BranchManagementListActivity.class);
                // Passes isFlag = 1 to the list screen, the only extra sent by the branch buttons.
                branchListIntent.putExtra("isFlag", 1);
                startActivity(branchListIntent);
                break;
            case R.id.home_btn_hdgl: // 活动管理
                Intent activityIntent = new Intent(this, ActivityManagementGridViewActivity.class);
                startActivity(activityIntent);
                break;

            case R.id.home_btn_xxzl: //学习资料
                Intent learningIntent = new Intent(this, LearningDataGridviewActivity.class);
                startActivity(learningIntent);
                break;

            case R.id.home_btn_tzgg: //通知公告
                Intent noticeIntent = new Intent(this, NoticeSlidingActivity.class);
                startActivity(noticeIntent);
                break;
            case R.id.home_btn_tszs: // 党员信箱  (投诉专栏)
                Intent mailboxIntent = new Intent(this, OutsideBoxListActivity.class);
                startActivity(mailboxIntent);
                break;
            case R.id.more_hotspot:   //热点新闻
                Intent hotNewsIntent = new Intent(this, HotNewsListActivity.class);
                startActivity(hotNewsIntent);
                break;
            case R.id.home_btn_ztzd: //主题专栏 (政策解读)
                Intent themeIntent = new Intent(this, PartyThemeManagementListActivity.class);
                startActivity(themeIntent);
                break;
            case R.id.ivTitleBtnSystem:  // 跳转到个人中心
                Intent personCenterIntent = new Intent(this, PersonCenterActivity.class);
                Bundle fromSystem = new Bundle();
                // flag = 1 is sent in a Bundle, and this activity then finishes, so the home
                // screen is closed rather than left under the person center.
                fromSystem.putInt("flag", 1);
                personCenterIntent.putExtras(fromSystem);
                startActivity(personCenterIntent);
                this.finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat-count check means a held Back key calls exit only once, on the first press.
        if (keyCode == event.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exit(R.string.finish_count_notice);
        }
        return false;
    }


    private class MyListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int arg0) {

        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Each selection, by swipe, dot tap or rotation, updates currentPosition, which the
         * handler uses to pick the next page.
         */
        public void onPageSelected(int position) {
            currentPosition = position;


            // The bounds check skips the title update when adArray is missing or shorter than the
            // page count.
            if (adArray != null && adArray.length() > position) {
                if (AD_Name == null)
                    AD_Name = (TextView) findViewById(R.id.AD_Name);
                AD_Name.setText(adArray.optJSONObject(position).optString("Title"));
            }

            // Resets every dot before marking the selected one, so exactly one dot is active;
            // position must be below indicator_imgs.length.
            for (int i1 = 0; i1 < indicator_imgs.length; i1++) {
                indicator_imgs[i1].setBackgroundResource(R.drawable.normal);
            }
            indicator_imgs[position].setBackgroundResource(R.drawable.active);
        }

    }

    private void removeView(LinearLayout linearLayout) {
        // The count is read once, and index 0 is removed that many times, which empties the layout
        // even though indices shift after each removal.
        int i = linearLayout.getChildCount();

        for (int j = 0; j < i; j++) {//循环删除
            linearLayout.removeViewAt(0);
        }
    }


    public void goToADWebView(int position) {
        // position is a list row index and maps straight to adArray, since the list adapter was
        // filled from the same array.
        if (adArray != null && adArray.length() > 0) {
            JSONObject jsonObject = adArray.optJSONObject(position);
            Intent intent = new Intent(this, WebViewActivity.class);
            // The page address is built from UIUtils.BASE_IP, BASE_PORT and the item ID, e.g. ID
            // 42 ends in "phoneinfo.html?id=42".
            intent.putExtra("RequestUrl", "http://" + UIUtils.BASE_IP + ":" + UIUtils.BASE_PORT + "/Pages/HotSpot/HotNews/phoneinfo.html?id=" + jsonObject.optInt("ID"));
            intent.putExtra("ID", jsonObject.optInt("ID"));
            intent.putExtra("tag", "hotnews");
            intent.putExtra("TitleName", "热点新闻");
            startActivity(intent);
        }
    }


    private void initIndicator() {
        for (int i = 0; i < urls.length; i++) {
            ImageView imgView = new ImageView(mContext);
            // Sizes and margins are plain pixels: a 15 by 15 dot with 7 px at each side and 10 px
            // above and below.
            LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(15, 15);
            params_linear.setMargins(7, 10, 7, 10);
            imgView.setLayoutParams(params_linear);
            indicator_imgs[i] = imgView;
            if (i == 0) {
                indicator_imgs[i].setBackgroundResource(R.drawable.active);
            } else {
                indicator_imgs[i].setBackgroundResource(R.drawable.normal);
            }
            // Copied into a final local so each click listener keeps its own page index.
            final int index = i;
            indicator_imgs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view_pager.setCurrentItem(index);
                }
            });
            indicatorContainer.addView(indicator_imgs[i]);
        }
    }


    @Override
    public void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {

            int totalHeight = 0;
            int len = listAdapter.getCount();

            for (int i = 0; i < len; i++) {
                View listItem = listAdapter.getView(i, null, listView);
                // measure(0, 0) uses an unspecified spec of size 0, so each row reports its
                // natural height.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Adds one divider between each pair of rows, e.g. 5 rows of 120 px with 2 px dividers
            // give 600 + 4 × 2 = 608 px.
            params.height = totalHeight
                    + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }


}
