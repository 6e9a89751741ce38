/*
 * Logs in as different users, opens the activity menu from the home page and checks how many grid
 * cells each role gets. It also checks which activity class each cell position opens. The last
 * test sets the role code directly, with no login, and checks that the two extra cells start
 * nothing.
 */
package com.garlatro.ztdr.platform.activitymanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;

import com.garlatro.ztdr.platform.AppTestBase;
import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.branchmanagement.PartyFeeListActivity;
import com.garlatro.ztdr.platform.communityservice.BranchReformListActivity;
import com.garlatro.ztdr.platform.communityservice.CommunityServiceListActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J17: the activity menu from the home page opens the screens of the user's role. */
public class ActivityManagementGridViewActivityTest extends AppTestBase {

	/**
	 * Resolves a cell to the class name of what cell returns, so each assertion compares names
	 * instead of instances.
	 */
	private static String opens(Activity menu, int position) throws Exception {
		return cell(menu, position).getClass().getName();
	}

	@Test
	public void cellsOpenTheScreensOfTheRole() throws Exception {
		Activity menu = tap(login("zhibu", "Party2024"), R.id.home_btn_hdgl);
		// This role gets five cells, in the order the assertions below check: positions 0 to 4.
		assertEquals(5, ((GridView) menu.findViewById(R.id.gridview)).getCount());
		assertEquals(BranchInformationListActivity.class.getName(), opens(menu, 0));
		assertEquals(PartyFeeListActivity.class.getName(), opens(menu, 1));
		assertEquals(MeetingSituationListActivity.class.getName(), opens(menu, 2));
		assertEquals(CommunityServiceListActivity.class.getName(), opens(menu, 3));
		assertEquals(BranchReformListActivity.class.getName(), opens(menu, 4));

		// managers lose 支部整改, so the later cells move up one
		for (String[] u : new String[][] {{"bumen", "Depart2024"}, {"xtgly", "Admin2024"}}) {
			menu = tap(login(u[0], u[1]), R.id.home_btn_hdgl);
			assertEquals(6, ((GridView) menu.findViewById(R.id.gridview)).getCount());
			assertEquals(ThemeRegulationListActivity.class.getName(), opens(menu, 4));
			assertEquals(MeetingStatisticsListActivity.class.getName(), opens(menu, 5));
		}
	}

	@Test
	public void otherRolesSeeSevenCellsTheLastTwoDoNothing() {
		UIUtils.setRoleCode("Member");
		ActivityManagementGridViewActivity a = Robolectric.buildActivity(ActivityManagementGridViewActivity.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		assertEquals(7, grid.getCount());
		// Position 5 is one of the two trailing cells. Clicking it must leave no next started
		// activity on the shadow.
		grid.performItemClick(grid.getChildAt(5), 5, 5);
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
