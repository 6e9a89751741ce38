package com.garlatro.ztdr.platform.notice;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

/**
 * 通知公告：左侧菜单NoticeLeftFragment选收件箱/发件箱及公开/私有，右边NoticeViewPageFragment为列表。
 * 收件箱的标题带箭头，点开选全部/未读/已读；“写通知”打开SendNoticeActivity。
 * extra id：1（缺省）从收件箱开始，其他值从发件箱开始。
 */
public class NoticeSlidingActivity extends BaseActivity implements View.OnClickListener {

	public PopupWindow popupWindow;
	public View jiantou;
	public NoticeViewPageFragment viewPageFragment;
	private NoticeSlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_sliding_layout);
		mContext = this;

		// 筛选状态从“全部”开始
		boolean inbox = getIntent().getIntExtra("id", 1) == 1;
		UIUtils.typeid = -1;
		UIUtils.noticeid = -1;
		UIUtils.sjxid = 0;
		UIUtils.fjxid = 0;
		UIUtils.selectid = inbox ? 0 : 1;
		UIUtils.ivTitleName = inbox ? "收件箱" : "发件箱";
		UIUtils.serviceCode = inbox ? "/api/Message/GetReceiveListByPage" : "/api/Message/GetSendListByPage";

		findViewById(R.id.ivTitleBtnLeft).setOnClickListener(this);
		findViewById(R.id.ivTitleBtnRigh_Two).setOnClickListener(this);
		findViewById(R.id.notice_title_layout).setOnClickListener(this);
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText(UIUtils.ivTitleName);
		jiantou = findViewById(R.id.jiantou);
		jiantou.setVisibility(inbox ? View.VISIBLE : View.GONE);
		NoticeSlidingMenu.imageView = (ImageView) findViewById(R.id.notice_menu_btn);
		NoticeSlidingMenu.imageView.setOnClickListener(this);
		slidingMenu = (NoticeSlidingMenu) findViewById(R.id.notice_sliding_menu);

		viewPageFragment = new NoticeViewPageFragment();
		getSupportFragmentManager().beginTransaction()
				.add(R.id.notice_center_frame, viewPageFragment)
				.add(R.id.notice_left_frame, new NoticeLeftFragment())
				.commit();
	}

	/** 开合左侧菜单 */
	public void showLeft() {
		slidingMenu.toggle();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			finish();
			break;
		case R.id.notice_menu_btn:
			showLeft();
			break;
		case R.id.ivTitleBtnRigh_Two:
			startActivity(new Intent(this, SendNoticeActivity.class));
			break;
		case R.id.notice_title_layout:
			// 只有收件箱可按已读状态筛选
			if (jiantou.getVisibility() == View.VISIBLE) {
				showStatusPop(v);
			}
			break;
		case R.id.notice_status_all:
			selectStatus(-1, "收件箱");
			break;
		case R.id.notice_status_unread:
			selectStatus(0, "收件箱(未读)");
			break;
		case R.id.notice_status_read:
			selectStatus(1, "收件箱(已读)");
			break;
		default:
			break;
		}
	}

	private void showStatusPop(View anchor) {
		View view = getLayoutInflater().inflate(R.layout.popup_notice_status_window, null);
		view.findViewById(R.id.notice_status_all).setOnClickListener(this);
		view.findViewById(R.id.notice_status_unread).setOnClickListener(this);
		view.findViewById(R.id.notice_status_read).setOnClickListener(this);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(anchor);
	}

	/** 收件箱已读状态：-1全部 0未读 1已读 */
	private void selectStatus(int noticeid, String title) {
		popupWindow.dismiss();
		UIUtils.noticeid = noticeid;
		ivTitleName.setText(title);
		viewPageFragment.onResume();
	}
}
