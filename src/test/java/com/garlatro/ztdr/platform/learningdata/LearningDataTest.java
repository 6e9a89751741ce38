/*
 * Robolectric tests cover learning materials: opening lists from the home page grid, filtering
 * them by state, post, keyword and date, opening a row's page (which counts a view), and uploading
 * a material with a cover and attachments, then downloading one attachment. The list cells only
 * work once the home page has loaded UIUtils.DataTypeArray, so openList waits for it. The helpers
 * read titles straight from the adapter's JSONObject items, choose entries from drop-down popups,
 * fill the search panel, and run the cover picker, waiting for its upload through the change in
 * UIUtils.PhontoThumb. The view-count test puts ViewCount back to its seeded value when it
 * finishes.
 */
package com.garlatro.ztdr.platform.learningdata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.garlatro.ztdr.platform.AppTestBase;
import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.tablet.AttachmentActivity;
import com.garlatro.ztdr.platform.tablet.WebViewActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

/** J45 lists of learning materials, J46 uploading one with its cover and attachments. */
public class LearningDataTest extends AppTestBase {

	private static List<String> titles(LearningDataListActivity a) {
		List<String> out = new ArrayList<String>();
		// Items are read from the unwrapped adapter, so no row views are inflated. optString gives
		// "" for an item without a Title.
		ListAdapter rows = ((HeaderViewListAdapter) a.list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			out.add(((JSONObject) rows.getItem(i)).optString("Title"));
		}
		return out;
	}

	private static LearningDataListActivity openList(Activity home, int cell) throws Exception {
		// the types the home page loads from api/DicSelect/GetAllDic
		waitFor(() -> UIUtils.DataTypeArray != null && UIUtils.DataTypeArray.length() > 0);
		home.findViewById(R.id.home_btn_xxzl).performClick();
		Activity grid = follow(home);
		GridView g = (GridView) grid.findViewById(R.id.gridview);
		// Cell 0 opens the user's own library and cell 1 the shared one, as the title and contents
		// asserted below show.
		g.performItemClick(g.getChildAt(cell), cell, cell);
		return (LearningDataListActivity) follow(grid);
	}

	private static void pick(Activity a, int box, int item) {
		a.findViewById(box).performClick();
		// Clicking the box opens a ListPopupWindow; the shadow hands back the most recently shown
		// one, whose item index is then clicked.
		ListPopupWindow drop = ShadowListPopupWindow.getLatestListPopupWindow();
		drop.performItemClick(item);
	}

	private static void query(Activity a, String key, String from, String to) {
		// Unlike the hot news helper, this one does not check that the panel is visible before
		// typing.
		a.findViewById(R.id.ivTitleBtnRigh).performClick();
		((EditText) a.findViewById(R.id.Name)).setText(key);
		((EditText) a.findViewById(R.id.BeginDate)).setText(from);
		((EditText) a.findViewById(R.id.EndDate)).setText(to);
		a.findViewById(R.id.select).performClick();
	}

