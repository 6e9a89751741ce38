/*
 * Builds the tablet home screen: it picks a layout by screen height, wires a hot-news list, an
 * image carousel with dot indicators and a row of navigation buttons, then sends three background
 * requests and starts two services. Three public methods take the JSON results: hot news fills
 * both the list and the carousel, while organisation and dictionary data go into static fields of
 * UIUtils. The carousel advances through a runnable and a handler that repost each other every
 * five seconds, sharing currentPosition with the page listener. onDestroy clears that loop.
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
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.activitymanagement.ActivityManagementGridViewActivity;
import com.garlatro.ztdr.platform.adapter.HotSpotListAdapter;
import com.garlatro.ztdr.platform.adapter.ViewPaperImageAdapter;
import com.garlatro.ztdr.platform.bean.FileBean;
import com.garlatro.ztdr.platform.branchmanagement.BranchManagementGridViewActivity;
import com.garlatro.ztdr.platform.branchmanagement.BranchManagementListActivity;
import com.garlatro.ztdr.platform.conferencereport.ConferenceReportActivity;
import com.garlatro.ztdr.platform.hotspot.HotNewsListActivity;
import com.garlatro.ztdr.platform.hotspot.OutsideBoxListActivity;
import com.garlatro.ztdr.platform.learningdata.LearningDataGridviewActivity;
import com.garlatro.ztdr.platform.notice.NoticeSlidingActivity;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页
 */
public class AppHomePageCommonActivity extends BaseActivity implements View.OnClickListener{

	private ViewPaperImageAdapter adapter;
	private Activity mContext;
	/**
	 * Set false while a finger is down or moving on the carousel and true again on release or any
	 * other touch action.
	 */
	public boolean isContinue = true;
	LinearLayout indicatorContainer, indicator_layout;
	private ImageView[] indicator_imgs;
	/**
	 * Image addresses for the carousel, starting empty. operateHomeAD replaces them only when a
	 * response has data, so an empty response rebuilds the pages from the previous addresses.
	 */
	String[] urls = new String[]{};
	/**
	 * One inflated page view per entry of urls, handed to the carousel adapter together with urls.
	 */
	List<View> listView = new ArrayList<View>();
	/**
	 * Index of the carousel page last selected; the handler adds one to it to choose the next
	 * page.
	 */
	private int currentPosition = 0;
	private LayoutInflater inflater;
	private View item;
	private ViewPager view_pager;
	private TextView AD_Name;
	protected JSONArray adArray;
	protected JSONArray newsArray;
	public ListView list;
	private HotSpotListAdapter hotSpotListAdapter;
	private int main_activity_layout_id,view_paper_item_layout_id;
	private static int sCount = 10;
	private boolean isEdit;
	private PagerScrollView scrollView;
	private float downY;

	/**
	 * 更新周期   时间:5秒钟
	 */
	private int time = 5000;
	/**
	 * 是否正在轮转
	 */
	private boolean isWheel = true;
	private long releaseTime = 0;
	
