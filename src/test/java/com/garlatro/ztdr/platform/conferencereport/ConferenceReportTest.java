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
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J34-J40: the meeting report of branch 1 (PartyAdmin zhibu, home_btn_hyhb), step by step. */
public class ConferenceReportTest extends AppTestBase {
	private static final String MONTH = new SimpleDateFormat("yyyy-MM").format(new Date());

	@Before
	public void targetSdk() {
		// as the manifest declares (Robolectric's lower default sends the camera's file Uri through the media scanner)
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 34;
	}

	/** A theme of this month published by the party committee; its ID. */
	private static int theme(String title) throws Exception {
		return server.save("themes", new JSONObject().put("Title", title).put("ThemeDate", MONTH).put("TypeID", 1)
				.put("TypeName", "机关党支部").put("Content", title + "的内容。").put("AddDate", MONTH + "-01")
				.put("AddDeptName", "党委").put("DepartCode", "001")).getInt("ID");
	}

	/** Opens the screen the activity started, keeping its controller to bring it back later. */
	private static ActivityController<? extends Activity> next(Activity a) throws Exception {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
	}

	/** Waits until the loading dialog of the screen's request is gone. */
	private static void settled() throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	private static Adapter rows(ListView list) {
		return list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
	}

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
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Ticks the first day offered other than the given one; answers it. */
	private static String pickDay(View popup, String not) {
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

		View p = popup(a, id);
		String day = pickDay(p, "");
		p.findViewById(R.id.change_btn).performClick();
		waitFor(() -> claims(id).size() == 1 && "认领主题成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(day, claims(id).get(0).getString("PlanDay"));
		waitFor(() -> ((JSONObject) rows(a.list).getItem(row(a.list, id))).optInt("IsRL") == 1);

		// changing offers the claim's own day and the free ones, and asks first
		p = popup(a, id);
		assertEquals(View.VISIBLE, p.findViewById(new int[] {R.id.one, R.id.two, R.id.three}[(Integer.parseInt(day) - 5) / 10]).getVisibility());
		String other = pickDay(p, day);
		p.findViewById(R.id.change_btn).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(texts(ask.getWindow().getDecorView()).contains("您确定要更改日期？\n(更改之后之前填报的信息会被清除)"));
		clickText(ask.getWindow().getDecorView(), "确定");
		waitFor(() -> other.equals(claims(id).get(0).getString("PlanDay")) && "更改主题成功".equals(ShadowToast.getTextOfLatestToast()));
		// a day another claim holds is hidden
		server.save("claims", new JSONObject().put("ThemeID", -1).put("PartyDepartID", 1).put("PlanDay", day).put("PlanDate", MONTH + "-" + day));
		a.onLoadMore();
		waitFor(() -> {
			View q = popup(a, id);
			return q.findViewById(new int[] {R.id.one, R.id.two, R.id.three}[(Integer.parseInt(day) - 5) / 10]).getVisibility() == View.GONE;
		});
		server.delete("claims", claims(-1).get(0).getInt("ID"));

		popup(a, id).findViewById(R.id.cancle_btn).performClick();
		waitFor(() -> claims(id).isEmpty() && "取消认领主题成功".equals(ShadowToast.getTextOfLatestToast()));

		a.list.performItemClick(null, row(a.list, id) + 1, 0);
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("RequestUrl").endsWith("Pages/Theme/ThemeSetting/phoneinfo.html?id=" + id));
		// a theme published meanwhile shows on reset
		int later = theme("主题J35新发布");
		a.onLoadFirstPage();
		waitFor(() -> row(a.list, later) >= 0);
	}
}
