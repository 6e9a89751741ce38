/*
 * Saves meetings of branch 2 into the server, opens screens from the activity menu and checks the
 * filtered lists and where a row leads. The first test runs the meeting-rate list from departments
 * down to branches and on to a read-only branch form. The second narrows the meeting list by
 * dates, title and department, then opens and fetches a meeting's page. Each test deletes the
 * meetings it saved in a finally block.
 */
package com.garlatro.ztdr.platform.activitymanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.StubServer.is;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.garlatro.ztdr.platform.AppTestBase;
import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.branchmanagement.BranchManagementFormActivity;
import com.garlatro.ztdr.platform.tablet.WebViewActivity;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.zhy.tree.bean.Node;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;

/** J18 meeting rate per department and branch, J20 the meeting list. */
public class MeetingListsTest extends AppTestBase {

	/** A meeting of branch 2 (生产技术部) only these tests hold. */
	static JSONObject meeting(String title, String date, int num) throws Exception {
		// Returns the record the server saves, so callers can read its assigned ID for cleanup.
		return server.save("meetings", new JSONObject().put("Title", title).put("ThemeID", 0).put("PartyDepartID", 2)
				.put("Name", "第二党支部").put("DepartCode", "001002").put("AccDate", date).put("Num", num));
	}

	@Test
	public void rateNarrowsDepartmentsARowDrillsDownToItsBranches() throws Exception {
		// Counts the members of party 2 and stores that count as the meeting's Num. The expected
		// row then shows this count, one meeting and 100%.
		int members = server.where("members", is("PartyID", "2")).size();
		JSONObject m = meeting("三月测评会议", "2019-03-08", members);
		try {
			Activity a = cell(tap(login("xtgly", "Admin2024"), R.id.home_btn_hdgl), 0);
			ListView list = (ListView) a.findViewById(R.id.ListView);
			// "全部" at first: every department below 党委, whatever its rate
			waitFor(() -> listRows(list).toString().contains("综合办公室") && listRows(list).toString().contains("生产技术部"));
			onSecondPage((BaseActivity) a); // the search below starts again from the first page

			type(a, R.id.BeginDate, "2019-03");
			type(a, R.id.EndDate, "2019-03");
			a.findViewById(R.id.rate).performClick();
			// Picks the second entry of the rate drop-down before searching.
			ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
			a.findViewById(R.id.select).performClick();
			settled();
			waitFor(() -> listRows(list).size() == 1);
			assertEquals("[生产技术部, 党员数：, " + members + ", 开会次数：, 1, 开会率：, 100%]", texts(row(list, "生产技术部")).toString());

			// 生产技术部 has no departments below it: its branches
			tapRow(list, "生产技术部");
			waitFor(() -> listRows(list).toString().contains("第二党支部"));
			assertEquals(1, listRows(list).size());
			tapRow(list, "第二党支部");
			Activity form = follow(a);
			assertTrue(form instanceof BranchManagementFormActivity);
			// The form gets the branch as JSON in the "InfoJson" extra, and its ID must be 2.
			assertEquals(2, new JSONObject(form.getIntent().getStringExtra("InfoJson")).getInt("ID"));
			// read-only: no save
			assertEquals(View.GONE, form.findViewById(R.id.ivTitleBtnRigh_Two).getVisibility());
		} finally {
			server.delete("meetings", m.getInt("ID"));
		}
	}

	@Test
	public void datesTitleAndDepartmentNarrowMeetingsARowOpensItsPage() throws Exception {
		JSONObject m = meeting("五月专题组织生活会", "2019-05-10", 2);
		// This meeting on 2019-06-10 lies outside the May range, so it must not appear in the
		// results. Cleanup assumes it got the ID just after the first meeting.
		meeting("五月专题组织生活会", "2019-06-10", 2);
		try {
			Activity a = cell(tap(login("xtgly", "Admin2024"), R.id.home_btn_hdgl), 2);
			ListView list = (ListView) a.findViewById(R.id.ListView);
			onSecondPage((BaseActivity) a); // the search below starts again from the first page
			type(a, R.id.BeginDate, "2019-05-01");
			type(a, R.id.EndDate, "2019-05-31");
			type(a, R.id.Name, "专题组织");
			touch(a.findViewById(R.id.DeptName));
			// The tree popup is found as the application's latest popup window. Long-pressing the
			// matching node picks 生产技术部 even though it has children.
			ListView tree = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.orgdept_listview);
			for (int i = 0; i < tree.getAdapter().getCount(); i++) {
				if ("生产技术部".equals(((Node) tree.getAdapter().getItem(i)).getName())) {
					tree.getOnItemLongClickListener().onItemLongClick(tree, null, i, i);
				}
			}
			a.findViewById(R.id.select).performClick();
			settled();
			// 打开时先列出全部会议，查询后只剩一条
			waitFor(() -> listRows(list).size() == 1);
			assertTrue(listRows(list).toString().contains("五月专题组织生活会"));

			tapRow(list, "五月专题组织生活会");
			Activity page = follow(a);
			assertTrue(page instanceof WebViewActivity);
			String url = page.getIntent().getStringExtra("RequestUrl");
			assertTrue(url.endsWith("MeetingInfo/phoneinfo.html?id=" + m.getInt("ID")));
			// Fetches the page URL over the network and checks that the served page contains the
			// meeting title.
			InputStream in = new URL(url).openStream();
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("五月专题组织生活会"));
			in.close();
		} finally {
			server.delete("meetings", m.getInt("ID"));
			server.delete("meetings", m.getInt("ID") + 1);
		}
	}
}