	/**
	 * Set to the current clock time on each automatic page turn.
	 */
	private long Time = 0;
	/**
	 * Message codes for the handler: WHEEL turns the page and reschedules, WHEEL_WAIT only
	 * reschedules.
	 */
	private int WHEEL = 100;
	private int WHEEL_WAIT = 101;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//根据屏幕分辨率适配布局
		if(UIUtils.SCREEN_HEIGHT < 1000){
			main_activity_layout_id = R.layout.activity_fragment_home_small_common;
			view_paper_item_layout_id = R.layout.fragement_home_view_pager_image;
        }else if(UIUtils.SCREEN_HEIGHT >= 1000 &&UIUtils.SCREEN_HEIGHT < 1400){
        	main_activity_layout_id = R.layout.activity_fragment_home_common;
        	view_paper_item_layout_id = R.layout.fragement_home_view_pager_image;
        }else if(UIUtils.SCREEN_HEIGHT >= 1400 && UIUtils.SCREEN_HEIGHT < 1720){
        	main_activity_layout_id = R.layout.activity_fragment_home_middle_common;
        	view_paper_item_layout_id = R.layout.fragement_home_view_pager_image_middle;
        }else if(UIUtils.SCREEN_HEIGHT >= 1720){
        	main_activity_layout_id = R.layout.activity_fragment_home_big_common;
        	view_paper_item_layout_id = R.layout.fragement_home_view_pager_image_big;
        }
		setContentView(main_activity_layout_id);
		mContext = this;
		// initView must run before any response arrives, since the response methods use the list
		// adapter, pager adapter and indicator container it creates.
		initView();
		//获取组织机构信息;
		HashMap<String,Object> postParams = new HashMap<String,Object>();
		// Each request gets its own endpoint and a different final number (5, 4 and 10 across the
		// three requests); the organisation and dictionary requests send empty parameters.
		SyncTask syncTask = new SyncTask(this,0,postParams,"api/Depart/GetList",5);
		syncTask.execute();
		//获取数据字典
		SyncTask syncTask2 = new SyncTask(this,0,new HashMap<String,Object>(),"api/DicSelect/GetAllDic",4);
		syncTask2.execute();
		