	@Test
	public void listsNarrowByFilterAndARowOpensItsCountedPage() throws Exception {
		Activity home = login("bumen", "Depart2024");
		LearningDataListActivity mine = openList(home, 0);
		assertEquals("我的资料库", ((TextView) mine.findViewById(R.id.ivTitleName)).getText().toString());
		// The own list holds both the private draft and the user's public item, but not the other
		// user's public item.
		waitFor(() -> titles(mine).contains("理论学习心得（草稿）"));
		assertTrue(titles(mine).contains("党章学习要点"));
		assertFalse(titles(mine).contains("安全生产业务知识"));
		// 私有 only
		mine.findViewById(R.id.ivTitleBtnRigh).performClick();
		// State entry 1 keeps only private items, so the public one drops out.
		pick(mine, R.id.State, 1);
		mine.findViewById(R.id.select).performClick();
		waitFor(() -> !titles(mine).contains("党章学习要点"));
		assertTrue(titles(mine).contains("理论学习心得（草稿）"));

		// 学习资料库: the public ones of everybody
		LearningDataListActivity shared = openList(home, 1);
		waitFor(() -> titles(shared).contains("安全生产业务知识"));
		assertTrue(titles(shared).contains("党章学习要点"));
		// The shared list shows only public items, so the private draft is absent.
		assertFalse(titles(shared).contains("理论学习心得（草稿）"));
		assertFalse(titles(shared).contains("支部学习计划"));
		int row = titles(shared).indexOf("安全生产业务知识");
		// This is the wrapping adapter, so row + 1 skips the header and builds the view of that
		// data row.
		List<String> cells = texts(shared.list.getAdapter().getView(row + 1, null, shared.list));
		assertTrue(cells.containsAll(Arrays.asList("安全生产业务知识", "2024-05-20 10:00:00", "5")));
		assertTrue(cells.toString().contains("车间安全操作规程。"));
		query(shared, "党章", "", "");
		waitFor(() -> !titles(shared).contains("安全生产业务知识"));
		assertTrue(titles(shared).contains("党章学习要点"));
		// An April–May 2024 range keeps the item dated 2024-05-20 and drops the other one.
		query(shared, "", "2024-04-01", "2024-05-31");
		waitFor(() -> !titles(shared).contains("党章学习要点"));
		assertTrue(titles(shared).contains("安全生产业务知识"));
		query(shared, "", "", "");
		// Clearing every field brings all public items back.
		waitFor(() -> titles(shared).contains("党章学习要点"));
		shared.findViewById(R.id.ivTitleBtnRigh).performClick();
		// Post entry 2 narrows the list to the safety item.
		pick(shared, R.id.Post, 2);
		shared.findViewById(R.id.select).performClick();
		waitFor(() -> !titles(shared).contains("党章学习要点"));
		assertTrue(titles(shared).contains("安全生产业务知识"));

		// the row opens its page with the attachments button; the page the WebView loads counts a view
		JSONObject stored = server.find("learnData", 3);
		int views = stored.getInt("ViewCount");
		shared.list.performItemClick(null, titles(shared).indexOf("安全生产业务知识") + 1, 0);
		WebViewActivity page = (WebViewActivity) follow(shared);
		assertTrue(texts(page).contains("附件"));
		// Robolectric's WebView only records the URL it was asked to load.
		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(url.endsWith("Pages/LearningData/LearnData/phoneinfo.html?id=3"));
		// Fetching the page here is the request the server counts, since the recorded WebView load
		// makes no request of its own.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("安全生产业务知识"));
		}
		assertEquals(views + 1, stored.getInt("ViewCount"));
		// Restored so other tests see the seeded count.
		stored.put("ViewCount", views);

