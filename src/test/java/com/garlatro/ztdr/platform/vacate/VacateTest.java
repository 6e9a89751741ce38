/*
 * Covers the leave feature end to end under Robolectric against the test server's "leaves" data.
 * The first test narrows my requests by date and opens one in full. The second applies for leave,
 * with a type from the dictionary the home page loads and a substitute picked on another screen.
 * The third narrows the pending and audited tabs of the audit list, approves a request and checks
 * it on the server. pickDate and datePicker fill date fields through their dialog, and leave reads
 * a stored row back by its reason.
 */
package com.garlatro.ztdr.platform.vacate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import com.garlatro.ztdr.platform.AppTestBase;
import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.tablet.DytyPersonSelectActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

/** J53 my leave requests, J54 apply for leave, J55 audit leave. */
public class VacateTest extends AppTestBase {

	// 日期框：按下弹出日期选择，确定后写入
	static void pickDate(EditText field, int y, int m, int d) {
		// Touching the field opens the dialog, so the dialog read next is the one this field
		// opened.
		touch(field);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Callers pass a calendar month from 1 to 12, while DatePicker counts from 0. So
		// pickDate(field, 2026, 3, 1) sets month index 2.
		datePicker(dialog.getWindow().getDecorView()).updateDate(y, m - 1, d);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The main looper is run idle so that the work the confirm button posts has written the
		// date into the field before the caller reads or searches.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A depth-first search that returns the first DatePicker in the tree, or null if there is
	 * none. The instanceof check in the loop condition means a plain view is never cast.
	 */
	private static DatePicker datePicker(View v) {
		if (v instanceof DatePicker) {
			return (DatePicker) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			DatePicker p = datePicker(((ViewGroup) v).getChildAt(i));
			if (p != null) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Returns the first stored leave whose Reason matches exactly, or null. The reasons these
	 * tests create carry their own J tag, so each matches only the row that test wrote.
	 */
	private static JSONObject leave(String reason) throws Exception {
		JSONArray a = server.data.getJSONArray("leaves");
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).optString("Reason").equals(reason)) {
				return a.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void myLeavesNarrowByDatesAndOpenWithEveryField() throws Exception {
		login("zhibu", "Party2024");
		VacateManageListActivity a = Robolectric.buildActivity(VacateManageListActivity.class).setup().get();
		waitFor(() -> texts(a).contains("家中有事，请假一天"));
		onSecondPage(a); // the search below starts again from the first page
		// March 2026 on both ends. After searching, the list keeps 感冒发烧 with its range shown as
		// "begin ---- end" and drops 家中有事.
		pickDate((EditText) a.findViewById(R.id.BeginDate), 2026, 3, 1);
		pickDate((EditText) a.findViewById(R.id.EndDate), 2026, 3, 31);
		a.findViewById(R.id.select).performClick();
		settled();
		waitFor(() -> !texts(a).contains("家中有事，请假一天"));
		assertTrue(texts(a).contains("感冒发烧，需在家休息"));
		assertTrue(texts(a).contains("2026-03-02 ---- 2026-03-03"));
		// Item position and id 1 open the 感冒发烧 request here. The detail screen must then show
		// every field listed below, including both dates, the two approvers, the audit state and
		// the add date.
		a.list.performItemClick(null, 1, 1);
		Activity look = follow(a);
		assertEquals(VacateLookActivity.class, look.getClass());
		for (String t : new String[] {"张红", "病假", "感冒发烧，需在家休息", "2026-03-02", "2026-03-03", "李明", "王建国", "审核通过", "2026-03-01"}) {
			assertTrue(t, texts(look).contains(t));
		}
		// The 我要请假 row starts VacateActivity, the application form.
		a.findViewById(R.id.wyqj_layout).performClick();
		assertEquals(VacateActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void applyForLeaveWithTypeFromTheDictionaryAndSubstitute() throws Exception {
		// The dictionary is emptied first. Waiting for four entries then proves this log-in loaded
		// it, rather than an earlier test.
		UIUtils.LTypeArray = new JSONArray();
		login("zhibu", "Party2024");
		// 首页的字典处理填好请假类型
		waitFor(() -> UIUtils.LTypeArray.length() == 4);
		VacateActivity a = Robolectric.buildActivity(VacateActivity.class).setup().get();
		EditText type = (EditText) a.findViewById(R.id.vacate_type);
		// The form starts on 事假. Picking entry index 1 shows 病假, and the saved row then holds
		// LType "2".
		assertEquals("事假", type.getText().toString());
		type.performClick();
		ListPopupWindow drop = ShadowListPopupWindow.getLatestListPopupWindow();
		drop.performItemClick(1);
		assertEquals("病假", type.getText().toString());
		pickDate((EditText) a.findViewById(R.id.begin_date), 2027, 1, 11);
		pickDate((EditText) a.findViewById(R.id.end_date), 2027, 1, 12);

		// 请假原因未填：提示，不提交
		a.findViewById(R.id.sign_add).performClick();
		assertEquals("请填写请假事由", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		// The substitute is chosen on DytyPersonSelectActivity, started for result with request
		// code 10000. The test hands back ID 5 and Name 陈立 itself and expects the name shown on
		// the form.
		a.findViewById(R.id.select_notice_recieves).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(DytyPersonSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(10000, pick.requestCode);
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("ID", 5).putExtra("Name", "陈立"));
		assertTrue(texts(a).contains("陈立"));

		((EditText) a.findViewById(R.id.LeaveInfo)).setText("孩子发烧，带去医院 J54");
		((EditText) a.findViewById(R.id.Leader)).setText("李明");
		((EditText) a.findViewById(R.id.Director)).setText("王建国");
		((EditText) a.findViewById(R.id.Remark)).setText("工作已交给陈立");
		a.findViewById(R.id.sign_add).performClick();
		waitFor(a::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// PerID 3, PerName 张红 and DeptCode 001001 were never typed into the form, so they come
		// from the zhibu log-in.
		JSONObject row = leave("孩子发烧，带去医院 J54");
		assertEquals("2", row.getString("LType"));
		assertEquals(3, row.getInt("PerID"));
		assertEquals("张红", row.getString("PerName"));
		assertEquals("001001", row.getString("DeptCode"));
		assertEquals("2027-01-11", row.getString("BeginDate"));
		assertEquals("陈立", row.getString("TakePersName"));
		assertEquals("工作已交给陈立", row.getString("Remark"));

		// 我的请假里为待审核
		VacateManageListActivity list = Robolectric.buildActivity(VacateManageListActivity.class).setup().get();
		waitFor(() -> texts(list).contains("孩子发烧，带去医院 J54"));
		list.list.performItemClick(null, 1, 1);
		Activity look = follow(list);
		assertTrue(texts(look).contains("待审核"));
		assertTrue(texts(look).contains("病假"));
	}

	@Test
	public void auditNarrowsByStateAndDatesAndAgrees() throws Exception {
		// A pending request (Audit 0) dated February 2027 is written straight into the server
		// before xtgly logs in, so the pending tab has a row to approve.
		server.save("leaves", new JSONObject().put("PerID", 3).put("PerName", "张红").put("DeptName", "综合办公室")
				.put("DeptCode", "001001").put("LType", "1").put("BeginDate", "2027-02-08").put("EndDate", "2027-02-09")
				.put("Reason", "参加亲属婚礼 J55").put("TakePersName", "赵敏").put("Audit", 0).put("AddDate", "2027-02-01 08:00:00"));
		UIUtils.LTypeArray = new JSONArray();
		login("xtgly", "Admin2024");
		waitFor(() -> UIUtils.LTypeArray.length() == 4);
		VacateAuditManageActivity a = Robolectric.buildActivity(VacateAuditManageActivity.class).setup().get();
		waitFor(() -> texts(a).contains("参加亲属婚礼 J55"));
		// 待审核页不含已审核的申请
		assertFalse(texts(a).contains("感冒发烧，需在家休息"));
		View panel = a.findViewById(R.id.select_layout);
		// The title's right button toggles the search panel: the first press hides it and the
		// second shows it again.
		a.findViewById(R.id.ivTitleBtnRigh).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		a.findViewById(R.id.ivTitleBtnRigh).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		pickDate((EditText) a.findViewById(R.id.BeginDate), 2027, 2, 1);
		pickDate((EditText) a.findViewById(R.id.EndDate), 2027, 2, 28);
		// Picking dates alone does not filter, and the March 2026 row is still listed until 查询 is
		// pressed.
		assertTrue(texts(a).contains("家中有事，请假一天"));
		a.findViewById(R.id.select).performClick();
		waitFor(() -> !texts(a).contains("家中有事，请假一天"));
		// This checks the whole text of list row 1 in order: labels, applicant, "begin 至 end",
		// substitute and reason.
		assertEquals("[请假人：, 张红, 2027-02-08 至 2027-02-09, 代理人：, 赵敏, 事由：, 参加亲属婚礼 J55]",
				texts(a.list.getAdapter().getView(1, null, a.list)).toString());
		a.list.performItemClick(null, 1, 1);
		Activity audit = follow(a);
		for (String t : new String[] {"张红", "赵敏", "综合办公室", "参加亲属婚礼 J55"}) {
			assertTrue(t, texts(audit).contains(t));
		}
		// Agreeing must finish the audit screen and write Audit 1 and AuditName 王建国 into the
		// stored row.
		audit.findViewById(R.id.bar_agree).performClick();
		waitFor(audit::isFinishing);
		JSONObject stored = leave("参加亲属婚礼 J55");
		assertEquals(1, stored.getInt("Audit"));
		assertEquals("王建国", stored.getString("AuditName"));

		a.findViewById(R.id.tvTag2).performClick();
		settled();
		// 已审核页，仍按所选日期：刚同意的；清空日期后还有原已审核的
		waitFor(() -> texts(a).contains("参加亲属婚礼 J55"));
		assertFalse(texts(a).contains("感冒发烧，需在家休息"));
		// With both dates blanked, the next search has no date bound, so the older approved
		// request appears next to the one just approved.
		type(a, R.id.BeginDate, "");
		type(a, R.id.EndDate, "");
		a.findViewById(R.id.select).performClick();
		waitFor(() -> texts(a).contains("参加亲属婚礼 J55") && texts(a).contains("感冒发烧，需在家休息"));
		// a search from the second page starts again from the first
		onSecondPage(a);
		type(a, R.id.BeginDate, "2026-05-01");
		type(a, R.id.EndDate, "2026-05-31");
		a.findViewById(R.id.select).performClick();
		settled();
		waitFor(() -> texts(a).contains("年休假回老家探亲"));
	}
}