		requestHotSpot();
		//登录后上传位置
		startService(new Intent(this, GPSService.class));
		// 登录后查一次新通知
		startService(new Intent(this, NoticeService.class));
	}

	private void initView()
	{
		findViewById(R.id.ivTitleBtnSystem).setVisibility(View.VISIBLE);
		findViewById(R.id.ivTitleBtnSystem).setOnClickListener(this);
		list = (ListView)findViewById(R.id.HotSpotList);
		hotSpotListAdapter = new HotSpotListAdapter(this, new JSONArray());
		list.setAdapter(hotSpotListAdapter);
		// TRANSCRIPT_MODE_NORMAL scrolls the list to the bottom on data changes only when the last
		// row is already visible.
		list.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				goToADWebView(position);
			}
		});
		scrollView = (PagerScrollView) findViewById(R.id.scrollView);
		if(scrollView!=null){
			// Only attached when the layout contains the PagerScrollView. It returns false, so the
			// list still receives and handles every touch.
			list.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					final float x = event.getX();
			        final float y = event.getY();
			        boolean isMove = false;
					switch(event.getAction()){
					case MotionEvent.ACTION_MOVE:
						final float dy = event.getY();
						if (dy - downY > 50) {
						}
						break;
					case MotionEvent.ACTION_UP:
						if(isMove){
	                        scrollView.scrollTo(Math.round(x), Math.round(y));
	                    }
						break;
					}
					return false;
				}
			});
		}


		indicatorContainer = (LinearLayout) findViewById(R.id.indicator);
		indicator_layout = (LinearLayout) findViewById(R.id.indicator_layout);
		// An alpha of 100 out of 255 makes the indicator strip's background partly transparent.
		indicator_layout.getBackground().setAlpha(100);
		view_pager = (ViewPager) findViewById(R.id.view_pager1);
        // Returns false so the pager still handles the gesture and pages as usual; only the
        // isContinue flag changes.
        view_pager.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					isContinue = false;
					break;
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				case MotionEvent.ACTION_UP:
					isContinue = true;
					break;
				default:
					isContinue = true;
					break;
				}
				return false;
			}
        });
        inflater = LayoutInflater.from(mContext);
		// Starts with no pages; operateHomeAD later supplies the views and addresses through
		// setSource.
		adapter = new ViewPaperImageAdapter(this, new ArrayList<View>(), new String[]{});
		view_pager.setAdapter(adapter);
		view_pager.setOnPageChangeListener(new MyListener());
		findViewById(R.id.more_hotspot).setOnClickListener(this);

		findViewById(R.id.home_btn_zbxx).setOnClickListener(this);
		findViewById(R.id.home_btn_hqzb).setOnClickListener(this);
		findViewById(R.id.home_btn_hyhb).setOnClickListener(this);
		findViewById(R.id.home_btn_hdgl).setOnClickListener(this);
		findViewById(R.id.home_btn_xxzl).setOnClickListener(this);
		findViewById(R.id.home_btn_tzgg).setOnClickListener(this);
		findViewById(R.id.home_btn_tszs).setOnClickListener(this);
	}

	/**===获取热点新闻===*/
	public void requestHotSpot()
	{
		 HashMap<String,Object> postParams = new HashMap<String,Object>();
		 // Asks for the first page of five hot items, which then feed both the list and the
		 // carousel.
		 postParams.put("isHot", 1);
		 postParams.put("pageindex", 1);
		 postParams.put("pagesize", 5);

		 SyncTask syncTask = new SyncTask(this,0,postParams,"api/HotSpot/GetListByPage",10);
		 syncTask.execute();
	}

	/**
	 * 热点新闻与广告
	 */
	public void operateHomeAD(JSONObject jsonObject)
	{
		// The same Data array drives the list rows, the carousel captions, the page images and the
		// item-click targets, so positions line up across all four.
		adArray = jsonObject.optJSONArray("Data");
        listView.clear();
        // Old dots are removed before new ones are built, so repeated responses do not stack
        // duplicate indicators.
        removeView(indicatorContainer);
        if(adArray!=null && adArray.length()>0)
        {
        	hotSpotListAdapter.initAdapterSource(adArray);
            hotSpotListAdapter.notifyDataSetChanged();
            // The list is resized only after notifyDataSetChanged, so the measurement sees the new
            // rows.
            setListViewHeight(list);

            if(AD_Name==null)
            {
            	AD_Name = (TextView)findViewById(R.id.AD_Name);
            }
            AD_Name.setText(adArray.optJSONObject(0).optString("Title"));
            urls = new String[adArray.length()];
            for (int i = 0; i < adArray.length(); i++)
            {
            	JSONObject object = adArray.optJSONObject(i);
            	// Each thumbnail path is prefixed with UIUtils.UPDATE_URL and its backslashes
            	// become forward slashes. For example, a path of img\a.jpg becomes UPDATE_URL
            	// followed by img/a.jpg.
            	urls[i] = UIUtils.UPDATE_URL + object.optString("ThumbPatch").replace('\\', '/');

            }
        }
		for (int i = 0; i < urls.length; i++)
		{
			item = inflater.inflate(view_paper_item_layout_id, null);
			listView.add(item);
		}
		adapter.setSource(urls,listView);
		adapter.notifyDataSetChanged();
		// The dot array must be sized to urls before initIndicator, which writes one ImageView per
		// address into it.
		indicator_imgs = new ImageView[urls.length];
        initIndicator();
        // Starts the five-second carousel cycle; each tick reschedules itself from the handler.
        handler.postDelayed(runnable,
                time);
	}

	/**
	 * 获取组织架构信息
	 * @param jsonObject
	 */
	public void initHomeOrgDeptInfo(JSONObject jsonObject)
	{
		if(jsonObject!=null && jsonObject.has("Data"))
		{
			// Replaces the shared array whenever the response has a Data key, even when that array
			// is empty.
			UIUtils.OrgDeptArray = jsonObject.optJSONArray("Data");
			if(UIUtils.OrgDeptArray!=null && UIUtils.OrgDeptArray.length()>0)
			{
				// The existing static list is reused and cleared rather than replaced. If Data is
				// empty, mDatas keeps its old contents.
				if(UIUtils.mDatas!=null)
            	{
					UIUtils.mDatas.clear();
            	}
            	else
            	{
            		UIUtils.mDatas = new ArrayList<FileBean>();
            	}
                for (int i = 0; i < UIUtils.OrgDeptArray.length(); i++)
                {
                    JSONObject dept = UIUtils.OrgDeptArray.optJSONObject(i);
                    // Missing ID or PID fields become 0 through optInt; the name is trimmed of
                    // surrounding spaces.
                    UIUtils.mDatas.add(new FileBean(dept.optInt("ID"),
                    		dept.optInt("PID"), dept.optString("Name").trim(),dept
                    		.optString("Code")));
                }
			}
		}
	}

	/**
	 * 获取字典资源
	 * @param jsonObject
	 */
	public void operateHomeDicResourceInfo(JSONObject jsonObject)
	{
		JSONArray dicJsonArray=jsonObject.optJSONArray("Data");
		if(dicJsonArray!=null)
		{
			for (int i = 0; i < dicJsonArray.length(); i++)
            {
            	JSONObject doc=dicJsonArray.optJSONObject(i);
            	// Only entries whose Code is PartyType, DataType or LType are kept. If a code
            	// appears more than once, the last one wins, and a code absent from the response
            	// leaves its old array in place.
            	if(doc.optString("Code").equals("PartyType"))
            	{
            		UIUtils.PartyTypeArray = doc.optJSONArray("ItemList");
            	}
            	if(doc.optString("Code").equals("DataType"))
            	{
            		UIUtils.DataTypeArray = doc.optJSONArray("ItemList");
            	}
            	if(doc.optString("Code").equals("LType"))
            	{
            		UIUtils.LTypeArray = doc.optJSONArray("ItemList");
            	}
            }
		}
	}
	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Removing every callback and message stops the runnable and handler from reposting each
		// other after the screen is gone.
		handler.removeCallbacksAndMessages(null); // 停止轮播
		super.onDestroy();
	}
	
	private class MyListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position)
		{
			// Both the automatic WHEEL tick and a manual swipe pass through here, so the next
			// automatic step always follows the page actually shown.
			currentPosition = position;

			// The caption is updated only when the page index has a matching entry in the hot-news
			// data.
			if(adArray!=null && adArray.length()>position){
				if(AD_Name==null)
	            {
	            	AD_Name = (TextView)findViewById(R.id.AD_Name);
	            }
				AD_Name.setText(adArray.optJSONObject(position).optString("Title"));
			}
			// All dots are reset first so only the selected page stays highlighted.
			for (int i = 0; i < indicator_imgs.length; i++){
				indicator_imgs[i].setBackgroundResource(R.drawable.normal);
			}
			indicator_imgs[position].setBackgroundResource(R.drawable.active);
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.home_btn_zbxx:
			Intent branchGridIntent = new Intent(this,BranchManagementGridViewActivity.class);
			startActivity(branchGridIntent);
			break;
		case R.id.home_btn_hqzb:
			Intent branchListIntent = new Intent(this, BranchManagementListActivity.class);
			// The branch list screen is opened with isFlag set to 1, while the grid button opens a
			// different screen with no extras.
			branchListIntent.putExtra("isFlag", 1);
			startActivity(branchListIntent);
			break;
		case R.id.home_btn_hyhb:
			Intent reportIntent = new Intent(this, ConferenceReportActivity.class);
			startActivity(reportIntent);
			break;
		case R.id.home_btn_hdgl:
			Intent activityIntent = new Intent(this,ActivityManagementGridViewActivity.class);
			startActivity(activityIntent);
			break;
		case R.id.home_btn_xxzl:
			Intent learningIntent = new Intent(this,LearningDataGridviewActivity.class);
			startActivity(learningIntent);
			break;
		case R.id.home_btn_tzgg:
			Intent noticeIntent = new Intent(this, NoticeSlidingActivity.class);
			Bundle noticeExtras = new Bundle();
			noticeExtras.putInt("id", 1);
			noticeIntent.putExtras(noticeExtras);
			startActivity(noticeIntent);
			break;
		case R.id.home_btn_tszs:
			Intent mailboxIntent = new Intent(this, OutsideBoxListActivity.class);
	    	startActivity(mailboxIntent);
			break;
		case R.id.more_hotspot:
			Intent hotNewsIntent = new Intent(this, HotNewsListActivity.class);
	    	startActivity(hotNewsIntent);
			break;
		case R.id.ivTitleBtnSystem://设置
			Intent personCenterIntent = new Intent(this, PersonCenterActivity.class);
			Bundle personCenterExtras = new Bundle();
			personCenterExtras.putInt("flag",2);//标志
			personCenterIntent.putExtras(personCenterExtras);
			startActivity(personCenterIntent);
			// This screen is finished after opening the person centre, so it is not left
			// underneath in the back stack.
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// exit is reached only on the initial back press, not on auto-repeat events. The method
		// returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exit(R.string.finish_count_notice);
		}
		return false;
	}

	private void removeView(LinearLayout v){
		// The count is read once because each removal shifts the remaining children down. For
		// example, with 3 dots, index 0 is removed three times.
		int len = v.getChildCount();
		for(int i=0;i<len;i++)
		{
			v.removeViewAt(0);
		}
	}

	public void goToADWebView(int position ){
		//点击浏览热点新闻详情
		if(adArray!=null && adArray.length()>0){
			// Positions come from the list built on this same array, so a row index maps directly
			// to its news item. The item's ID goes both into the page address and as a separate
			// extra.
			JSONObject jsonObject = adArray.optJSONObject(position);
			Intent webIntent = new Intent(this, WebViewActivity.class);
			webIntent.putExtra("RequestUrl",UIUtils.BASE_URL+"Pages/HotSpot/HotNews/phoneinfo.html?id="+jsonObject.optInt("ID"));
			webIntent.putExtra("ID",jsonObject.optInt("ID"));
			webIntent.putExtra("TitleName", "热点新闻");
			startActivity(webIntent);
		}
	}

	private void initIndicator()
	{
		for (int i = 0; i < urls.length; i++)
		{
			ImageView imgView = new ImageView(mContext);
			// Each dot is a fixed 15 by 15 pixel view with 7 pixels of margin left and right and
			// 10 above and below. The first dot starts active to match page 0.
			android.widget.LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(
					15, 15);
			params_linear.setMargins(7, 10, 7, 10);
			imgView.setLayoutParams(params_linear);
			indicator_imgs[i] = imgView;
			if (i == 0)
			{
				indicator_imgs[i].setBackgroundResource(R.drawable.active);
			} else
			{
				indicator_imgs[i].setBackgroundResource(R.drawable.normal);
			}
			// Copied into a final local so each dot's click listener keeps its own page index.
			final int index = i;
			indicator_imgs[i]
					.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							view_pager.setCurrentItem(index);
						}
					});
			indicatorContainer.addView(indicator_imgs[i]);
		}
	}

	/**
     * 设置listview的高度<br>
     * 调用：setListViewHeight(listView);
     * @param listView ListView
     */
	@Override
	public void setListViewHeight(ListView listView)
    {
        // Sizes the list to the full height of all its rows, so it shows every row without
        // scrolling inside itself.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
        {
            return;
        }
 
        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // Measuring with 0, 0 passes UNSPECIFIED specs, so each row reports its natural
            // height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
 
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds the dividers between rows. For example, 5 rows of 80 pixels with 2-pixel dividers
        // give 400 plus 4 times 2, which is 408.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
	
	CycleViewPagerHandler handler = new CycleViewPagerHandler(this)
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// With no dots, neither branch runs and nothing is reposted, so the cycle stops until
			// operateHomeAD starts it again.
			if (msg.what == WHEEL && indicator_imgs.length != 0)
			{
				int max = indicator_imgs.length + 1;
				// The next page wraps around the dot count. For example, with 5 pages and
				// currentPosition 4, (4 + 1) % 5 is 0.
				int position = (currentPosition + 1) % indicator_imgs.length;
				view_pager.setCurrentItem(position, true);
				if (position == max)
				{ // 最后一页时回到第一页
					view_pager.setCurrentItem(1, false);
				}
				Time = System.currentTimeMillis();
				// Pending runnables are removed before reposting, so this path keeps a single
				// queued tick.
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, time);
			} 
			else if (msg.what == WHEEL_WAIT && indicator_imgs.length != 0)
			{
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, time);
			}
		}
	};
	
	private Runnable runnable = new Runnable() {

		@Override
		public void run()
		{
			// Each tick only sends WHEEL; the page turn and the rescheduling happen in the
			// handler, which keeps them on the handler's thread.
			handler.sendEmptyMessage(WHEEL);
		}
	};
}
