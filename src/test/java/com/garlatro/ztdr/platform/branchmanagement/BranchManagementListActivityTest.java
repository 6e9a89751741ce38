/*
 * Drives the branch list, branch form, branch picker and red-flag screens under Robolectric,
 * checking both what the screens show and the rows the test server stores. Each test logs in
 * through helpers shared with the grid-view test and walks from the home screen by clicking a
 * button and following the activity it starts. Assertions then read list names, form texts or
 * stored JSON rows. A test that edits seeded data restores it in a finally block, and a test that
 * creates a branch deletes it in one. This leaves the shared partyDeparts table as it was found
 * for the next test.
 */
package com.garlatro.ztdr.platform.branchmanagement;

import static com.garlatro.ztdr.platform.branchmanagement.BranchManagementGridViewActivityTest.clickCell;
import static com.garlatro.ztdr.platform.branchmanagement.BranchManagementGridViewActivityTest.dept;
import static com.garlatro.ztdr.platform.branchmanagement.BranchManagementGridViewActivityTest.drop;
import static com.garlatro.ztdr.platform.branchmanagement.BranchManagementGridViewActivityTest.home;
import static com.garlatro.ztdr.platform.branchmanagement.BranchManagementGridViewActivityTest.names;
import static com.garlatro.ztdr.platform.branchmanagement.BranchManagementGridViewActivityTest.restore;
import static com.garlatro.ztdr.platform.branchmanagement.BranchManagementGridViewActivityTest.rows;
import static com.garlatro.ztdr.platform.branchmanagement.BranchManagementGridViewActivityTest.tapBranch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garlatro.ztdr.platform.AppTestBase;
import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.util.BaseActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J11 the branch list, J12 a new branch, J13 the branch picker, J14 red-flag branches, J43 a new red-flag branch. */
public class BranchManagementListActivityTest extends AppTestBase {

	/**
	 * Answers the first partyDeparts row whose Name equals the given name, or null when none
	 * matches. The cleanup blocks rely on that null to skip deleting a branch whose save never
	 * happened.
	 */
	private static JSONObject stored(String name) throws Exception {
		List<JSONObject> found = server.where("partyDeparts", row -> row.optString("Name").equals(name));
		return found.isEmpty() ? null : found.get(0);
	}

	/** Opens the search panel, lets the filters be set, searches and waits for the answer. */
	private static void search(Activity list, Runnable filters) throws Exception {
		list.findViewById(R.id.ivTitleBtnRigh).performClick();
		filters.run();
		// The rows are captured just before the search is sent, so the wait below compares against
		// the list as it stood at that moment.
		List<JSONObject> before = rows(list);
		list.findViewById(R.id.select).performClick();
		// each answer brings new row objects
		waitFor(() -> !rows(list).equals(before));
	}

	@Test
	public void adminNarrowsBranchListAndSavesOne() throws Exception {
		// Copies row 3 by reparsing its JSON text, so the snapshot is not touched by the edits
		// below. restore then puts it back even if an assertion fails.
		JSONObject seeded = new JSONObject(server.find("partyDeparts", 3).toString());
		try {
			Activity home = home("xtgly", "Admin2024");
			home.findViewById(R.id.home_btn_zbxx).performClick();
			Activity grid = follow(home);
			// Cell 0 of the grid opens the branch list; the picker test uses cell 1 for the member
			// list instead.
			clickCell(grid, 0);
			Activity list = follow(grid);
			waitFor(() -> names(list).contains("第二党支部"));
			onSecondPage((BaseActivity) list); // the search below starts again from the first page
			search(list, () -> {
				type(list, R.id.Name, "三");
				drop(list, R.id.Post, "离退休党支部");
				dept(list.findViewById(R.id.DeptName), "综合办公室");
			});
			// Name, type and department filters together must leave exactly one branch.
			assertEquals(List.of("第三党支部"), names(list));

			tapBranch(list, "第三党支部");
			Activity form = follow(list);
			assertTrue(texts(form).containsAll(List.of("第三党支部", "综合办公室", "离退休党支部", "陈立")));
			type(form, R.id.lxfs, "010-66668888");
			// The second title-bar button saves and closes the form. Waiting for it to finish lets
			// the save reach the server before the stored row is read.
			form.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
			waitFor(form::isFinishing);
			assertEquals("010-66668888", server.find("partyDeparts", 3).getString("Contact"));
			// Saving only a new contact must leave the loaded type in the stored row.
			assertEquals("离退休党支部", server.find("partyDeparts", 3).getString("TypeName"));
		} finally {
			restore(3, seeded);
		}
	}

