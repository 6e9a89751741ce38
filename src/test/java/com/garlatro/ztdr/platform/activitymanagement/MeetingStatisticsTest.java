/*
 * Before each test, saves a July 2019 theme of type 3 and three meetings under it: branch 1 on
 * 07-05, and branch 2 on 07-20 and 08-03. After each test, deletes all of them. The tests open the
 * theme list, a theme's meetings, the per-department counts with their two follow-on lists, and
 * the meeting list with an empty date range. Each test checks the rows against those saved
 * records. The helpers pickDept and openPage are static and package-visible, so other tests can
 * reuse them.
 */
package com.garlatro.ztdr.platform.activitymanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.StubServer.is;

import android.app.Activity;
import android.widget.ListView;

import com.garlatro.ztdr.platform.AppTestBase;
import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.tablet.WebViewActivity;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;
import com.zhy.tree.bean.Node;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

/** J27-J31: theme supervision and meeting statistics, counted from the stored branches and meetings. */
public class MeetingStatisticsTest extends AppTestBase {

	private JSONObject theme;
	/**
	 * Kept in save order, so index 0 is branch 1's July meeting and index 2 is the August meeting.
	 */
	private final List<JSONObject> meetings = new ArrayList<JSONObject>();

	/**
	 * Copies the branch's Name and DepartCode from its partyDeparts record, so each meeting
	 * matches its branch.
	 */
	private void meeting(String title, int branch, String date) throws Exception {
		JSONObject b = server.find("partyDeparts", branch);
		meetings.add(server.save("meetings", new JSONObject().put("Title", title).put("ThemeID", theme.getInt("ID"))
				.put("PartyDepartID", branch).put("Name", b.getString("Name")).put("DepartCode", b.getString("DepartCode"))
				.put("AccDate", date).put("Num", 1)));
	}

	@Before
	public void themeAndItsMeetings() throws Exception {
		theme = server.save("themes", new JSONObject().put("Title", "重温入党誓词").put("ThemeDate", "2019-07").put("TypeID", 3)
				.put("TypeName", "离退休党支部").put("AddDate", "2019-07-01").put("AddDeptName", "党委").put("DepartCode", "001"));
		meeting("七月重温入党誓词", 1, "2019-07-05");
		meeting("七月重温誓词党日", 2, "2019-07-20");
		meeting("八月重温誓词党日", 2, "2019-08-03");
	}

	@After
	public void restore() throws Exception {
		server.delete("themes", theme.getInt("ID"));
		for (JSONObject m : meetings) {
			server.delete("meetings", m.getInt("ID"));
		}
	}

