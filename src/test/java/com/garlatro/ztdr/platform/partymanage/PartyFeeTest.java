/*
 * Robolectric tests that drive the party-fee screens from the log-in through the home page and a
 * grid menu, then compare the rows each list shows with the data the test server holds. feeList
 * and month are the shared navigation steps. rows, names, find and pickDept come from
 * PartyMemberTest, and login, follow, waitFor, settled, onSecondPage, whileRefused and server come
 * from AppTestBase. The payment test writes a fee row and deletes it in a finally block, so the
 * totals the other tests expect stay as seeded.
 */
package com.garlatro.ztdr.platform.partymanage;

import static com.garlatro.ztdr.platform.partymanage.PartyMemberTest.find;
import static com.garlatro.ztdr.platform.partymanage.PartyMemberTest.names;
import static com.garlatro.ztdr.platform.partymanage.PartyMemberTest.pickDept;
import static com.garlatro.ztdr.platform.partymanage.PartyMemberTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;

import com.garlatro.ztdr.platform.AppTestBase;
import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.branchmanagement.PartyFeeListActivity;
import com.garlatro.ztdr.platform.branchmanagement.PayAddActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J19, J44, J61: party-fee totals, recording a payment, the per-department fee list. */
public class PartyFeeTest extends AppTestBase {

	/** From the log-in to the fee totals: 活动管理 → 党费管理. */
	private static PartyFeeListActivity feeList(String user, String pwd) throws Exception {
		Activity home = login(user, pwd);
		home.findViewById(R.id.home_btn_hdgl).performClick();
		Activity menu = follow(home);
		GridView grid = (GridView) menu.findViewById(R.id.gridview);
		// Position 1 is the second entry of the activity menu grid, and the child at that index is
		// passed as the clicked view.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		return (PartyFeeListActivity) follow(menu);
	}