	@Test
	public void departAdminSeesBranchReadOnly() throws Exception {
		Activity home = home("bumen", "Depart2024");
		home.findViewById(R.id.home_btn_zbxx).performClick();
		Activity grid = follow(home);
		clickCell(grid, 0);
		Activity list = follow(grid);
		waitFor(() -> names(list).contains("第一党支部"));
		tapBranch(list, "第一党支部");
		Activity form = follow(list);
		assertTrue(texts(form).contains("第一党支部"));
		// For a department admin the form only shows the branch: its save button is GONE.
		assertEquals(View.GONE, form.findViewById(R.id.ivTitleBtnRigh_Two).getVisibility());
	}

	@Test
	public void newBranchFromPickerIsListedAndPicked() throws Exception {
		Activity home = home("xtgly", "Admin2024");
		home.findViewById(R.id.home_btn_zbxx).performClick();
		Activity grid = follow(home);
		clickCell(grid, 1);
		Activity members = follow(grid);
		members.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
		Activity member = follow(members);
		member.findViewById(R.id.MutilBranchSelect).performClick();
		// peek leaves the intent queued, and the intent is kept so the picker's result can be
		// handed back to the member form below.
		Intent toPicker = shadowOf(member).peekNextStartedActivity();
		// Flag 1 opens the list for picking, which is why tapping a row further down finishes it
		// with a result instead of opening the form.
		assertEquals(1, toPicker.getIntExtra("Flag", 0));
		Activity picker = follow(member);
		waitFor(() -> names(picker).contains("第一党支部"));
		picker.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
		Activity form = follow(picker);
		assertTrue(form.findViewById(R.id.Name).isEnabled());
		// The suffix below 100000 from nanoTime makes a clash with seeded or leftover branches
		// unlikely, so stored and the later search find only this branch.
		String name = "新建党支部" + System.nanoTime() % 100000;
		try {
			type(form, R.id.Name, name);
			dept(form.findViewById(R.id.DeptName), "生产技术部");
			drop(form, R.id.Type, "机关党支部");
			type(form, R.id.zbxxy, "孙信息");
			type(form, R.id.lxfs, "13700002222");
			type(form, R.id.Content, "新成立的党支部");
			form.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
			waitFor(form::isFinishing);
			JSONObject row = stored(name);
			// DepartCode was never typed; it comes from the department chosen in the dept picker.
			assertEquals("001002", row.getString("DepartCode"));
			assertEquals("生产技术部", row.getString("DepartName"));
			assertEquals("机关党支部", row.getString("TypeName"));
			assertEquals("孙信息", row.getString("PartyInfomationer"));

			// listed, and picked for the member (J13)
			search(picker, () -> type(picker, R.id.Name, name));
			assertEquals(List.of(name), names(picker));
			tapBranch(picker, name);
			// In picking mode a tap closes the list at once and puts the branch ID in its result
			// intent.
			assertTrue(picker.isFinishing());
			Intent picked = shadowOf(picker).getResultIntent();
			assertEquals(row.getInt("ID"), picked.getIntExtra("ID", 0));
			// The result reaches the member form through receiveResult, paired with the intent
			// that started the picker.
			shadowOf(member).receiveResult(toPicker, Activity.RESULT_OK, picked);
			waitFor(() -> texts(member).contains(name));
		} finally {
			// stored is checked first because a failed save leaves no row to delete.
			if (stored(name) != null) {
				server.delete("partyDeparts", stored(name).getInt("ID"));
			}
		}
	}

