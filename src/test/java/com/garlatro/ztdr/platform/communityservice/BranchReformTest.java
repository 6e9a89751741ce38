/*
 * Exercises the branch's rectification problem list, the problem screen and the progress-report
 * screens, seeding problems and progresses on the test server. Tests check both the screens and
 * the stored rows. The list is reached through list, which logs in as the branch account, taps a
 * home button and opens grid cell 4. From there tests move to a problem and then to a report by
 * tapping rows and following the started activity. A screen returning from a child is refreshed by
 * calling its onResume directly.
 */
package com.garlatro.ztdr.platform.communityservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.StubServer.is;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlatro.ztdr.platform.AppTestBase;
import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.lidong.photopicker.PhotoPreviewActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J23-J26: the branch's rectification problems and their progress reports. */
public class BranchReformTest extends AppTestBase {

	/**
	 * Each call starts from a new login, so no screen is shared between tests.
	 */
	static Activity list() throws Exception {
		return cell(tap(login("zhibu", "Party2024"), R.id.home_btn_hdgl), 4);
	}

	/**
	 * Saves a problem of branch 1, the logged-in branch, so it appears in this account's list. The
	 * stored row is answered so tests can use its ID.
	 */
	static JSONObject problem(String text) throws Exception {
		return server.save("problems", new JSONObject().put("Problem", text).put("Goal", "按期整改到位").put("Measure", "专人负责")
				.put("PartyDepartID", 1).put("AddTime", "2026-06-01 09:00:00"));
	}

