/*
 * Robolectric tests drive the hot news and article screens against the test server. Each test logs
 * in, opens a list, narrows it with the search panel, opens a row in the web view, pages through
 * results, or submits an add form with a picked photo. The helpers read the data rows from under
 * the list's header-wrapped adapter, fill the search panel, fetch a served page, run the photo
 * picker and wait for the upload, and look up the stored row by title. The photo upload writes to
 * the static UIUtils.PhontoUrl and PhontoThumb, so these are reset after each test. The paging
 * test deletes the rows it adds in a finally block, so later searches see only the seeded rows.
 */
package com.garlatro.ztdr.platform.hotspot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garlatro.ztdr.platform.AppTestBase;
import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.tablet.WebViewActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J7, J41: hot news list and add; J8, J42: 他山之石 list and add. */
public class HotSpotTest extends AppTestBase {

	@After
	public void forgetPhoto() {
		// These statics outlive the activity and are shared by every test in the JVM, so a path
		// left here could satisfy a later wait too early.
		UIUtils.PhontoUrl = "";
		UIUtils.PhontoThumb = "";
	}

	/** The texts of each data row: title, summary, date. */
	private static List<List<String>> rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.ListView);
		// Unwrapping drops the header and footer views, so index 0 here is the first data row.
		// Positions on the ListView itself are one higher, which is why the clicks below use
		// position 1 for the first row.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<List<String>> out = new ArrayList<List<String>>();
		for (int i = 0; i < rows.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row view each time, so texts
			// reads the row's current data rather than a recycled view.
			out.add(texts(rows.getView(i, null, list)));
		}
		return out;
	}

	private static String title(Activity a, int row) {
		// All rows are rebuilt on every call, so values read inside waitFor lambdas reflect the
		// latest reload.
		return rows(a).get(row).get(0);
	}

	private static void search(Activity a, String key, String from, String to) {
		a.findViewById(R.id.ivTitleBtnRigh).performClick();
		// Typing is only meaningful once the panel is shown; if the button ever toggled the panel
		// closed, the test would fail here instead of typing into hidden fields.
		assertEquals(View.VISIBLE, a.findViewById(R.id.select_layout).getVisibility());
		((EditText) a.findViewById(R.id.Name)).setText(key);
		((EditText) a.findViewById(R.id.BeginDate)).setText(from);
		((EditText) a.findViewById(R.id.EndDate)).setText(to);
		// Empty date strings leave that bound open, as the paging search that passes "" for both
		// dates shows.
		a.findViewById(R.id.select).performClick();
	}

	private static String served(String url) throws Exception {
		// Reads the whole response as UTF-8 so the test can check that the page the web view is
		// sent to really carries the row's content.
		return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
	}

	/** Picks a picture through the form's photo popup, as the picker answers; waits for its upload. */
	private static File pickPhoto(Activity form) throws Exception {
		File f = File.createTempFile("pick", ".png");
		// The stub picture is copied to a temp .png so the picker answers with a real path and a
		// picture file name.
		Files.copy(new File("stubs/server/files/photo/2.png").toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Cleared so the wait below passes only for this upload's path.
		UIUtils.PhontoUrl = "";
		form.findViewById(R.id.task_photo1).performClick();
		bottomMenu().findViewById(R.id.local_pic_btn).performClick();
		// The photo popup's local-picture button starts the picker for a result; Robolectric
		// queues that Intent rather than starting anything.
		Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
		// The form reads the chosen path and name from these two extras, each a single string for
		// the picture picker.
		shadowOf(form).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra("file_chooser_url", f.getPath()).putExtra("file_chooser_name", f.getName()));
		// The upload finishes asynchronously, and its server path under /files/up/ is what the
		// save later sends.
		waitFor(() -> UIUtils.PhontoUrl.startsWith("/files/up/"));
		return f;
	}

	private static JSONObject stored(String table, String title) throws Exception {
		List<JSONObject> rows = server.where(table, row -> row.optString("Title").equals(title));
		// Exactly one match is required, so a double submit or a row left behind by an earlier run
		// fails the test.
		assertEquals(1, rows.size());
		return rows.get(0);
	}

	private static String today() {
		// Local date only; it is compared as a prefix of stored timestamps such as "2026-10-25
		// 14:00:00".
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	@Test
	public void hotNewsSearchNarrowsOpensARowAndPages() throws Exception {
		Activity home = login("bumen", "Depart2024");
		home.findViewById(R.id.more_hotspot).performClick();
		HotNewsListActivity list = (HotNewsListActivity) follow(home);
		// The seeded table has at least four hot news rows before any search.
		waitFor(() -> rows(list).size() >= 4);

		// The keyword plus the October 2026 range leaves exactly one seeded row.
		search(list, "主题党日", "2026-10-01", "2026-10-31");
		waitFor(() -> rows(list).size() == 1);
		assertEquals("[第一党支部开展主题党日活动, 支部党员走进社区，开展志愿服务。, 2026-10-25 14:00:00]", rows(list).get(0).toString());
		((ListView) list.findViewById(R.id.ListView)).performItemClick(null, 1, 1);
		WebViewActivity web = (WebViewActivity) follow(list);
		String url = web.getIntent().getStringExtra("RequestUrl");
		// The URL carries the clicked row's ID, here 2.
		assertEquals(UIUtils.BASE_URL + "Pages/HotSpot/HotNews/phoneinfo.html?id=2", url);
		assertTrue(served(url).contains("支部党员走进社区，开展志愿服务。"));

		List<JSONObject> added = new ArrayList<JSONObject>();
		try {
			for (int i = 1; i <= 21; i++) {
				// AddDate runs from 2026-01-11 to 2026-01-31. With 21 rows, one more than the 20 a
				// page shows, page one holds 20 and page two holds 1.
				added.add(server.save("hotSpots", new JSONObject().put("Title", "翻页新闻" + i).put("AddDate", "2026-01-" + (i + 10)).put("IsHot", 0)));
			}
			search(list, "翻页新闻", "", "");
			waitFor(() -> rows(list).size() == 20);
			// Rows come newest first, so number 21 (2026-01-31) leads page one.
			assertEquals("翻页新闻21", title(list, 0));
			// the footer's 加载下一页
			ListView rows = (ListView) list.findViewById(R.id.ListView);
			((View) find(rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows), "加载下一页").getParent()).performClick();
			// The next page replaces the rows instead of appending them, so only the oldest row,
			// number 1 (2026-01-11), remains.
			waitFor(() -> rows(list).size() == 1);
			assertEquals("翻页新闻1", title(list, 0));
			// a new search from the second page starts again from the first
			search(list, "主题党日", "", "");
			// The wait passes only when the single matching row is shown, which requires the
			// search to restart at page one.
			waitFor(() -> rows(list).size() == 1 && "第一党支部开展主题党日活动".equals(title(list, 0)));
		} finally {
			for (JSONObject row : added) {
				// IDs come from the rows server.save returned, so only the rows this test added
				// are removed.
				server.delete("hotSpots", row.getInt("ID"));
			}
		}
	}

	private static View find(View v, String text) {
		// Matches the whole text exactly, so a label that only contains the text is skipped.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				// Depth-first over the children, returning the first match. The result is null
				// when no descendant matches.
				View found = find(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void addedHotNewsWithPhotoIsStoredAndListedWithItsDate() throws Exception {
		Activity home = login("bumen", "Depart2024");
		home.findViewById(R.id.more_hotspot).performClick();
		Activity list = follow(home);
		// On the list, the second title button opens the add form.
		list.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
		HotNewsAddActivity form = (HotNewsAddActivity) follow(list);
		((EditText) form.findViewById(R.id.Title)).setText("党员突击队连夜抢修线路");
		// This choice is what makes the stored IsHot 1, as asserted below.
		form.findViewById(R.id.yes).performClick();
		((EditText) form.findViewById(R.id.spotnum)).setText("6");
		((EditText) form.findViewById(R.id.Content)).setText("综合办公室党员突击队连夜抢修，保障供电。");
		File photo = pickPhoto(form);
		// On this form, the second title button saves; the form finishes only after a successful
		// save.
		form.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
		waitFor(form::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		JSONObject row = stored("hotSpots", "党员突击队连夜抢修线路");
		assertEquals(1, row.getInt("IsHot"));
		assertEquals(6, row.getInt("Layer"));
		// No field on the form sets this value; it comes with the logged-in account.
		assertEquals("001001", row.getString("DepartCode"));
		assertEquals("综合办公室党员突击队连夜抢修，保障供电。", row.getString("Content"));
		// Patch holds the uploaded path, and the stored bytes must equal the picked file's bytes.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), server.stored(row.getString("Patch")));
		assertTrue(row.getString("AddDate").startsWith(today()));

		// Reopening from home builds a fresh list that loads from the server again.
		home.findViewById(R.id.more_hotspot).performClick();
		Activity again = follow(home);
		waitFor(() -> rows(again).size() > 0);
		// Newest first, so the row saved just now leads the list, with today's date as its third
		// text.
		assertEquals("党员突击队连夜抢修线路", title(again, 0));
		assertTrue(rows(again).get(0).get(2).startsWith(today()));
	}

	@Test
	public void articleSearchNarrowsAndOpensAnArticle() throws Exception {
		Activity home = login("zhibu", "Party2024");
		home.findViewById(R.id.home_btn_tszs).performClick();
		OutsideBoxListActivity list = (OutsideBoxListActivity) follow(home);
		// The article list starts with at least three seeded rows.
		waitFor(() -> rows(list).size() >= 3);

		search(list, "党支部", "2026-08-01", "2026-08-31");
		waitFor(() -> rows(list).size() == 1);
		assertEquals("[基层党支部标准化建设做法, 对标对表，规范组织生活。, 2026-08-05 15:20:00]", rows(list).get(0).toString());
		((ListView) list.findViewById(R.id.ListView)).performItemClick(null, 1, 1);
		WebViewActivity web = (WebViewActivity) follow(list);
		String url = web.getIntent().getStringExtra("RequestUrl");
		// Articles open under Pages/Photo rather than the hot news path, again with the row's ID.
		assertEquals(UIUtils.BASE_URL + "Pages/Photo/phoneinfo.html?id=2", url);
		assertTrue(served(url).contains("对标对表，规范组织生活。"));
		// a new search from the second page starts again from the first
		search(list, "", "", "");
		onSecondPage(list);
		// The same August search is run again after paging, so the one-row result proves it left
		// the second page.
		search(list, "党支部", "2026-08-01", "2026-08-31");
		settled();
		waitFor(() -> rows(list).size() == 1 && "基层党支部标准化建设做法".equals(title(list, 0)));
	}

	@Test
	public void addedArticleWithPhotoIsStoredAndListed() throws Exception {
		Activity home = login("zhibu", "Party2024");
		home.findViewById(R.id.home_btn_tszs).performClick();
		Activity list = follow(home);
		list.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
		OutsideBoxAddActivity form = (OutsideBoxAddActivity) follow(list);
		((EditText) form.findViewById(R.id.Title)).setText("兄弟支部“三会一课”创新做法");
		((EditText) form.findViewById(R.id.Content)).setText("把党课搬到生产一线。");
		File photo = pickPhoto(form);
		form.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
		waitFor(form::isFinishing);

		// Articles are stored in the photos table, not in hotSpots.
		JSONObject row = stored("photos", "兄弟支部“三会一课”创新做法");
		assertEquals(1437, row.getInt("AppMenuID"));
		// The form's content is stored under Memo, and the picture path under ThumbPatch.
		assertEquals("把党课搬到生产一线。", row.getString("Memo"));
		assertArrayEquals(Files.readAllBytes(photo.toPath()), server.stored(row.getString("ThumbPatch")));

		home.findViewById(R.id.home_btn_tszs).performClick();
		Activity again = follow(home);
		waitFor(() -> rows(again).size() > 0);
		assertEquals("兄弟支部“三会一课”创新做法", title(again, 0));
		// The form has no date field, yet the list shows today's date for the new row.
		assertTrue(rows(again).get(0).get(2).startsWith(today()));
	}

	@Test
	public void emptyTitleShowsTheNoticeAndSavesNothing() throws Exception {
		// The row count is taken first so the test can prove that nothing was saved.
		int before = server.rows("photos").size();
		// Built directly, without logging in, because the title check refuses the save before any
		// request.
		OutsideBoxAddActivity form = Robolectric.buildActivity(OutsideBoxAddActivity.class).setup().get();
		((EditText) form.findViewById(R.id.Content)).setText("没有标题的文章");
		form.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
		waitFor(() -> "请输入标题".equals(ShadowToast.getTextOfLatestToast()));
		// A refused save leaves the form open.
		assertFalse(form.isFinishing());
		assertEquals(before, server.rows("photos").size());
	}
}