		// a new search from the second page starts again from the first
		type(shared, R.id.Post, "");
		onSecondPage(shared);
		query(shared, "党章", "", "");
		settled();
		// After the search, exactly one title remains, which shows the search restarted from page
		// one.
		waitFor(() -> titles(shared).equals(Arrays.asList("党章学习要点")));
		// started with no extras at all: the user's own list
		LearningDataListActivity plain = Robolectric.buildActivity(LearningDataListActivity.class).setup().get();
		waitFor(() -> titles(plain).contains("理论学习心得（草稿）"));
	}

	@Test
	public void addStoresTheMaterialItsCoverAndAttachments() throws Exception {
		LearningDataListActivity mine = openList(login("zhibu", "Party2024"), 0);
		mine.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
		LearningDataAddActivity add = (LearningDataAddActivity) follow(mine);
		((EditText) add.findViewById(R.id.Title)).setText("党史学习教育专题资料");
		// Type entry 1 is stored as DataType 2, as asserted after the save.
		pick(add, R.id.Type, 1);
		((EditText) add.findViewById(R.id.Content)).setText("学习党史，坚定理想信念。");
		File dir = Files.createTempDirectory("xxzl").toFile();
		// Bytes of a picture the server already holds are reused, so each uploaded file can be
		// compared byte for byte.
		byte[] png = server.stored("/files/learn/tujie.png");

		// cover: one picture from the picker, uploaded at once
		File cover = new File(dir, "fengmian.png");
		Files.write(cover.toPath(), png);
		pickCover(add, cover);

		// attachments: a picture and a file
		File photo = new File(dir, "huodong.png");
		Files.write(photo.toPath(), png);
		add.findViewById(R.id.take_pic_btn_layout).performClick();
		popupButton(R.id.local_pic_btn).performClick();
		// The picture picker returns single strings for the path and name.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("file_chooser_url", photo.getPath()).putExtra("file_chooser_name", photo.getName()));
		File doc = new File(dir, "学习提纲.txt");
		Files.write(doc.toPath(), "一、学习党史".getBytes("UTF-8"));
		add.findViewById(R.id.take_pic_btn_layout).performClick();
		popupButton(R.id.local_file_btn).performClick();
		// The file picker returns String arrays for the path and name, unlike the picture picker.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("file_chooser_url", new String[] { doc.getPath() })
						.putExtra("file_chooser_name", new String[] { doc.getName() }));
		// Long-pressing attachment 1 asks to delete it; cancelling keeps both attachments, which
		// is why two files are stored.
		longPressAsksToDelete((ListView) add.findViewById(R.id.AnnexList), 1);
		clickDialog("取消");

		// On this form the first title button saves, unlike the hot news and article forms.
		add.findViewById(R.id.ivTitleBtnRigh).performClick();
		waitFor(add::isFinishing);
		JSONObject row = null;
		// Every row is scanned and the last one with this title is kept.
		for (JSONObject r : server.rows("learnData")) {
			if (r.optString("Title").equals("党史学习教育专题资料")) {
				row = r;
			}
		}
		assertEquals(3, row.getInt("AddUser"));
		// No public choice was made, so the material is stored as private.
		assertEquals(0, row.getInt("IsPublic"));
		assertEquals(2, row.getInt("DataType"));
		assertEquals("学习党史，坚定理想信念。", row.getString("Content"));
		assertArrayEquals(png, server.stored(row.getString("Thumb")));
		// Files are listed in the order they were picked: the picture first, then the text file.
		List<JSONObject> files = server.files("LearnData", row.getInt("ID"));
		assertEquals(2, files.size());
		assertEquals(photo.getName(), files.get(0).getString("Name"));
		assertArrayEquals(png, server.stored(files.get(0).getString("Url")));
		assertEquals("学习提纲.txt", files.get(1).getString("Name"));
		assertArrayEquals(Files.readAllBytes(doc.toPath()), server.stored(files.get(1).getString("Url")));

		// listed in 我的资料库 with its date
		mine.findViewById(R.id.ivTitleBtnRigh).performClick();
		// Selecting with empty fields reloads the own list, so it now includes the new row.
		mine.findViewById(R.id.select).performClick();
		waitFor(() -> titles(mine).contains("党史学习教育专题资料"));
		int i = titles(mine).indexOf("党史学习教育专题资料");
		// The row shows the stored AddData value exactly.
		assertTrue(texts(mine.list.getAdapter().getView(i + 1, null, mine.list)).contains(row.getString("AddData")));

		// its page's attachments: the file with a Chinese name downloads and opens
		mine.list.performItemClick(null, i + 1, 0);
		Activity page = follow(mine);
		page.findViewById(R.id.ivTitleBtnRigh).performClick();
		AttachmentActivity annex = (AttachmentActivity) follow(page);
		waitFor(() -> annex.list.getAdapter().getCount() == 2);
		// the pickers' Intents are still queued
		while (shadowOf(annex).getNextStartedActivity() != null) {
		}
		// Position 1 is the text file with the Chinese name; tapping it downloads the file and
		// then starts a view Intent.
		annex.list.performItemClick(null, 1, 1);
		waitFor(() -> shadowOf(annex).peekNextStartedActivity() != null);
		Intent open = shadowOf(annex).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The file the view Intent points to must hold the same bytes that were uploaded.
		assertArrayEquals(Files.readAllBytes(doc.toPath()), Files.readAllBytes(new File(open.getData().getPath()).toPath()));
	}

	private static View popupButton(int id) {
		// The add form's picker popup is the shared bottom menu.
		return bottomMenu().findViewById(id);
	}

	@Test
	public void emptyTitleShowsTheNotice() throws Exception {
		int before = server.rows("learnData").size();
		LearningDataAddActivity add = Robolectric.buildActivity(LearningDataAddActivity.class).setup().get();
		((EditText) add.findViewById(R.id.Content)).setText("没有标题的资料");
		add.findViewById(R.id.ivTitleBtnRigh).performClick();
		waitFor(() -> "请输入标题".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
		assertEquals(before, server.rows("learnData").size());
		// a cover picked after the refusal is uploaded, and the form stays open
		File cover = File.createTempFile("fengmian", ".png");
		Files.write(cover.toPath(), server.stored("/files/learn/tujie.png"));
		pickCover(add, cover);
		// A cover picked after the refused save is still uploaded, and the form stays open.
		assertFalse(add.isFinishing());
	}

	/** Picks the cover picture from the picker and waits for its upload. */
	private void pickCover(LearningDataAddActivity add, File cover) throws Exception {
		// The old value is kept so the wait below passes only when this upload replaces it;
		// Objects.equals also handles a null value.
		String thumb = UIUtils.PhontoThumb;
		add.findViewById(R.id.layout1).performClick();
		popupButton(R.id.local_pic_btn).performClick();
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("file_chooser_url", cover.getPath()).putExtra("file_chooser_name", cover.getName()));
		waitFor(() -> !Objects.equals(thumb, UIUtils.PhontoThumb));
	}
}
