/*
 * Robolectric tests of the party-theme list and add screens that check what reaches the test
 * server and the HTML page it serves for a theme. MONTH is the current month as yyyy-MM, fixed
 * when the class loads, and pickMonth expects the picker's default to equal it. themes waits for
 * the party types the home page loads before opening the list, because the type pickers offer
 * those types. Themes saved by the tests stay on the server.
 */
package com.garlatro.ztdr.platform.partytheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garlatro.ztdr.platform.AppTestBase;
import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.tablet.WebViewActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

/** J32 list party themes, J33 publish a theme with images (DepartAdmin, xtgly: home_btn_ztzd). */
public class PartyThemeTest extends AppTestBase {
	private static final String MONTH = new SimpleDateFormat("yyyy-MM").format(new Date());

	/** Picks this month in the month picker the field opens. */
	private static void pickMonth(View field) {
		touch(field);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MONTH, ((EditText) field).getText().toString());
	}

	/** Logs in and opens the theme list from the home page. */
	private static Activity themes(String user, String pwd) throws Exception {
		Activity home = login(user, pwd);
		// the types the home page loads from api/DicSelect/GetAllDic
		waitFor(() -> UIUtils.PartyTypeArray != null && UIUtils.PartyTypeArray.length() > 0);
		home.findViewById(R.id.home_btn_ztzd).performClick();
		return follow(home);
	}

	/**
	 * The type field opens a list popup, and the item is chosen by position: position 0 is stored
	 * as TypeID 1.
	 */
	private static void pickType(View field, int position) {
		field.performClick();
		ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(position);
	}

	private static String get(String url) throws Exception {
		// The whole response body is read and decoded as UTF-8.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void publishAThemeWithAPhotoAndItsPageShowsIt() throws Exception {
		Activity list = themes("bumen", "Depart2024");
		list.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
		PartyThemeAddActivity add = (PartyThemeAddActivity) follow(list);
		((EditText) add.findViewById(R.id.Title)).setText("主题J33学习党章");
		pickMonth(add.findViewById(R.id.ThemeDate));
		pickType(add.findViewById(R.id.ThemeType), 0);
		((EditText) add.findViewById(R.id.Content)).setText("逐章学习党章，撰写心得。");
		add.findViewById(R.id.take_pic_btn_layout).performClick();
		bottomMenu().findViewById(R.id.take_pic_btn).performClick();
		byte[] photo = shoot(add);
		// A long press on the first attachment asks to delete it. 取消 keeps it, so exactly one file
		// is expected below.
		longPressAsksToDelete((ListView) add.findViewById(R.id.AnnexList), 0);
		clickDialog("取消");
		add.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
		// Saving is asynchronous, so the test polls until the theme row exists.
		waitFor(() -> !server.where("themes", t -> t.optString("Title").equals("主题J33学习党章")).isEmpty());
		JSONObject t = server.where("themes", r -> r.optString("Title").equals("主题J33学习党章")).get(0);
		assertEquals(MONTH, t.getString("ThemeDate"));
		assertEquals(1, t.getInt("TypeID"));
		// DepartCode 001001 and AddDeptName 综合办公室 are not entered on the form.
		assertEquals("001001", t.getString("DepartCode"));
		assertEquals("综合办公室", t.getString("AddDeptName"));
		waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		List<JSONObject> files = server.files("theme", t.getInt("ID"));
		assertEquals(1, files.size());
		assertTrue(java.util.Arrays.equals(photo, server.stored(files.get(0).getString("Url"))));
		// The server's port comes from the ztdr.port system property, 8686 by default.
		String page = get("http://127.0.0.1:" + Integer.getInteger("ztdr.port", 8686) + "/Pages/Theme/ThemeSetting/phoneinfo.html?id=" + t.getInt("ID"));
		assertTrue(page.contains("主题J33学习党章") && page.contains(files.get(0).getString("Url")));
	}

	@Test
	public void anEmptyTitleShowsTheNotice() throws Exception {
		PartyThemeAddActivity add = org.robolectric.Robolectric.buildActivity(PartyThemeAddActivity.class).setup().get();
		((EditText) add.findViewById(R.id.Content)).setText("内容");
		add.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void monthTypeAndDepartmentNarrowTheListAndARowOpensItsPage() throws Exception {
		// The two seeded themes share month and department and differ only in type (2 and 1), so
		// the type filter alone separates them.
		server.save("themes", new JSONObject().put("Title", "主题J32生产安全").put("ThemeDate", MONTH).put("TypeID", 2)
				.put("TypeName", "生产党支部").put("Content", "安全生产大家谈。").put("AddDate", MONTH + "-02")
				.put("AddDeptName", "生产技术部").put("DepartCode", "001002"));
		server.save("themes", new JSONObject().put("Title", "主题J32机关作风").put("ThemeDate", MONTH).put("TypeID", 1)
				.put("TypeName", "机关党支部").put("Content", "转变作风。").put("AddDate", MONTH + "-02")
				.put("AddDeptName", "生产技术部").put("DepartCode", "001002"));
		PartyThemeManagementListActivity list = (PartyThemeManagementListActivity) themes("xtgly", "Admin2024");
		// More than two items means at least one theme besides the list's header and footer.
		waitFor(() -> list.list.getAdapter().getCount() > 2);
		onSecondPage(list); // the search below, made from the second page, starts again from the first
		list.findViewById(R.id.ivTitleBtnRigh).performClick();
		pickMonth(list.findViewById(R.id.Name));
		pickType(list.findViewById(R.id.ThemeType), 1);
		touch(list.findViewById(R.id.DeptName));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(R.id.orgdept_listview)).performItemClick(null, 2, 2);
		list.findViewById(R.id.select).performClick();
		settled();

		// the list's header and footer rows, and the one theme of this month, type 2 and department 001002
		waitFor(() -> list.list.getAdapter().getCount() == 3 && texts(list).contains("主题J32生产安全"));
		assertTrue(!texts(list).contains("主题J32机关作风"));
		// Position 1 is the first theme after the header.
		list.list.performItemClick(null, 1, 1);
		android.content.Intent i = shadowOf(list).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		String url = i.getStringExtra("RequestUrl");
		assertTrue(url.endsWith("Pages/Theme/ThemeSetting/phoneinfo.html?id=" + server.where("themes",
				t -> t.optString("Title").equals("主题J32生产安全")).get(0).getInt("ID")));
		assertTrue(get(url).contains("安全生产大家谈。"));
	}
}