	/**
	 * Reads a view's current text as a String, for comparing with stored values.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void ownProblemsListedAThisYearOneIsDeletedAfterAsking() throws Exception {
		JSONObject p = problem("档案管理不规范");
		Activity a = list();
		ListView list = (ListView) a.findViewById(R.id.ListView);
		waitFor(() -> listRows(list).toString().contains("档案管理不规范"));
		// another branch's problem is not listed; last year's can't be deleted
		assertFalse(listRows(list).toString().contains("安全培训覆盖不足"));
		// Deleting a problem from an earlier year is refused with a toast, before any confirmation
		// is asked.
		row(list, "组织生活记录不全").findViewById(R.id.delete).performClick();
		assertEquals("只能删除该年度的问题", ShadowToast.getTextOfLatestToast());

		row(list, "档案管理不规范").findViewById(R.id.delete).performClick();
		assertTrue(dialogShows("确认删除该问题吗？"));
		clickDialog("确认");
		waitFor(() -> !listRows(list).toString().contains("档案管理不规范"));
		// find answers null once the confirmed delete has removed the row on the server.
		assertNull(server.find("problems", p.getInt("ID")));

		// the title bar's search: dates narrow the problems, from the first page of one
		assertEquals(View.VISIBLE, a.findViewById(R.id.ivTitleBtnRigh).getVisibility());
		a.findViewById(R.id.ivTitleBtnRigh).performClick();
		// Moving to page two before searching shows that the date search starts again from page
		// one. With one row per page, only the single problem in the range is left.
		onSecondPage((BaseActivity) a);
		type(a, R.id.startdate, "2026-03-01");
		type(a, R.id.enddate, "2026-03-31");
		a.findViewById(R.id.select).performClick();
		settled();
		waitFor(() -> listRows(list).size() == 1 && listRows(list).toString().contains("理论学习不够系统"));
	}

	@Test
	public void addAProblemTheMeasuresAreRequired() throws Exception {
		Activity a = list();
		Activity add = tap(a, R.id.ivTitleBtnRigh_Two);
		((EditText) add.findViewById(R.id.question)).setText("志愿服务参与率低");
		((EditText) add.findViewById(R.id.target)).setText("全员参与志愿服务");
		// The form has no measures yet, so saving is refused with a toast and the form stays open.
		add.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
		assertEquals("措施不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		((EditText) add.findViewById(R.id.Measures)).setText("每季度组织一次志愿活动");
		add.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
		// Once the measures are filled in, the same save closes the form and stores exactly one
		// row for branch 1.
		waitFor(() -> add.isFinishing());
		List<JSONObject> saved = server.where("problems", is("Problem", "志愿服务参与率低"));
		assertEquals(1, saved.size());
		assertEquals("每季度组织一次志愿活动", saved.get(0).getString("Measure"));
		assertEquals(1, saved.get(0).getInt("PartyDepartID"));
		((BranchReformListActivity) a).onResume();
		ListView list = (ListView) a.findViewById(R.id.ListView);
		waitFor(() -> listRows(list).toString().contains("志愿服务参与率低"));
	}

	@Test
	public void aProblemIsChangedAndItsProgressReportsOpen() throws Exception {
		JSONObject p = problem("谈心谈话开展不足");
		// A progress report tied to the problem's ID, which the problem screen lists under the
		// problem.
		server.save("progresses", new JSONObject().put("ProblemID", p.getInt("ID")).put("Report", "已开展两轮谈心谈话。"));
		Activity a = list();
		ListView list = (ListView) a.findViewById(R.id.ListView);
		waitFor(() -> listRows(list).toString().contains("谈心谈话开展不足"));
		tapRow(list, "谈心谈话开展不足");
		Activity q = follow(a);
		ListView progress = (ListView) q.findViewById(R.id.ListView);
		waitFor(() -> listRows(progress).toString().contains("已开展两轮谈心谈话。"));
		assertEquals("按期整改到位", text(q, R.id.target));

		((EditText) q.findViewById(R.id.target)).setText("每名党员每年谈心两次");
		// On the problem screen the first title button saves the edited goal and closes the
		// screen.
		q.findViewById(R.id.ivTitleBtnRigh).performClick();
		waitFor(() -> q.isFinishing());
		assertEquals("每名党员每年谈心两次", server.find("problems", p.getInt("ID")).getString("Goal"));

		tapRow(progress, "已开展两轮谈心谈话。");
		Activity report = follow(q);
		waitFor(() -> "已开展两轮谈心谈话。".equals(text(report, R.id.situation)));
	}

	@Test
	public void aProgressReportWithThreePhotosIsSavedBeforeLeavingAndAPhotoDeleted() throws Exception {
		JSONObject p = problem("党员积分管理滞后");
		Activity a = list();
		ListView list = (ListView) a.findViewById(R.id.ListView);
		waitFor(() -> listRows(list).toString().contains("党员积分管理滞后"));
		tapRow(list, "党员积分管理滞后");
		Activity q = follow(a);
		Activity add = tap(q, R.id.ivTitleBtnRigh_Two);
		((EditText) add.findViewById(R.id.situation)).setText("积分台账已建立");
		GridView photos = (GridView) add.findViewById(R.id.gridView);
		for (int i = 0; i < 3; i++) {
			// The last grid tile always takes a new photo. After three rounds the grid holds three
			// photos plus that tile, giving four.
			photos.performItemClick(null, photos.getCount() - 1, 0);
			shoot(add);
		}
		assertEquals(4, photos.getCount());
		// one deleted in the preview stays deleted; another is taken in its place
		photos.performItemClick(null, 0, 0);
		Intent preview = shadowOf(add).getNextStartedActivityForResult().intent;
		PhotoPreviewActivity pv = Robolectric.buildActivity(PhotoPreviewActivity.class, preview).setup().get();
		clickText(pv.getWindow().getDecorView(), "删除");
		shadowOf(add).receiveResult(preview, Activity.RESULT_OK, shadowOf(pv).getResultIntent());
		assertEquals(3, photos.getCount());
		photos.performItemClick(null, photos.getCount() - 1, 0);
		shoot(add);
		assertEquals(4, photos.getCount());
		// nothing saved yet: it refuses to close
		add.findViewById(R.id.ivTitleBtnLeft).performClick();
		assertFalse(add.isFinishing());

		add.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
		// Saving stores the report and uploads its three photos, and the counter then reads (3).
		waitFor(() -> "(3)".equals(text(add, R.id.photo_count)));
		List<JSONObject> saved = server.where("progresses", is("ProblemID", "" + p.getInt("ID")));
		assertEquals("积分台账已建立", saved.get(0).getString("Report"));
		int id = saved.get(0).getInt("ID");
		assertEquals(3, server.files("problemprogress", id).size());
		// a photo taken after the save is uploaded alone
		photos.performItemClick(null, photos.getCount() - 1, 0);
		shoot(add);
		add.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
		waitFor(() -> "(4)".equals(text(add, R.id.photo_count)));
		// Only the new photo is uploaded, so the server holds four files rather than seven.
		assertEquals(4, server.files("problemprogress", id).size());

		// four saved: the user can leave; opened again it shows them, and one is deleted
		add.findViewById(R.id.ivTitleBtnLeft).performClick();
		assertTrue(add.isFinishing());
		((BranchReformQuestionListActivity) q).onResume();
		ListView progress = (ListView) q.findViewById(R.id.ListView);
		waitFor(() -> listRows(progress).toString().contains("积分台账已建立"));
		tapRow(progress, "积分台账已建立");
		Activity again = follow(q);
		waitFor(() -> "(4)".equals(text(again, R.id.photo_count)));
		ListView annexes = (ListView) again.findViewById(R.id.AnnexViewList);
		// getView builds row 0 of the annex list to reach its delete button; confirming removes
		// the file on the server.
		annexes.getAdapter().getView(0, null, annexes).findViewById(R.id.delete).performClick();
		clickDialog("确认");
		waitFor(() -> "(3)".equals(text(again, R.id.photo_count)));
		assertEquals(3, server.files("problemprogress", id).size());
	}
}
