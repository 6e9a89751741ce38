/*
 * Builds the left menu of the notice screen. It has two headers, and each header opens its own
 * group of three rows. Tapping a row marks it with the select drawable, writes the chosen option
 * into static UIUtils fields and asks the hosting NoticeSlidingActivity to refresh. The headers
 * read those same statics (sjxid, fjxid) to redraw the marks when a group reopens. The fragment
 * must be hosted by NoticeSlidingActivity, because every row click casts getActivity() to it.
 * onCreateView must also have run before any click, because the handlers use the views it stores
 * in fields.
 */
package com.garlatro.ztdr.platform.notice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.util.UIUtils;

/**
 * 左菜单
 */
public class NoticeLeftFragment extends Fragment implements View.OnClickListener
{
	
	TextView sjx,tvMyfocus;
	/**
	 * Marker images, three per group. A row click repaints all three of its group so the tapped
	 * row gets the select drawable and the other two get the _bai variant.
	 */
	private ImageView sjxalldui,sjxgongkaidui,sjxsiyoudui,fjxalldui,fjxgongkaidui,fjxsiyoudui;
	/**
	 * Containers of the two groups' rows. After any header click, at most one of them is VISIBLE.
	 */
	private LinearLayout sjx_layout,fjx_layout;	


	public NoticeLeftFragment()
	{

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated with a null parent, so the view is not attached here and the root's layout
		// params are not resolved against container. The fragment manager attaches the returned
		// view.
		View v = inflater.inflate(R.layout.left, null);

		// The two headers and the six rows all route to onClick below, which dispatches on the
		// view id.
		v.findViewById(R.id.sjx).setOnClickListener(this);
		v.findViewById(R.id.fjx).setOnClickListener(this);
		v.findViewById(R.id.sjxall_layout).setOnClickListener(this);
		v.findViewById(R.id.sjxgongkai_layout).setOnClickListener(this);
		v.findViewById(R.id.sjxsiyou_layout).setOnClickListener(this);
		v.findViewById(R.id.fjxall_layout).setOnClickListener(this);
		v.findViewById(R.id.fjxgongkai_layout).setOnClickListener(this);
		v.findViewById(R.id.fjxsiyou_layout).setOnClickListener(this);
		
		// Markers are kept in fields because onClick repaints them later. fjxgongkaidui is looked
		// up by the id fjxgongkaidui1.
		sjxalldui=(ImageView) v.findViewById(R.id.sjxalldui);
		sjxgongkaidui=(ImageView) v.findViewById(R.id.sjxgongkaidui);
		sjxsiyoudui=(ImageView) v.findViewById(R.id.sjxsiyoudui);
		fjxalldui=(ImageView) v.findViewById(R.id.fjxalldui);
		fjxgongkaidui=(ImageView) v.findViewById(R.id.fjxgongkaidui1);
		fjxsiyoudui=(ImageView) v.findViewById(R.id.fjxsiyoudui);
		
		sjx_layout=(LinearLayout) v.findViewById(R.id.sjx_layout);
		fjx_layout=(LinearLayout) v.findViewById(R.id.fjx_layout);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sjx:
			// Tapping the header of an open group collapses both groups. Tapping a closed one
			// opens it and closes the other.
			if (sjx_layout.getVisibility()==View.VISIBLE) {
				sjx_layout.setVisibility(View.GONE);
				fjx_layout.setVisibility(View.GONE);
				
			}else {
				sjx_layout.setVisibility(View.VISIBLE);
				fjx_layout.setVisibility(View.GONE);
			}
			// Opening or closing this group resets fjxid to 0, so the other group's marker falls
			// back to its first row the next time its header redraws it.
			UIUtils.fjxid=0;
			// Redraws the three marks from the stored sjxid; for example, sjxid 1 marks only the
			// second row. A value outside 0 to 2 leaves the icons as they were.
			if (UIUtils.sjxid==0) {
				sjxalldui.setImageResource(R.drawable.icon_feedback_send_fail_select);
				sjxgongkaidui.setImageResource(R.drawable.icon_feedback_send_fail_select_bai);
				sjxsiyoudui.setImageResource(R.drawable.icon_feedback_send_fail_select_bai);
			}else if (UIUtils.sjxid==1) {
				sjxalldui.setImageResource(R.drawable.icon_feedback_send_fail_select_bai);
				sjxgongkaidui.setImageResource(R.drawable.icon_feedback_send_fail_select);
				sjxsiyoudui.setImageResource(R.drawable.icon_feedback_send_fail_select_bai);
			}else if (UIUtils.sjxid==2) {
				sjxalldui.setImageResource(R.drawable.icon_feedback_send_fail_select_bai);
				sjxgongkaidui.setImageResource(R.drawable.icon_feedback_send_fail_select_bai);
				sjxsiyoudui.setImageResource(R.drawable.icon_feedback_send_fail_select);
			}
			break;
		case R.id.sjxall_layout:
			// While the activity's popup window is showing, a row tap changes nothing: no icon, no
			// UIUtils value and no title.
			if (((NoticeSlidingActivity)getActivity()).popupWindow!=null && ((NoticeSlidingActivity)getActivity()).popupWindow.isShowing()) {
				
			}else {
				sjxalldui.setImageResource(R.drawable.icon_feedback_send_fail_select);
				sjxgongkaidui.setImageResource(R.drawable.icon_feedback_send_fail_select_bai);
				sjxsiyoudui.setImageResource(R.drawable.icon_feedback_send_fail_select_bai);
				((NoticeSlidingActivity)getActivity()).ivTitleName.setText("收件箱");
				// The title is written both to the activity's TextView and to UIUtils.ivTitleName.
				UIUtils.ivTitleName="收件箱";
				UIUtils.typeid=-1;//0私有  1公开
				// sjxid records the marked row so the header click can redraw it. The other
				// group's index is reset to 0.
				UIUtils.sjxid=0;
				UIUtils.fjxid=0;
				// noticeid is reset to -1 by this group's rows only. selectid is 0 here and 1 for
				// the other group's rows.
				UIUtils.noticeid=-1;
				UIUtils.selectid=0;
				// All three rows of this group share this path and differ only in typeid (-1, 1,
				// 0) and sjxid (0, 1, 2).
				UIUtils.serviceCode="/api/Message/GetReceiveListByPage";
				
				// Every UIUtils value is already set before this point. The menu image is then
				// reset, showLeft runs, jiantou is shown, and viewPageFragment.onResume is called
				// directly so it runs with the new values.
				NoticeSlidingMenu.imageView.setImageResource(R.drawable.icon_title_bar_folder);
				((NoticeSlidingActivity)getActivity()).showLeft();
				((NoticeSlidingActivity)getActivity()).jiantou.setVisibility(View.VISIBLE);
				((NoticeSlidingActivity)getActivity()).viewPageFragment.onResume();
			}
			break;
		case R.id.sjxgongkai_layout:
			if (((NoticeSlidingActivity)getActivity()).popupWindow!=null && ((NoticeSlidingActivity)getActivity()).popupWindow.isShowing()) {
				
			}else {
				sjxalldui.setImageResource(R.drawable.icon_feedback_send_fail_select_bai);
				sjxgongkaidui.setImageResource(R.drawable.icon_feedback_send_fail_select);
				sjxsiyoudui.setImageResource(R.drawable.icon_feedback_send_fail_select_bai);
				((NoticeSlidingActivity)getActivity()).ivTitleName.setText("收件箱");
				UIUtils.ivTitleName="收件箱";
				// Same steps as the first row, with typeid 1 and sjxid 1.
				UIUtils.typeid=1;
				UIUtils.sjxid=1;
				UIUtils.fjxid=0;
				UIUtils.noticeid=-1;
				UIUtils.selectid=0;
				UIUtils.serviceCode="/api/Message/GetReceiveListByPage";
				NoticeSlidingMenu.imageView.setImageResource(R.drawable.icon_title_bar_folder);
				((NoticeSlidingActivity)getActivity()).showLeft();
				((NoticeSlidingActivity)getActivity()).jiantou.setVisibility(View.VISIBLE);
				((NoticeSlidingActivity)getActivity()).viewPageFragment.onResume();
			}
			break;
		case R.id.sjxsiyou_layout:
			if (((NoticeSlidingActivity)getActivity()).popupWindow!=null && ((NoticeSlidingActivity)getActivity()).popupWindow.isShowing()) {
				
			}else {
				sjxalldui.setImageResource(R.drawable.icon_feedback_send_fail_select_bai);
				sjxgongkaidui.setImageResource(R.drawable.icon_feedback_send_fail_select_bai);
				sjxsiyoudui.setImageResource(R.drawable.icon_feedback_send_fail_select);
				((NoticeSlidingActivity)getActivity()).ivTitleName.setText("收件箱");
				UIUtils.ivTitleName="收件箱";
				// Third row: typeid 0 and sjxid 2.
				UIUtils.typeid=0;
				UIUtils.sjxid=2;
				UIUtils.fjxid=0;
				UIUtils.noticeid=-1;
				UIUtils.selectid=0;
				UIUtils.serviceCode="/api/Message/GetReceiveListByPage";
				NoticeSlidingMenu.imageView.setImageResource(R.drawable.icon_title_bar_folder);
				((NoticeSlidingActivity)getActivity()).showLeft();
				((NoticeSlidingActivity)getActivity()).jiantou.setVisibility(View.VISIBLE);
				((NoticeSlidingActivity)getActivity()).viewPageFragment.onResume();
			}
			break;
		case R.id.fjx:
			// Mirror of the first header. An open group collapses both groups; a closed group
			// opens alone.
			if (fjx_layout.getVisibility()==View.VISIBLE) {
				sjx_layout.setVisibility(View.GONE);
				fjx_layout.setVisibility(View.GONE);
			}else {
				sjx_layout.setVisibility(View.GONE);
				fjx_layout.setVisibility(View.VISIBLE);
				
			}
			// Resets sjxid so the first group's marker falls back to its first row.
			UIUtils.sjxid=0;
			// Same redraw as the first header, driven by fjxid. Values outside 0 to 2 leave the
			// icons unchanged.
			if (UIUtils.fjxid==0) {
				fjxalldui.setImageResource(R.drawable.icon_feedback_send_fail_select);
				fjxgongkaidui.setImageResource(R.drawable.icon_feedback_send_fail_select_bai);
				fjxsiyoudui.setImageResource(R.drawable.icon_feedback_send_fail_select_bai);
			}else if (UIUtils.fjxid==1) {
				fjxalldui.setImageResource(R.drawable.icon_feedback_send_fail_select_bai);
				fjxgongkaidui.setImageResource(R.drawable.icon_feedback_send_fail_select);
				fjxsiyoudui.setImageResource(R.drawable.icon_feedback_send_fail_select_bai);
			}else if (UIUtils.fjxid==2) {
				fjxalldui.setImageResource(R.drawable.icon_feedback_send_fail_select_bai);
				fjxgongkaidui.setImageResource(R.drawable.icon_feedback_send_fail_select_bai);
				fjxsiyoudui.setImageResource(R.drawable.icon_feedback_send_fail_select);
			}
			break;
		case R.id.fjxall_layout:
			// Same popup guard as the first group's rows.
			if (((NoticeSlidingActivity)getActivity()).popupWindow!=null && ((NoticeSlidingActivity)getActivity()).popupWindow.isShowing()) {
				
			}else {
				fjxalldui.setImageResource(R.drawable.icon_feedback_send_fail_select);
				fjxgongkaidui.setImageResource(R.drawable.icon_feedback_send_fail_select_bai);
				fjxsiyoudui.setImageResource(R.drawable.icon_feedback_send_fail_select_bai);
				((NoticeSlidingActivity)getActivity()).ivTitleName.setText("发件箱");
				UIUtils.ivTitleName="发件箱";
				// This group's rows set selectid 1 and the send-list path, and leave noticeid
				// unchanged.
				UIUtils.typeid=-1;
				UIUtils.fjxid=0;
				UIUtils.sjxid=0;
				UIUtils.selectid=1;
				UIUtils.serviceCode="/api/Message/GetSendListByPage";
				// Same refresh sequence as the first group, except that jiantou is set GONE.
				NoticeSlidingMenu.imageView.setImageResource(R.drawable.icon_title_bar_folder);
				((NoticeSlidingActivity)getActivity()).showLeft();
				((NoticeSlidingActivity)getActivity()).jiantou.setVisibility(View.GONE);
				((NoticeSlidingActivity)getActivity()).viewPageFragment.onResume();
			}
			break;
		case R.id.fjxgongkai_layout:
			if (((NoticeSlidingActivity)getActivity()).popupWindow!=null && ((NoticeSlidingActivity)getActivity()).popupWindow.isShowing()) {
				
			}else {
				fjxalldui.setImageResource(R.drawable.icon_feedback_send_fail_select_bai);
				fjxgongkaidui.setImageResource(R.drawable.icon_feedback_send_fail_select);
				fjxsiyoudui.setImageResource(R.drawable.icon_feedback_send_fail_select_bai);
				((NoticeSlidingActivity)getActivity()).ivTitleName.setText("发件箱");
				UIUtils.ivTitleName="发件箱";
				// Second row of this group: typeid 1 and fjxid 1.
				UIUtils.typeid=1;
				UIUtils.fjxid=1;
				UIUtils.sjxid=0;
				UIUtils.selectid=1;
				UIUtils.serviceCode="/api/Message/GetSendListByPage";
				NoticeSlidingMenu.imageView.setImageResource(R.drawable.icon_title_bar_folder);
				((NoticeSlidingActivity)getActivity()).showLeft();
				((NoticeSlidingActivity)getActivity()).jiantou.setVisibility(View.GONE);
				((NoticeSlidingActivity)getActivity()).viewPageFragment.onResume();
			}
			break;
		case R.id.fjxsiyou_layout:
			if (((NoticeSlidingActivity)getActivity()).popupWindow!=null && ((NoticeSlidingActivity)getActivity()).popupWindow.isShowing()) {
				
			}else {
				fjxalldui.setImageResource(R.drawable.icon_feedback_send_fail_select_bai);
				fjxgongkaidui.setImageResource(R.drawable.icon_feedback_send_fail_select_bai);
				fjxsiyoudui.setImageResource(R.drawable.icon_feedback_send_fail_select);
				((NoticeSlidingActivity)getActivity()).ivTitleName.setText("发件箱");
				UIUtils.ivTitleName="发件箱";
				// Third row of this group: typeid 0 and fjxid 2.
				UIUtils.typeid=0;
				UIUtils.fjxid=2;
				UIUtils.sjxid=0;
				UIUtils.selectid=1;
				UIUtils.serviceCode="/api/Message/GetSendListByPage";
				NoticeSlidingMenu.imageView.setImageResource(R.drawable.icon_title_bar_folder);
				((NoticeSlidingActivity)getActivity()).showLeft();
				((NoticeSlidingActivity)getActivity()).jiantou.setVisibility(View.GONE);
				((NoticeSlidingActivity)getActivity()).viewPageFragment.onResume();
			}
			break;
		// Any other id is ignored.
		default:
			break;
		}
	}
	

	

}
