/*
 * Checks both home screens. Each one loads the department tree, the party-type and data-type
 * dictionaries and the hot-news list from the server. Each one turns a banner of news images every
 * five seconds and opens a news page from a row or a banner page. Static caches on UIUtils are
 * cleared before each test, so waitFor sees this test's load rather than leftovers. The stored
 * thumbnail paths are rewritten with backslashes before each test and put back afterwards, so
 * other tests see the data unchanged. The last test checks that the banner stops turning once its
 * page is destroyed.
 */
package com.garlatro.ztdr.platform.tablet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.garlatro.ztdr.platform.AppTestBase;
import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.util.BaseActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J6: both home pages load the department tree, the dictionaries and the hot news; a row or banner page opens its news. */
public class HomePageTest extends AppTestBase {

	@Before
	public void forget() throws Exception {
		// With these set to null, the waitFor conditions below can only pass once this test's home
		// page has loaded them again.
		UIUtils.mDatas = null;
		UIUtils.PartyTypeArray = null;
		UIUtils.DataTypeArray = null;
		thumbSeparator('/', '\\'); // 服务器给的缩略图路径用反斜杠
	}

	@After
	public void restore() throws Exception {
		thumbSeparator('\\', '/');
	}

	private static void thumbSeparator(char from, char to) throws Exception {
		// The rows are changed in place, so the server serves the rewritten paths straight away.
		for (JSONObject row : server.rows("hotSpots")) {
			row.put("ThumbPatch", row.getString("ThumbPatch").replace(from, to));
		}
	}

	/** Each banner image is served from its URL. */
	private static void bannerImagesLoad(String[] urls) throws Exception {
		// At least two images are needed for the banner to have a next page.
		assertTrue(urls.length > 1);
		for (String url : urls) {
			// Each url must start with UIUtils.UPDATE_URL; cutting off that prefix gives the key
			// under which the server stored the image.
			assertArrayEquals(server.stored(url.substring(UIUtils.UPDATE_URL.length())), new URL(url).openStream().readAllBytes());
		}
	}

	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A row's title is the first text in its view.
			out.add(texts(list.getAdapter().getView(i, null, list)).get(0));
		}
		return out;
	}

	private static JSONObject news(String title) throws Exception {
		// Returns the first news row with exactly this title; if none matches, get(0) throws.
		return server.where("hotSpots", row -> row.optString("Title").equals(title)).get(0);
	}

	private static String itemList(String code) throws Exception {
		// The dictionary's ItemList in JSON form, compared as text with what the app cached.
		return server.where("dics", row -> row.optString("Code").equals(code)).get(0).getJSONArray("ItemList").toString();
	}

	private static String served(String url) throws Exception {
		return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void partyAdminHomeLoadsTreeDictionariesAndHotNewsAndARowOpensItsPage() throws Exception {
		AppHomePageCommonActivity home = (AppHomePageCommonActivity) login("zhibu", "Party2024");
		waitFor(() -> UIUtils.mDatas != null && UIUtils.DataTypeArray != null && home.list.getAdapter().getCount() > 0);
		assertEquals(server.rows("departs").size(), UIUtils.mDatas.size());
		assertEquals(itemList("PartyType"), UIUtils.PartyTypeArray.toString());
		assertEquals(itemList("DataType"), UIUtils.DataTypeArray.toString());

		// hot items only, newest first, five at most, with their dates
		List<String> titles = titles(home.list);
		assertTrue(titles.size() <= 5 && titles.contains("党委召开二〇二六年度民主生活会"));
		assertFalse(titles.contains("党费收缴工作通报"));
		for (int i = 0; i < titles.size(); i++) {
			assertEquals(1, news(titles.get(i)).getInt("IsHot"));
			assertTrue(texts(home.list.getAdapter().getView(i, null, home.list)).contains(news(titles.get(i)).getString("AddDate")));
			// Dates are compared as strings, so the order check holds only for a fixed-width,
			// most-significant-first date format.
			assertTrue(i == 0 || news(titles.get(i - 1)).getString("AddDate").compareTo(news(titles.get(i)).getString("AddDate")) >= 0);
		}

		bannerImagesLoad(home.urls);
		// the banner shows the first item, and the next one 5 s later
		TextView caption = (TextView) home.findViewById(R.id.AD_Name);
		assertEquals(titles.get(0), caption.getText().toString());
		// idleFor moves the main looper's clock five seconds on and runs the banner's scheduled
		// turn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(titles.get(1), caption.getText().toString());

		home.list.performItemClick(null, 0, 0);
		WebViewActivity web = (WebViewActivity) follow(home);
		JSONObject first = news(titles.get(0));
		String url = web.getIntent().getStringExtra("RequestUrl");
		// The news page URL is BASE_URL plus the hot-news page path and the item's ID.
		assertEquals(UIUtils.BASE_URL + "Pages/HotSpot/HotNews/phoneinfo.html?id=" + first.getInt("ID"), url);
		String page = served(url);
		assertTrue(page.contains(first.getString("Title")) && page.contains(first.getString("Content")));
	}

	@Test
	public void departmentHomeLoadsItsOwnTreeAndABannerPageOpensItsNews() throws Exception {
		AppHomePageActivity home = (AppHomePageActivity) login("bumen", "Depart2024");
		// More than one row is needed, since a second banner page is tapped below.
		waitFor(() -> UIUtils.mDatas != null && UIUtils.PartyTypeArray != null && home.list.getAdapter().getCount() > 1);
		// the tree below the user's department only
		List<String> depts = new ArrayList<String>();
		for (int i = 0; i < UIUtils.OrgDeptArray.length(); i++) {
			depts.add(UIUtils.OrgDeptArray.getJSONObject(i).getString("Code"));
		}
		// Department codes nest by prefix; this user's department is 001001, so the tree holds it
		// but not its parent 001 or its sibling 001002.
		assertTrue(depts.contains("001001") && !depts.contains("001") && !depts.contains("001002"));
		assertEquals(depts.size(), UIUtils.mDatas.size());
		assertEquals(itemList("PartyType"), UIUtils.PartyTypeArray.toString());

		bannerImagesLoad(home.urls);
		String second = titles(home.list).get(1);
		// listView holds the banner's page views; index 1 is the second page, matching the second
		// news row.
		home.listView.get(1).performClick();
		WebViewActivity web = (WebViewActivity) follow(home);
		assertEquals("热点新闻", ((TextView) web.findViewById(R.id.ivTitleName)).getText().toString());
		assertEquals(UIUtils.BASE_URL + "Pages/HotSpot/HotNews/phoneinfo.html?id=" + news(second).getInt("ID"),
				web.getIntent().getStringExtra("RequestUrl"));
	}

	@Test
	public void bannerStopsTurningOnceAHomePageIsClosed() throws Exception {
		login("zhibu", "Party2024");
		// Both home screens are tried with one login; each gets its own controller.
		for (Class<? extends BaseActivity> page : Arrays.asList(AppHomePageActivity.class, AppHomePageCommonActivity.class)) {
			ActivityController<? extends BaseActivity> c = Robolectric.buildActivity(page).setup();
			TextView caption = (TextView) c.get().findViewById(R.id.AD_Name);
			waitFor(() -> caption.getText().length() > 0);
			// After destroy, five more seconds must leave the caption as it was, so the page has
			// to cancel its pending banner turn when it closes.
			c.pause().stop().destroy();
			String shown = caption.getText().toString();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			assertEquals(shown, caption.getText().toString());
		}
	}
}
