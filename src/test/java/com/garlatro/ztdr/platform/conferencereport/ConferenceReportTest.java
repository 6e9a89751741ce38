/*
 * Walks a branch through reporting a meeting, step by step. The steps are claiming a published
 * theme for a day, naming attendees and photographing the sign-in sheet, and recording fee payers.
 * Then come adding meeting photos, writing the summary and submitting. Themes are saved for the
 * current month so they are offered for claiming. The report screen is kept as an
 * ActivityController, so pause and resume can make it show each step's tick after a child screen
 * saves. Claims, reports and meetings are read from the server to check what each step stored, and
 * whileRefused checks that a refused call keeps a screen open.
 */
package com.garlatro.ztdr.platform.conferencereport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garlatro.ztdr.platform.AppTestBase;
import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.tablet.WebViewActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J34-J40: the meeting report of branch 1 (PartyAdmin zhibu, home_btn_hyhb), step by step. */
public class ConferenceReportTest extends AppTestBase {
	/**
	 * Today's month as yyyy-MM, computed once; every theme and claim in the tests is dated in it.
	 */
	private static final String MONTH = new SimpleDateFormat("yyyy-MM").format(new Date());

	/** A theme of this month published by the party committee; its ID. */
	private static int theme(String title) throws Exception {
		return server.save("themes", new JSONObject().put("Title", title).put("ThemeDate", MONTH).put("TypeID", 1)
				.put("TypeName", "机关党支部").put("Content", title + "的内容。").put("AddDate", MONTH + "-01")
				.put("AddDeptName", "党委").put("DepartCode", "001")).getInt("ID");
	}

	/** Opens the screen the activity started, keeping its controller to bring it back later. */
	private static ActivityController<? extends Activity> next(Activity a) throws Exception {
		// Waits until an activity has been started, then takes its intent off the queue. setup
		// then creates and resumes an instance of the named class with that intent.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
	}

	private static Adapter rows(ListView list) {
		// Once a list has headers or footers its adapter is a HeaderViewListAdapter. Unwrapping it
		// gives positions and items of the data rows only.
		return list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
	}