	@Test
	public void newBranchWithoutNameShowsNotice() throws Exception {
		home("xtgly", "Admin2024");
		// The form is built directly with flag 0, as for a new branch. home is called only for its
		// login; the screen it answers is unused.
		Activity form = Robolectric.buildActivity(BranchManagementFormActivity.class, new Intent().putExtra("flag", 0)).setup().get();
		// The row count taken before the click shows that the refused save stored nothing.
		int count = server.rows("partyDeparts").size();
		form.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
		waitFor(() -> "请输入支部名称".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());
		assertEquals(count, server.rows("partyDeparts").size());
	}

	@Test
	public void redFlagListNarrowsAndShowsOne() throws Exception {
		Activity home = home("zhibu", "Party2024");
		home.findViewById(R.id.home_btn_hqzb).performClick();
		Activity list = follow(home);
		waitFor(() -> names(list).contains("第一党支部"));
		onSecondPage((BaseActivity) list); // the searches below start again from the first page
		search(list, () -> {
			// 否 with this department must drop the second branch, which the 是 search below shows
			// is a red-flag branch.
			drop(list, R.id.isFlag, "否");
			dept(list.findViewById(R.id.DeptName), "生产技术部");
		});
		assertFalse(names(list).contains("第二党支部"));
		search(list, () -> {
			drop(list, R.id.isFlag, "是");
			type(list, R.id.Name, "第二");
			drop(list, R.id.Post, "生产党支部");
		});
		assertEquals(List.of("第二党支部"), names(list));

		tapBranch(list, "第二党支部");
		Activity form = follow(list);
		assertTrue(texts(form).containsAll(List.of("生产技术部", "第二党支部", "生产党支部", "王建国", "2026-07-01", "安全生产表现突出")));
		// With no save text on the screen, the red-flag form is shown read-only here.
		assertFalse(texts(form).contains("保存"));

		// the other branch list, opened as the red-flag list, narrows by 是/否 too: 否 lists those not red-flag
		Activity other = Robolectric.buildActivity(BranchManagementListActivity1.class, new Intent().putExtra("isFlag", 1)).setup().get();
		settled();
		search(other, () -> drop(other, R.id.isFlag, "否"));
		assertTrue(names(other).contains("第一党支部"));
	}

	@Test
	public void newRedFlagBranchIsSavedAndListed() throws Exception {
		Activity home = home("xtgly", "Admin2024");
		// opened as the red-flag list's add branch opens it: no extras
		Activity form = Robolectric.buildActivity(RedFlagFormActivity.class).setup().get();
		String name = "红旗党支部" + System.nanoTime() % 100000;
		try {
			type(form, R.id.Name, name);
			type(form, R.id.Type, "生产党支部");
			type(form, R.id.Content, "新评定的红旗支部");
			dept(form.findViewById(R.id.DeptName), "生产技术部");
			form.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
			waitFor(form::isFinishing);
			JSONObject row = stored(name);
			assertEquals("001002", row.getString("DepartCode"));
			assertEquals("生产技术部", row.getString("DepartName"));
			assertEquals(2, row.getInt("PartyType"));
			assertEquals("新评定的红旗支部", row.getString("Description"));
			assertEquals("王建国", row.getString("SetUser"));
			assertEquals(1, row.getInt("IsRedFlag"));

			home.findViewById(R.id.home_btn_hqzb).performClick();
			Activity list = follow(home);
			// Waiting for the first load keeps search from taking that load for the answer to its
			// query, since its snapshot would otherwise be the empty list.
			waitFor(() -> !rows(list).isEmpty());
			search(list, () -> type(list, R.id.Name, name));
			// The new red-flag branch is found by its unique name in the red-flag list.
			assertEquals(List.of(name), names(list));
		} finally {
			if (stored(name) != null) {
				server.delete("partyDeparts", stored(name).getInt("ID"));
			}
		}
	}
}
