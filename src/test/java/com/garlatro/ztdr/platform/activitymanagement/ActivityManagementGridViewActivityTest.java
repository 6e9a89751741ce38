package com.garlatro.ztdr.platform.activitymanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.garlatro.ztdr.platform.AppTestBase;
import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.communityservice.BranchReformListActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J17: the activity menu's cells depend on the role. */
public class ActivityManagementGridViewActivityTest extends AppTestBase {

	private GridView grid;
	private ActivityManagementGridViewActivity a;

	private void open(String role) {
		UIUtils.setRoleCode(role);
		a = Robolectric.buildActivity(ActivityManagementGridViewActivity.class).setup().get();
		grid = (GridView) a.findViewById(R.id.gridview);
	}

	private String cell(int position) {
		return (String) ((Map<?, ?>) grid.getAdapter().getItem(position)).get("ItemText");
	}

	private String click(int position) {
		grid.performItemClick(grid.getChildAt(position), position, position);
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void cellsOpenTheScreensOfTheRole() {
		open("PartyAdmin");
		assertEquals(5, grid.getCount());
		assertEquals("支部整改", cell(4));
		assertEquals(BranchReformListActivity.class.getName(), click(4));

		// managers lose 支部整改, so the later cells move up one
		open("xtgly");
		assertEquals(6, grid.getCount());
		assertEquals("主题监管", cell(4));
		assertEquals(ThemeRegulationListActivity.class.getName(), click(4));
		assertEquals("会议统计", cell(5));
		assertEquals(MeetingStatisticsListActivity.class.getName(), click(5));
		assertEquals(BranchInformationListActivity.class.getName(), click(0));

		// other roles see all seven, the last two do nothing
		open("Member");
		assertEquals(7, grid.getCount());
		assertNull(click(5));
	}
}