	/**
	 * Answers the data-row position whose JSON ID equals themeId, or -1 while it isn't loaded,
	 * which the waits poll for.
	 */
	private static int row(ListView list, int themeId) {
		for (int i = 0; i < rows(list).getCount(); i++) {
			if (((JSONObject) rows(list).getItem(i)).optInt("ID") == themeId) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the claim/change button of the theme's row; answers the popup's content. */
	private static View popup(ThemeClaimManagementListActivity a, int themeId) {
		ListView list = a.list;
		rows(list).getView(row(list, themeId), null, list).findViewById(R.id.ThemeClaim).performClick();
		return bottomMenu();
	}

	/** Ticks the first day offered other than the given one; answers it. */
	private static String pickDay(View popup, String not) {
		// The three tiles offer days 05, 15 and 25 in that order; a tile is hidden when another
		// claim holds that day.
		int[] ids = {R.id.one, R.id.two, R.id.three};
		String[] days = {"05", "15", "25"};
		for (int i = 0; i < 3; i++) {
			if (popup.findViewById(ids[i]).getVisibility() == View.VISIBLE && !days[i].equals(not)) {
				popup.findViewById(ids[i]).performClick();
				return days[i];
			}
		}
		throw new AssertionError("no free day");
	}

	private static List<JSONObject> claims(int themeId) throws Exception {
		// Only claims of branch 1 for this theme.
		return server.where("claims", c -> c.optInt("ThemeID") == themeId && c.optInt("PartyDepartID") == 1);
	}

	private static ConferenceReportActivity report() throws Exception {
		Activity home = login("zhibu", "Party2024");
		home.findViewById(R.id.home_btn_hyhb).performClick();
		return (ConferenceReportActivity) follow(home);
	}

	@Test
	public void claimAThemeChangeItsDayAndCancelTheClaim() throws Exception {
		int id = theme("主题J35认领");
		ConferenceReportActivity r = report();
		settled();
		r.findViewById(R.id.rlzt).performClick();
		ThemeClaimManagementListActivity a = (ThemeClaimManagementListActivity) follow(r);
		waitFor(() -> row(a.list, id) >= 0);

		// claiming without a day ticked is refused
		popup(a, id).findViewById(R.id.change_btn).performClick();
		waitFor(() -> "请选择5日、15日或25日".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(claims(id).isEmpty());
		View p = popup(a, id);
		// An empty string excludes no day, so the first visible tile is ticked.
		String day = pickDay(p, "");
		p.findViewById(R.id.change_btn).performClick();
		waitFor(() -> claims(id).size() == 1 && "认领主题成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(day, claims(id).get(0).getString("PlanDay"));
		// IsRL 1 on the theme's row shows the list reloaded after the claim.
		waitFor(() -> ((JSONObject) rows(a.list).getItem(row(a.list, id))).optInt("IsRL") == 1);

		// changing offers the claim's own day and the free ones, and asks first
		p = popup(a, id);
		// (day - 5) / 10 picks the day's tile: 05 gives 0, 15 gives 1, 25 gives 2.
		assertEquals(View.VISIBLE, p.findViewById(new int[] {R.id.one, R.id.two, R.id.three}[(Integer.parseInt(day) - 5) / 10]).getVisibility());
		String other = pickDay(p, day);
		p.findViewById(R.id.change_btn).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(texts(ask.getWindow().getDecorView()).contains("您确定要更改日期？\n(更改之后之前填报的信息会被清除)"));
		clickText(ask.getWindow().getDecorView(), "确定");
		waitFor(() -> other.equals(claims(id).get(0).getString("PlanDay")) && "更改主题成功".equals(ShadowToast.getTextOfLatestToast()));
		// a day another claim holds is hidden
		server.save("claims", new JSONObject().put("ThemeID", -1).put("PartyDepartID", 1).put("PlanDay", day).put("PlanDate", MONTH + "-" + day));
		// The list reloads, and the poll reopens the popup until that day's tile is hidden.
		a.onLoadMore();
		waitFor(() -> {
			View q = popup(a, id);
			return q.findViewById(new int[] {R.id.one, R.id.two, R.id.three}[(Integer.parseInt(day) - 5) / 10]).getVisibility() == View.GONE;
		});
		server.delete("claims", claims(-1).get(0).getInt("ID"));

		popup(a, id).findViewById(R.id.cancle_btn).performClick();
		waitFor(() -> claims(id).isEmpty() && "取消认领主题成功".equals(ShadowToast.getTextOfLatestToast()));

		// The +1 skips the header, which performItemClick counts but the unwrapped adapter does
		// not.
		a.list.performItemClick(null, row(a.list, id) + 1, 0);
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("RequestUrl").endsWith("Pages/Theme/ThemeSetting/phoneinfo.html?id=" + id));
		// a theme published meanwhile shows on reset
		int later = theme("主题J35新发布");
		a.onLoadFirstPage();
		waitFor(() -> row(a.list, later) >= 0);
	}

	/** The same screen opened while the server refuses its people: 全选 finds nobody. */
	private static void allSelectWithNobody(String call, Activity screen) throws Exception {
		// A second copy of the screen is built from the same intent while the people call is
		// refused. Its toast and 0人 count show 全选 working on an empty list.
		whileRefused(call, "暂无人员", () -> {
			Activity none = Robolectric.buildActivity(screen.getClass(), screen.getIntent()).setup().get();
			waitFor(() -> "暂无人员".equals(ShadowToast.getTextOfLatestToast()));
			none.findViewById(R.id.AllSelect).performClick();
			assertEquals("0人", ((TextView) none.findViewById(R.id.peopleNum)).getText().toString());
			return null;
		});
	}

	/**
	 * A step's tick view is VISIBLE once that step is done.
	 */
	private static boolean ticked(Activity r, int id) {
		return r.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Takes a meeting photo from the grid's add tile, returning to the screen as the camera closes. */
	private static void photo(ActivityController<? extends Activity> c, int count) throws Exception {
		GridView grid = (GridView) c.get().findViewById(R.id.gridView);
		// The last grid item equals the string paizhao. Waiting for it means the grid has loaded
		// its add tile.
		waitFor(() -> grid.getCount() > 0 && "paizhao".equals(grid.getItemAtPosition(grid.getCount() - 1)));
		grid.performItemClick(null, grid.getCount() - 1, 0);
		// Pausing and resuming around the shot goes through the same lifecycle as leaving for the
		// camera and coming back.
		c.pause();
		shoot(c.get());
		c.resume();
		// count is the total photo count expected after this shot.
		waitFor(() -> ("(" + count + ")").equals(((TextView) c.get().findViewById(R.id.photo_count)).getText().toString()));
	}

	@Test
	public void reportAMeetingStepByStep() throws Exception {
		int id = theme("主题J34支部会议");
		Activity home = login("zhibu", "Party2024");
		home.findViewById(R.id.home_btn_hyhb).performClick();
		ActivityController<? extends Activity> rc = next(home);
		Activity r = rc.get();
		settled();

		// J35: claim the theme
		r.findViewById(R.id.rlzt).performClick();
		ThemeClaimManagementListActivity a = (ThemeClaimManagementListActivity) follow(r);
		waitFor(() -> row(a.list, id) >= 0);
		View p = popup(a, id);
		pickDay(p, "");
		p.findViewById(R.id.change_btn).performClick();
		waitFor(() -> claims(id).size() == 1);
		// pause then resume makes the report screen refresh; the claim step's tick then shows.
		rc.pause().resume();
		waitFor(() -> ticked(r, R.id.rlzt_wancheng));
		// The report row created for the claimed theme. Later assertions read this same object
		// after each step's save.
		JSONObject rep = server.where("reports", x -> x.optInt("ThemeID") == id).get(0);
		assertFalse(ticked(r, R.id.chry_wancheng));
		// a step tapped too early
		r.findViewById(R.id.hysb).performClick();
		assertEquals("请先选择参会人员", ShadowToast.getTextOfLatestToast());

		// J36: attendees and the photo of the sign-in sheet
		r.findViewById(R.id.chry).performClick();
		Activity chry = follow(r);
		allSelectWithNobody("api/Theme/GetPerson", chry);
		waitFor(() -> ((ListView) chry.findViewById(R.id.ListView)).getAdapter().getCount() == 2);
		chry.findViewById(R.id.sign).performClick();
		// shoot answers the photo's bytes, compared later with what the server stored under
		// SignUrl.
		byte[] sheet = shoot(chry);
		waitFor(() -> UIUtils.PhontoUrl.length() > 0);
		// A long press on the sheet photo asks to delete it; cancelling keeps it.
		longPressAsksToDelete((ListView) chry.findViewById(R.id.AnnexList), 0);
		clickDialog("取消");
		chry.findViewById(R.id.AllSelect).performClick();
		// a save the server refuses keeps the screen open
		whileRefused("api/Theme/SaveOrUpdateCHRY", "保存失败", () -> {
			chry.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
			waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
			return null;
		});
		assertFalse(chry.isFinishing());
		chry.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
		waitFor(() -> chry.isFinishing());
		// Both people of the branch are stored as their IDs joined by a semicolon.
		assertEquals("1;2", rep.getString("PersonIDs"));
		assertTrue(java.util.Arrays.equals(sheet, server.stored(rep.getString("SignUrl"))));
		rc.pause().resume();
		waitFor(() -> ticked(r, R.id.chry_wancheng));
		r.findViewById(R.id.hctp).performClick();
		// Meeting photos need the fee step done first.
		assertEquals("请先完成党费缴纳", ShadowToast.getTextOfLatestToast());

		// J39: who paid the fee
		r.findViewById(R.id.dfjn).performClick();
		Activity fee = follow(r);
		allSelectWithNobody("api/Theme/GetPartyDuesPerson", fee);
		ListView payers = (ListView) fee.findViewById(R.id.ListView);
		waitFor(() -> payers.getAdapter().getCount() == 2);
		// Only the second person is ticked, so PayIDs is 2.
		payers.getAdapter().getView(1, null, payers).findViewById(R.id.selected).performClick();
		fee.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
		waitFor(() -> fee.isFinishing());
		assertEquals("2", rep.getString("PayIDs"));
		rc.pause().resume();
		waitFor(() -> ticked(r, R.id.dfjn_wancheng));

		// J37: meeting photos, one deleted; saving needs three
		r.findViewById(R.id.hctp).performClick();
		ActivityController<? extends Activity> pc = next(r);
		settled();
		photo(pc, 1);
		photo(pc, 2);
		photo(pc, 3);
		ListView annex = (ListView) pc.get().findViewById(R.id.AnnexViewList);
		annex.getAdapter().getView(0, null, annex).findViewById(R.id.delete).performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
		waitFor(() -> "(2)".equals(((TextView) pc.get().findViewById(R.id.photo_count)).getText().toString()));
		pc.get().findViewById(R.id.ivTitleBtnRigh_Two).performClick();
		// Two photos are refused; the third added below lets the screen save and close.
		assertEquals("会场图片至少需要3张", ShadowToast.getTextOfLatestToast());
		photo(pc, 3);
		pc.get().findViewById(R.id.ivTitleBtnRigh_Two).performClick();
		assertTrue(pc.get().isFinishing());
		assertEquals(3, server.files("meetingreport", rep.getInt("ID")).size());
		rc.pause().resume();
		waitFor(() -> ticked(r, R.id.hctp_wancheng));

		// J38: the summary, of at least 150 characters; a theme removed meanwhile is said so
		JSONObject t = server.find("themes", id);
		server.delete("themes", id);
		r.findViewById(R.id.hyzj).performClick();
		follow(r);
		waitFor(() -> "主题不存在".equals(ShadowToast.getTextOfLatestToast()));
		server.data.getJSONArray("themes").put(t);
		r.findViewById(R.id.hyzj).performClick();
		Activity sum = follow(r);
		waitFor(() -> "主题J34支部会议".equals(((EditText) sum.findViewById(R.id.ThemeType)).getText().toString()));
		((EditText) sum.findViewById(R.id.Title)).setText("十二月支部党员大会");
		((EditText) sum.findViewById(R.id.Content)).setText("会议学习了主题内容。");
		sum.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
		assertEquals("会议总结内容至少输入150个字", ShadowToast.getTextOfLatestToast());
		// The sentence is 24 characters, so seven copies give 168, above the 150 minimum.
		String text = "全体党员认真学习主题内容，结合工作实际交流体会。".repeat(7);
		((EditText) sum.findViewById(R.id.Content)).setText(text);
		whileRefused("api/Theme/AddMeetingReportSummary", "保存失败", () -> {
			sum.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
			waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
			return null;
		});
		assertFalse(sum.isFinishing());
		sum.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
		waitFor(() -> sum.isFinishing());
		assertEquals(3, rep.getInt("StepStatus"));
		assertEquals(text, rep.getString("Content"));
		rc.pause().resume();
		// The submit step's view shows once the summary is done.
		waitFor(() -> ticked(r, R.id.hyzj_wancheng) && ticked(r, R.id.hysb));

		// J40: submit; the report is a meeting of the branch and no longer the open one
		r.findViewById(R.id.hysb).performClick();
		waitFor(() -> r.isFinishing() && "上报成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, rep.getInt("Status"));
		JSONObject meeting = server.where("meetings", m -> m.optInt("ThemeID") == id).get(0);
		assertEquals("十二月支部党员大会", meeting.getString("Title"));
		assertEquals("第一党支部", meeting.getString("Name"));
		// Num 2 matches the two attendees saved earlier.
		assertEquals(2, meeting.getInt("Num"));
		home.findViewById(R.id.home_btn_hyhb).performClick();
		Activity again = follow(home);
		settled();
		again.findViewById(R.id.chry).performClick();
		// After submitting, no meeting is open, so the attendee step is refused with a toast.
		assertEquals("暂无进行中的主题会议，请先认领新的主题", ShadowToast.getTextOfLatestToast());
	}
}
