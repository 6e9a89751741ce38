package com.garlatro.ztdr.platform.activitymanagement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.branchmanagement.PartyFeeListActivity;
import com.garlatro.ztdr.platform.communityservice.BranchReformListActivity;
import com.garlatro.ztdr.platform.communityservice.CommunityServiceListActivity;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述：活动管理
 *
 */
public class ActivityManagementGridViewActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * imageRes and name are parallel arrays: index i gives the icon and label of grid cell i, so
	 * both must keep the same length and order.
	 */
	private int[] imageRes = { R.drawable.ic_rdts,R.drawable.ic_dfgl, R.drawable.ic_tszs, R.drawable.ic_shfw,
			R.drawable.ic_zbzg,R.drawable.ic_rdxw,R.drawable.ic_rdts};

	private String[] name = { "支部信息", "党费管理", "会议情况",  "社会服务","支部整改","主题监管","会议统计"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_partyday_layout);
        TextView ivTitleName = (TextView) findViewById(R.id.ivTitleName);
        ivTitleName.setText(getString(R.string.home_btn_hdgl));
        findViewById(R.id.ivTitleBtnLeft).setOnClickListener(this);
		GridView gridview = (GridView) findViewById(R.id.gridview);
		int length = 0;
		// PartyAdmin sees only the first five entries; the shorter length cuts off the last two,
		// 主题监管 and 会议统计.
		if(UIUtils.getRoleCode().equals("PartyAdmin")){
			length = imageRes.length - 2;
		}
		else{
			length = imageRes.length;
		}

		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// For xtgly and DepartAdmin, index 4 is skipped, so every later entry moves up one
			// cell: 主题监管 shows at position 4 and 会议统计 at position 5.
			if(UIUtils.getRoleCode().equals("xtgly")
					||UIUtils.getRoleCode().equals("DepartAdmin")){
				// 管理员角色不显示“支部整改”
				if(i==4) {
					continue;
				}

				map.put("ItemImage", imageRes[i]);
				map.put("ItemText", name[i]);
			}
			else{
				map.put("ItemImage", imageRes[i]);
				map.put("ItemText", name[i]);
			}
			lstImageItem.add(map);
		}

		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem,
				R.layout.gridview_resource_adapter, // 布局
				new String[] { "ItemImage", "ItemText" }, new int[] {
				R.id.img_shoukuan, R.id.txt_shoukuan });
		// 添加并且显示
		gridview.setAdapter(saImageItems);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions here follow the shortened list built for these roles, so position 4
				// opens ThemeRegulationListActivity, not the reform list.
				if(UIUtils.getRoleCode().equals("xtgly")||UIUtils.getRoleCode().equals("DepartAdmin")){
					if (position == 0) {
					Intent intent = new Intent(ActivityManagementGridViewActivity.this, BranchInformationListActivity.class);
					startActivity(intent);

					}
					else if(position==1){
						Intent intent = new Intent(ActivityManagementGridViewActivity.this, PartyFeeListActivity.class);
						startActivity(intent);
					}
					else if(position==2){
						Intent intent = new Intent(ActivityManagementGridViewActivity.this, MeetingSituationListActivity.class);
						startActivity(intent);
					}
					else if(position==3){
						Intent intent = new Intent(ActivityManagementGridViewActivity.this, CommunityServiceListActivity.class);
						startActivity(intent);
					}
					else if(position==4){
						Intent intent = new Intent(ActivityManagementGridViewActivity.this, ThemeRegulationListActivity.class);
						startActivity(intent);
					}
					else if(position==5){
						Intent intent = new Intent(ActivityManagementGridViewActivity.this, MeetingStatisticsListActivity.class);
						startActivity(intent);
					}



				}
				else {
					// Here positions 0 to 4 match the name array directly, and clicks on any other
					// position start nothing.
					if (position == 0) {
						Intent intent = new Intent(ActivityManagementGridViewActivity.this, BranchInformationListActivity.class);
						startActivity(intent);

					} else if (position == 1) {
						Intent intent = new Intent(ActivityManagementGridViewActivity.this, PartyFeeListActivity.class);
						startActivity(intent);
					} else if (position == 2) {
						Intent intent = new Intent(ActivityManagementGridViewActivity.this, MeetingSituationListActivity.class);
						startActivity(intent);
					} else if (position == 3) {
						Intent intent = new Intent(ActivityManagementGridViewActivity.this, CommunityServiceListActivity.class);
						startActivity(intent);
					} else if (position == 4) {
						Intent intent = new Intent(ActivityManagementGridViewActivity.this, BranchReformListActivity.class);
						startActivity(intent);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The left title button closes this screen.
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			finish();
			break;

		default:
			break;
		}
	}
}