	/** Picks the month in the list's month picker and queries. */
	private static void month(PartyFeeListActivity a, int year, int month) {
		a.findViewById(R.id.ivTitleBtnRigh).performClick();
		touch(a.findViewById(R.id.BeginDate));
		// Touching BeginDate opens an AlertDialog whose first NumberPicker found by the
		// depth-first search is taken as the year.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		NumberPicker years = find(d.getWindow().getDecorView(), NumberPicker.class);
		years.setValue(year);
		((NumberPicker) ((android.view.ViewGroup) years.getParent()).getChildAt(1)).setValue(month);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the positive button posted, so BeginDate holds the
		// chosen month before select queries with it.
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.select).performClick();
	}

	private static List<String> row(String name, String month, int mem, int fee) {
		// Unpaid is derived, not passed: row("综合办公室", "2026-10", 7, 4) ends with "未缴人数：3".
		return Arrays.asList(name, month, "应缴人数：" + mem, "实缴人数：" + fee, "未缴人数：" + (mem - fee));
	}

	@Test
	public void totalsByMonthDrillIntoTheDepartment() throws Exception {
		PartyFeeListActivity a = feeList("xtgly", "Admin2024");
		waitFor(() -> rows(a.list).size() == 2);
		assertFalse(texts(a).contains("缴费"));
		month(a, 2026, 10);
		waitFor(() -> rows(a.list).equals(Arrays.asList(row("综合办公室", "2026-10", 7, 4), row("生产技术部", "2026-10", 2, 2))));
		// Position 1 is the first data row after the list's header, here 综合办公室. Its branches must
		// add up to its totals: 4 + 3 = 7 due and 3 + 1 = 4 paid.
		a.list.performItemClick(null, 1, 1);
		waitFor(() -> rows(a.list).equals(Arrays.asList(row("第一党支部", "2026-10", 4, 3), row("第三党支部", "2026-10", 3, 1))));

		// pages of one: a new month starts again from the first page, and so does a department opened from the second
		PartyFeeListActivity b = Robolectric.buildActivity(PartyFeeListActivity.class).setup().get();
		waitFor(() -> rows(b.list).size() == 2);
		onSecondPage(b);
		month(b, 2026, 10);
		settled();
		waitFor(() -> rows(b.list).equals(Arrays.asList(row("综合办公室", "2026-10", 7, 4))));
		b.onLoadMore();
		settled();
		waitFor(() -> rows(b.list).equals(Arrays.asList(row("生产技术部", "2026-10", 2, 2))));
		// With one row per page the shown row is 生产技术部 (2 due, 2 paid), so its only branch 第二党支部
		// carries the same 2 of 2.
		b.list.performItemClick(null, 1, 1);
		settled();
		waitFor(() -> rows(b.list).equals(Arrays.asList(row("第二党支部", "2026-10", 2, 2))));
	}

	@Test
	public void paymentIsStoredAndCounted() throws Exception {
		PartyFeeListActivity list = feeList("bumen", "Depart2024");
		waitFor(() -> rows(list.list).size() == 2);
		list.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
		PayAddActivity pay = (PayAddActivity) follow(list);
		touch(pay.findViewById(R.id.mouth));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so (2024, 4, 1) is May and the field must read
		// "2024-05".
		find(d.getWindow().getDecorView(), DatePicker.class).updateDate(2024, 4, 1);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2024-05", ((EditText) pay.findViewById(R.id.mouth)).getText().toString());
		((EditText) pay.findViewById(R.id.yjje)).setText("300");
		((EditText) pay.findViewById(R.id.sjje)).setText("250");
		((EditText) pay.findViewById(R.id.yjrs)).setText("6");
		((EditText) pay.findViewById(R.id.sjrs)).setText("5");
		// The save is clicked inside whileRefused for api/PartyFee/AddOrUpdate and waits for the
		// 保存失败 toast; the form must then still be open.
		whileRefused("api/PartyFee/AddOrUpdate", "保存失败", () -> {
			pay.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
			waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
			return null;
		});
		assertFalse(pay.isFinishing());
		// Once whileRefused has returned, the same click is expected to save and finish the form.
		pay.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
		waitFor(() -> pay.isFinishing());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		// The newest fee row is the last in the table, so it is taken as the payment just made.
		JSONObject fee = server.rows("fees").get(server.rows("fees").size() - 1);
		try {
			// Amount, FeeMoney, MemNum and FeeMemNum come from yjje, sjje, yjrs and sjrs (300,
			// 250, 6, 5). PartyID 1 and DeptCode 001001 are not typed on the form.
			assertEquals("2024-05|300|250|6|5|1|001001", String.join("|", fee.getString("FeeDate"), fee.get("Amount").toString(),
					fee.get("FeeMoney").toString(), fee.get("MemNum").toString(), fee.get("FeeMemNum").toString(),
					fee.get("PartyID").toString(), fee.getString("DeptCode")));
			month(list, 2024, 5);
			// May then shows 第一党支部 with 6 due and 5 paid, so 1 unpaid, and 第三党支部 with 0 and 0.
			waitFor(() -> rows(list.list).equals(Arrays.asList(row("第一党支部", "2024-05", 6, 5), row("第三党支部", "2024-05", 0, 0))));
		} finally {
			// Deleting the payment keeps it out of the month totals checked by the other tests.
			server.delete("fees", fee.getInt("ID"));
		}
	}

	@Test
	public void costListNarrowsByMonthAndDepartment() throws Exception {
		login("xtgly", "Admin2024");
		// The department popup opened by pickDept below lists these three entries, so they must be
		// loaded before the list is built.
		waitFor(() -> UIUtils.mDatas != null && UIUtils.mDatas.size() == 3);
		PartyCostManagementListActivity a = Robolectric.buildActivity(PartyCostManagementListActivity.class).setup().get();
		waitFor(() -> names(a.list).containsAll(Arrays.asList("张红", "赵敏", "刘强", "孙伟")));

		a.findViewById(R.id.ivTitleBtnRigh).performClick();
		((EditText) a.findViewById(R.id.Name)).setText("2026-09");
		a.findViewById(R.id.select).performClick();
		waitFor(() -> names(a.list).equals(Arrays.asList("张红", "赵敏")));

		a.findViewById(R.id.ivTitleBtnRigh).performClick();
		((EditText) a.findViewById(R.id.Name)).setText("2026-10");
		touch(a.findViewById(R.id.DeptName));
		pickDept("生产技术部");
		a.findViewById(R.id.select).performClick();
		waitFor(() -> names(a.list).equals(Arrays.asList("刘强", "孙伟")));
		// pages of one: searching again from the second page shows the first
		onSecondPage(a);
		a.findViewById(R.id.select).performClick();
		settled();
		// With one member per page, a new search shows only the first of the two 生产技术部 members.
		waitFor(() -> names(a.list).equals(Arrays.asList("刘强")));

		// + opens an empty member form
		a.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
		// The + button must start PartyFormActivity.
		assertEquals(PartyFormActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
