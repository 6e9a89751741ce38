package com.garlatro.ztdr.platform.notice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.adapter.AudioGalleryAdapter;
import com.garlatro.ztdr.platform.adapter.GalleryImageAdapter;
import com.garlatro.ztdr.platform.adapter.NoticeListAdapter;
import com.garlatro.ztdr.platform.baselist.ExtendListView;
import com.garlatro.ztdr.platform.baselist.ExtendListView.IXListViewListener;
import com.garlatro.ztdr.platform.fileexplorer.FileViewActivity;
import com.garlatro.ztdr.platform.service.SyncTask;
import com.garlatro.ztdr.platform.tablet.AppHomePageActivity;
import com.garlatro.ztdr.platform.tablet.MutilPersonSelectActivity;
import com.garlatro.ztdr.platform.ui.widget.DateTimePickerActivityDialog;
import com.garlatro.ztdr.platform.ui.widget.ScrollListView;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeManageActivity extends BaseActivity implements
		OnClickListener, IXListViewListener {

	public final static int HTTP_REQUEST_SUCCESS = -1;
	public final static int HTTP_REQUEST_ERROR = 0;
	

	private ViewPager vpViewPager = null;
	private List<View> views = null;

	private View view1;
	private View view2;
	private View view3;
	private int originalIndex;

	private String serviceCode = "api/Message/GetReceiveListByPage";
	private int serviceFlag = 18;
	private int State = 0;

	public ExtendListView noticeList;
	public ExtendListView notice_readed_list;
	private JSONArray jsonArray;
	private LinearLayout notice_select_layout;
	private ScrollView notice_send_layout;
	private EditText BeginDateEditText;
	private EditText EndDateEditText;

	private TextView tvTag1, tvTag2, tvTag3;
	private int Source;
	private View line;
	private EditText Title, MutilPerson,Content;

	private NoticeListAdapter unreadListAdapter,
			readListAdapter;

	/** 通知列表 */
	public ExtendListView taskList;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_tab_layout);

		mContext = this;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("Source")) {
			Source = bundle.getInt("Source", 1);
		}
		initView();
	}

	private void initView() {
		findViewById(R.id.ivTitleBtnLeft).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						NoticeManageActivity.this.finish();
					}
				});
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleBtnText = (TextView) findViewById(R.id.ivTitleBtnRigh);
		ivTitleName.setText(getString(R.string.home_btn_notice));

		ivTitleBtnText.setVisibility(View.VISIBLE);
		ivTitleBtnText.setText("");
		ivTitleBtnText.setOnClickListener(searchClickListener);
		
		 ivTitleBtnText2 = (TextView) findViewById(R.id.ivTitleBtnRigh_Two);
		 ivTitleBtnText2.setVisibility(View.GONE);
		 ivTitleBtnText2.setBackgroundResource(0);
		 ivTitleBtnText2.setText("发送");
		 ivTitleBtnText2.setOnClickListener(addClickListener);
		 
		tvTag1 = (TextView) findViewById(R.id.tvTag1);
		tvTag1.setOnClickListener(this);
		tvTag1.getBackground().setAlpha(50);
		tvTag2 = (TextView) findViewById(R.id.tvTag2);
		tvTag2.setOnClickListener(this);
		tvTag3 = (TextView) findViewById(R.id.tvTag3);
		tvTag3.setOnClickListener(this);

		line = findViewById(R.id.line);
		line.getBackground().setAlpha(50);
		notice_select_layout = (LinearLayout) findViewById(R.id.notice_select_layout);

		findViewById(R.id.select).setOnClickListener(this);
		BeginDateEditText = (EditText) findViewById(R.id.BeginDate);
		EndDateEditText = (EditText) findViewById(R.id.EndDate);

		BeginDateEditText.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, android.view.MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DateTimePickerActivityDialog dateTimePicKDialog = new DateTimePickerActivityDialog(
							mContext);
					dateTimePicKDialog.dateTimePicKDialog(BeginDateEditText, 1);
				}
				return false;

			};
		});

		EndDateEditText.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, android.view.MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DateTimePickerActivityDialog dateTimePicKDialog = new DateTimePickerActivityDialog(
							mContext);
					dateTimePicKDialog.dateTimePicKDialog(EndDateEditText, 1);
				}
				return false;

			};
		});

		LayoutInflater mLi = LayoutInflater.from(this);
		view1 = mLi.inflate(R.layout.activity_baselist_layout, null);
		view2 = mLi.inflate(R.layout.activity_baselist_layout, null);
		view3 = mLi.inflate(R.layout.activity_send_notice_layout, null);

		views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);

		vpViewPager = (ViewPager) findViewById(R.id.vpViewPager1);
		vpViewPager.setAdapter(new MyPagerAdapter(views));
		vpViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		MyPagerAdapter myPagerAdapter = (MyPagerAdapter) vpViewPager
				.getAdapter();
		myPagerAdapter.getItemAtPosition(0);
		myPagerAdapter.getItemAtPosition(1);
		myPagerAdapter.getItemAtPosition(2);

		noticeList = (ExtendListView) view1.findViewById(R.id.listview);
		noticeList.setPullLoadEnable(true);
		noticeList.setXListViewListener(this);
		noticeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		noticeList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				noticeListItemClick(view, position);
			}
		});

		notice_readed_list = (ExtendListView) view2.findViewById(R.id.listview);
		notice_readed_list.setPullLoadEnable(true);
		notice_readed_list.setXListViewListener(this);
		notice_readed_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		notice_readed_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				noticeListItemClick(view, position);
			}
		});

		unreadListAdapter = new NoticeListAdapter(this, new JSONArray());
		readListAdapter = new NoticeListAdapter(this, new JSONArray());

		notice_readed_list.setAdapter(readListAdapter);
		noticeList.setAdapter(unreadListAdapter);
		
		Title=(EditText) view3.findViewById(R.id.Title);
		MutilPerson=(EditText) view3.findViewById(R.id.MutilPerson);
		
		MutilPerson.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, android.view.MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					goToMutilPersonSelect();
				}
				return false;

			};
		});
		
		notice_send_layout = (ScrollView) view3.findViewById(R.id.notice_send_layout);
		notice_send_layout.getBackground().setAlpha(50);
		// 与发通知页同一布局：这里用“选择”接收人那一行
		((View) MutilPerson.getParent()).setVisibility(View.VISIBLE);
		((View) view3.findViewById(R.id.sendPerson).getParent()).setVisibility(View.GONE);
		
		view3.findViewById(R.id.MutilPersonSelect).setOnClickListener(MutilPersonSelectClickListener);
		Content=(EditText) view3.findViewById(R.id.Content);
		
		view3.findViewById(R.id.add_annex).setOnClickListener(this);
	
		videoGallery = (ScrollListView) view3.findViewById(R.id.AnnexList);

		audio_adapter = new AudioGalleryAdapter(this);
		adapter = new GalleryImageAdapter(this, this);
		videoGallery.setAdapter(adapter);
		videoGallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				UIUtils.openFile(adapter.imageFilePath.get(arg2), mContext);

			}

		});
		videoGallery.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				adapter.delDialog(arg2);
				return true; // 长按已处理：松开时不再当作点击
			}

		});
		
	}


	OnClickListener MutilPersonSelectClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			goToMutilPersonSelect();
		}
	};

	// Toggles the visibility of the search panel
	OnClickListener searchClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (notice_select_layout.getVisibility() == View.GONE) {
				notice_select_layout.setVisibility(View.VISIBLE);
			} else {
				notice_select_layout.setVisibility(View.GONE);
			}
		}
	};

	private void goToMutilPersonSelect() {
		Intent intent = new Intent();
		intent.setClass(mContext, MutilPersonSelectActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("IsMutilSelect", true);

		intent.putExtras(bundle);
		startActivityForResult(intent, REUQEST_CODE_PERSON);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == REUQEST_CODE_PERSON) {
			try {
				select_ids = intent.getStringExtra("ID");
				select_names = intent.getStringExtra("Name");
				MutilPerson.setText(select_names);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void noticeListItemClick(View view, int position) {
		try {
			JSONObject jsonObject = jsonArray.getJSONObject(position - 1);
			Intent noticeLook = new Intent(this, NoticeLookActivity.class);
			noticeLook.putExtra("ID", jsonObject.getInt("ID"));
			noticeLook.putExtra("NoticeString", jsonObject.toString());
			noticeLook.putExtra("TitleName", "通知公告");
			startActivity(noticeLook);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		
		case R.id.select:
			currentPage = 1; // 新的查询从第一页起，不接在原来的结果后面
			jsonArray = new JSONArray();
			requestSource();
			break;

		case R.id.tvTag1:
			vpViewPager.setCurrentItem(0);
			break;

		case R.id.tvTag2:
			vpViewPager.setCurrentItem(1);
			break;

		case R.id.tvTag3:
			vpViewPager.setCurrentItem(2);
			break;

		case R.id.add_annex:
			Intent intent = new Intent();
			intent.setClass(this, FileViewActivity.class);
			startActivityForResult(intent, 4);
			break;

		default:
			break;
		}
	}
	
	OnClickListener addClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			saveAdd();
		}
	};
	private void saveAdd() {
		HashMap formparams_server = new HashMap();
		HashMap jsonObject = new HashMap();
		if (Title.getText().toString().trim().length() < 1) {
			UIUtils.toast(this, R.string.error_title);
			return;
		} else {
			jsonObject.put("ID", 0);
			jsonObject.put("Subject",Title.getText().toString());
			jsonObject.put("Content", Content.getText().toString());
			
			String time =UIUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
			jsonObject.put("CreateTime", time);
			
			jsonObject.put("SendUserID", UIUtils.getId());
			jsonObject.put("SendUserName", UIUtils.getRealName());
			jsonObject.put("Status", 0);
			jsonObject.put("TypeID", -1);
			jsonObject.put("IsRev", 0);
			
			try {
				formparams_server.put("model", URLEncoder.encode(UIUtils.HashMap2JSON(jsonObject).toString(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			formparams_server.put("receivers", select_ids);
			new SyncTask(this, formparams_server, "Notice/SendMessage", 54).execute();
		}
	}
	
	@Override
	public void checkAndUploadFile(String SRID,String MID){
		UIUtils.UPLOAD_URL = UIUtils.BASE_URL + "api/File/UploadFile";
		super.checkAndUploadFile(SRID, MID, this);
		
	}
	
	
	class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			originalIndex = arg0;
			currentPage = 1;
			switch (arg0) {
			case 0:// 未读
				tvTag1.setTextColor(getResources().getColor(R.color.white));
				tvTag2.setTextColor(getResources().getColor(R.color.white));
				tvTag3.setTextColor(getResources().getColor(R.color.white));
				tvTag1.setBackgroundColor(getResources().getColor(
						R.color.black));
				tvTag1.getBackground().setAlpha(50);
				tvTag2.setBackgroundColor(0);
				tvTag3.setBackgroundColor(0);
				ivTitleBtnText.setVisibility(View.VISIBLE);
				ivTitleBtnText2.setVisibility(View.GONE);
				State = 0;
				jsonArray = new JSONArray();
				serviceFlag = 18;
				requestSource();
				break;
			case 1:
				tvTag1.setTextColor(getResources().getColor(R.color.white));
				tvTag2.setTextColor(getResources().getColor(R.color.white));
				tvTag3.setTextColor(getResources().getColor(R.color.white));
				tvTag1.setBackgroundColor(0);
				tvTag2.setBackgroundColor(getResources().getColor(
						R.color.black));
				tvTag2.getBackground().setAlpha(50);
				tvTag3.setBackgroundColor(0);
				ivTitleBtnText.setVisibility(View.VISIBLE);
				ivTitleBtnText2.setVisibility(View.GONE);
				
				State = 1;
				jsonArray = new JSONArray();
				serviceFlag = 19;
				requestSource();
				break;
			case 2:
				tvTag1.setTextColor(getResources().getColor(R.color.white));
				tvTag2.setTextColor(getResources().getColor(R.color.white));
				tvTag3.setTextColor(getResources().getColor(R.color.white));
				tvTag1.setBackgroundColor(0);
				tvTag2.setBackgroundColor(0);
				tvTag3.setBackgroundColor(getResources().getColor(
						R.color.black));
				tvTag3.getBackground().setAlpha(50);
				ivTitleBtnText.setVisibility(View.GONE);
				ivTitleBtnText2.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

	class MyPagerAdapter extends PagerAdapter {
		private List<View> views;

		public MyPagerAdapter(List<View> views) {
			super();
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		public View getItemAtPosition(int position) {
			return views.get(position);
		}
	}	
	
	
	@Override
	public void onResume() {
		super.onResume();
		if (State == 0) {
			jsonArray = new JSONArray();
			requestSource();
		}
	}
	
	public void setDataCount(int dataCount) {
		this.dataCount = dataCount;
		if (currentPage == 1) {
			switch (originalIndex) {
			case 0:
				noticeList.setFirstData();
				break;
			case 1:
				notice_readed_list.setFirstData();
				break;

			}

		}
	}

	public void nextPage() {
		switch (originalIndex) {
		case 0:
			noticeList.onRefreshComplete();
			break;
		case 1:
			notice_readed_list.onRefreshComplete();
			break;
		}
		if (currentPage == totalPage) {
			switch (originalIndex) {
			case 0:
				if (dataCount == 0) {
					noticeList.setNoData();
				}
				break;

			case 1:
				if (dataCount == 0) {
					notice_readed_list.setNoData();
				}
				break;
			}

			UIUtils.toast(this, R.string.next_error);
			return;
		}

		currentPage += 1;
		requestSource();
	}

	public void prePage() {
		switch (originalIndex) {
		case 0:
			noticeList.onRefreshComplete();
			break;
		case 1:
			notice_readed_list.onRefreshComplete();
			break;
		}
		if (jsonArray == null || jsonArray.length() == 0) {
			requestSource();
		}
	}

	public void firstPage() {

		switch (originalIndex) {
		case 0:
			noticeList.onRefreshComplete();
			break;
		case 1:
			notice_readed_list.onRefreshComplete();
			break;
		}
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

	public void requestSource() {
		HashMap<String, Object> formParams = new HashMap<String, Object>();

		if (BeginDateEditText.getText().toString().trim().length() > 0) {
			formParams.put("sdate",
					URLEncoder.encode(BeginDateEditText.getText().toString() + " 00:00:00"));
		} else {
			formParams.put("sdate", "");
		}

		if (EndDateEditText.getText().toString().trim().length() > 0) {
			formParams.put("edate",
					URLEncoder.encode(EndDateEditText.getText().toString() + " 23:59:59"));
		} else {
			formParams.put("edate", "");
		}
		formParams.put("uid", UIUtils.getId());
		formParams.put("receivestatus", State);
		formParams.put("key", "");
		formParams.put("type", 0);

		formParams.put("pageindex", currentPage);
		formParams.put("pagesize", pageSize);

		new SyncTask(this, formParams, serviceCode, serviceFlag).execute();
	}

	public void initNoticeSource(JSONObject jsonObject) {
		if (jsonObject != null) {
			if (jsonObject.has("Data")) {
				JSONArray localJsonArray = jsonObject.optJSONArray("Data");
				if (localJsonArray == null && jsonArray == null) {
					jsonArray = new JSONArray();
				} else {
					if (jsonArray == null) {
						jsonArray = new JSONArray();
					}
					if (localJsonArray != null && localJsonArray.length() > 0) {
						for (int i = 0; i < localJsonArray.length(); i++) {
							jsonArray.put(localJsonArray.optJSONObject(i));
						}
					}
				}
				int size = jsonObject.optInt("RecordCount");
				totalPage = (size % pageSize == 0) ? (size / pageSize)
						: (size / pageSize + 1);
				if (totalPage == 0) {
					totalPage = 1;
				}
			} else {
				jsonArray = new JSONArray();
			}

			switch (originalIndex) {

			case 0:
				unreadListAdapter.setListSource(jsonArray);
				unreadListAdapter.notifyDataSetChanged();
				break;
			case 1:
				readListAdapter.setListSource(jsonArray);
				readListAdapter.notifyDataSetChanged();
				break;

			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (Source == -1) {
			Intent intent = new Intent(this, AppHomePageActivity.class);
			startActivity(intent);
		}
	}
	
	public void clearNoticeSendInfo() {
		Title.setText("");
		MutilPerson.setText("");
		Content.setText("");
		select_ids = "";
		select_names = "";
		if (audio_adapter != null) {
			audio_adapter.videoData.clear();
			audio_adapter.AnnexName.clear();
		}
		videoGallery.setAdapter(adapter = new GalleryImageAdapter(this, this));
	}

}