	/**
	 * Long-presses the first tree row with this name, which picks it. If no row matches, nothing
	 * is picked and no error is raised.
	 */
	static void pickDept(Activity a, String name) {
		touch(a.findViewById(R.id.DeptName));
		ListView tree = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.orgdept_listview);
		for (int i = 0; i < tree.getAdapter().getCount(); i++) {
			if (name.equals(((Node) tree.getAdapter().getItem(i)).getName())) {
				tree.getOnItemLongClickListener().onItemLongClick(tree, null, i, i);
				return;
			}
		}
	}

	/**
	 * Taps the row, follows the started activity and checks that it is a WebViewActivity whose URL
	 * ends with the meeting's id.
	 */
	static Activity openPage(Activity list, String row, int meetingId) throws Exception {
		tapRow((ListView) list.findViewById(R.id.ListView), row);
		Activity page = follow(list);
		assertTrue(page instanceof WebViewActivity);
		assertTrue(page.getIntent().getStringExtra("RequestUrl").endsWith("MeetingInfo/phoneinfo.html?id=" + meetingId));
		return page;
	}

	/**
	 * Opens cell 4, sets the month to 2019-07 and picks the third theme type, without searching
	 * yet.
	 */
	private Activity themes() throws Exception {
		Activity home = login("xtgly", "Admin2024");
		// the theme types come with the home page's dictionaries
		waitFor(() -> UIUtils.PartyTypeArray.length() > 0);
		Activity a = cell(tap(home, R.id.home_btn_hdgl), 4);
		type(a, R.id.BeginDate, "2019-07");
		a.findViewById(R.id.ThemeType).performClick();
		ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(2);
		return a;
	}

	@Test
	public void themesOfTheMonthAndTypeCountTheBranchesThatMet() throws Exception {
		Activity a = themes();
		ListView list = (ListView) a.findViewById(R.id.ListView);
		a.findViewById(R.id.select).performClick();
		waitFor(() -> listRows(list).toString().contains("重温入党誓词"));
		assertEquals(1, listRows(list).size());
		// The count at the end of the row is 2, matching the two July meetings from branches 1 and
		// 2.
		assertTrue(texts(row(list, "重温入党誓词")).toString().endsWith(", 2]"));

		// with a second theme of the month and type, pages of one; a new search starts again from the first
		JSONObject other = server.save("themes", new JSONObject().put("Title", "学习新党章").put("ThemeDate", "2019-07").put("TypeID", 3));
		try {
			onSecondPage((BaseActivity) a);
			pickDept(a, "综合办公室");
			a.findViewById(R.id.select).performClick();
			settled();
			// Restricted to 综合办公室, the count drops to 1, because only branch 1's meeting lies in
			// that department.
			waitFor(() -> texts(row(list, "重温入党誓词")).toString().endsWith(", 1]"));
		} finally {
			server.delete("themes", other.getInt("ID"));
		}
	}

	@Test
	public void aThemeRowListsItsMeetingsSinceTheMonthPicked() throws Exception {
		Activity a = themes();
		ListView themes = (ListView) a.findViewById(R.id.ListView);
		a.findViewById(R.id.select).performClick();
		waitFor(() -> listRows(themes).toString().contains("重温入党誓词"));
		tapRow(themes, "重温入党誓词");
		Activity t = follow(a);
		ListView list = (ListView) t.findViewById(R.id.ListView);
		// All three meetings of the theme are listed at first. A begin month of 2019-08 leaves
		// only the August one, meetings.get(2).
		waitFor(() -> listRows(list).size() == 3);
		onSecondPage((BaseActivity) t); // the search below starts again from the first page
		type(t, R.id.BeginDate, "2019-08");
		t.findViewById(R.id.select).performClick();
		settled();
		waitFor(() -> listRows(list).size() == 1);
		openPage(t, "八月重温誓词党日", meetings.get(2).getInt("ID"));
	}

	@Test
	public void departmentCountsOpenTheirMeetingsAndTheBranchesWithout() throws Exception {
		Activity a = cell(tap(login("xtgly", "Admin2024"), R.id.home_btn_hdgl), 5);
		ListView list = (ListView) a.findViewById(R.id.ListView);
		onSecondPage((BaseActivity) a); // each search below starts again from the first page
		type(a, R.id.BeginDate, "2019-07-01");
		type(a, R.id.EndDate, "2019-07-31");
		a.findViewById(R.id.select).performClick();
		settled();
		int all = server.where("partyDeparts", is("DepartCode", "001001")).size();
		// Example: with 3 branches under 001001 and one that met, the row reads 已开会 1, 未开会 2 and
		// 开会率 33%, since 100 / 3 is integer division.
		String expected = "[综合办公室, 支部数：, " + all + ", 已开会：, 1, 未开会：, " + (all - 1) + ", 开会率：, " + 100 / all + "%]";
		waitFor(() -> listRows(list).toString().contains("综合办公室 "));
		assertEquals(expected, texts(row(list, "综合办公室")).toString());

		// 到会: the meetings held in the department
		tapRow(list, "综合办公室");
		// Tapping the row opens a bottom menu. The take_pic_btn item opens the list of meetings
		// held.
		bottomMenu().findViewById(R.id.take_pic_btn).performClick();
		Activity held = follow(a);
		ListView meetingsList = (ListView) held.findViewById(R.id.ListView);
		onSecondPage((BaseActivity) held);
		type(held, R.id.BeginDate, "2019-07-01");
		type(held, R.id.EndDate, "2019-07-31");
		held.findViewById(R.id.select).performClick();
		settled();
		waitFor(() -> listRows(meetingsList).size() == 1);
		openPage(held, "七月重温入党誓词", meetings.get(0).getInt("ID"));

		// 未到会: its branches without a meeting in those dates
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.local_pic_btn).performClick();
		Activity none = follow(a);
		ListView branches = (ListView) none.findViewById(R.id.ListView);
		// June dates are typed before moving to the second page, and July dates after it. The
		// search must then use the July dates and start again from page one.
		type(none, R.id.BeginDate, "2019-06-01");
		type(none, R.id.EndDate, "2019-06-30");
		onSecondPage((BaseActivity) none);
		type(none, R.id.BeginDate, "2019-07-01");
		type(none, R.id.EndDate, "2019-07-31");
		none.findViewById(R.id.select).performClick();
		settled();
		// Every branch of the department except branch 1, which met, is listed. So 第三党支部 appears
		// and 第一党支部 does not.
		waitFor(() -> listRows(branches).size() == all - 1);
		assertTrue(listRows(branches).toString().contains("第三党支部"));
		assertFalse(listRows(branches).toString().contains("第一党支部"));
	}

	@Test
	public void datesWithoutMeetingsShowTheNoDataNoticeOnce() throws Exception {
		Activity a = cell(tap(login("xtgly", "Admin2024"), R.id.home_btn_hdgl), 2);
		ListView list = (ListView) a.findViewById(R.id.ListView);
		waitFor(() -> listRows(list).size() > 0);
		// Records the toast count before the search, because earlier screens may already have
		// shown toasts.
		int toasts = ShadowToast.shownToastCount();
		type(a, R.id.BeginDate, "1990-01-01");
		type(a, R.id.EndDate, "1990-01-31");
		a.findViewById(R.id.select).performClick();
		waitFor(() -> listRows(list).isEmpty());
		// Waits and idles again so that any second toast posted late would also be counted.
		// Exactly one more toast must appear.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_data_return), ShadowToast.getTextOfLatestToast());
	}
}
