/*
 * Logs in and waits for the department data and branch types the home page loads into UIUtils. It
 * then opens the branch-management grid and edits the user's own branch: type, contact fields,
 * description and a head image uploaded from a temp PNG. It checks the saved record in the server
 * and reopens the form to see the changes. The static helpers for drop-downs, the tree and list
 * rows are package-visible so other tests can use them. The seeded record is put back in a finally
 * block.
 */
package com.garlatro.ztdr.platform.branchmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garlatro.ztdr.platform.AppTestBase;
import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.partymanage.PartyManagementListActivity;
import com.garlatro.ztdr.platform.util.UIUtils;
import com.zhy.imageloader.MainPictureSelectActivity;
import com.zhy.tree.bean.Node;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

/** J9 the branch-management menu, J10 the PartyAdmin's own branch: view, edit, new head image. */
public class BranchManagementGridViewActivityTest extends AppTestBase {

	/** Logs in, and waits for the department tree and the branch types the home page loads. */
	static Activity home(String user, String password) throws Exception {
		// The screens used later read UIUtils.mDatas and PartyTypeArray. So this waits until both
		// are non-null and non-empty.
		Activity home = login(user, password);
		waitFor(() -> UIUtils.mDatas != null && UIUtils.mDatas.size() > 0 && UIUtils.PartyTypeArray != null && UIUtils.PartyTypeArray.length() > 0);
		return home;
	}

	static void clickCell(Activity a, int position) {
		GridView g = (GridView) a.findViewById(R.id.gridview);
		// Uses the cell's child view at that position, so the cell must already be laid out.
		g.performItemClick(g.getChildAt(position), position, position);
	}

	/** Picks an item of a drop-down edit by its text. */
	static void drop(Activity a, int id, String item) {
		a.findViewById(id).performClick();
		ListPopupWindow drop = ShadowListPopupWindow.getLatestListPopupWindow();
		for (int i = 0; i < drop.getListView().getAdapter().getCount(); i++) {
			// Builds each item's view and matches when any of its texts equals the given item. The
			// first match wins.
			if (texts(drop.getListView().getAdapter().getView(i, null, drop.getListView())).contains(item)) {
				drop.performItemClick(i);
				return;
			}
		}
		throw new AssertionError(item);
	}

	/** Opens the department tree from the view (touch or click) and picks the department by name. */
	static void dept(View v, String name) {
		if (v instanceof EditText) {
			touch(v);
		} else {
			v.performClick();
		}
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView tree = (ListView) popup.getContentView().findViewById(R.id.orgdept_listview);
		for (int i = 0; i < tree.getAdapter().getCount(); i++) {
			if (((Node) tree.getAdapter().getItem(i)).getName().equals(name)) {
				tree.getOnItemLongClickListener().onItemLongClick(tree, null, i, i);
				return;
			}
		}
		throw new AssertionError(name);
	}

	/** The rows a list screen shows. */
	static List<JSONObject> rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.ListView);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof JSONObject) {
				out.add((JSONObject) list.getAdapter().getItem(i));
			}
		}
		return out;
	}

	static List<String> names(Activity a) {
		List<String> out = new ArrayList<String>();
		for (JSONObject row : rows(a)) {
			out.add(row.optString("Name"));
		}
		return out;
	}

	/** Taps the list row of the branch with this name. */
	static void tapBranch(Activity a, String name) {
		ListView list = (ListView) a.findViewById(R.id.ListView);
		// Adds 1 to the index among JSON rows. This assumes exactly one adapter item comes before
		// the first row. A name that is not found gives index 0.
		int i = names(a).indexOf(name) + 1;
		list.performItemClick(null, i, i);
	}

	/**
	 * Puts each seeded key back into the record that find returns. No save call follows, and keys
	 * added after seeding are left in place.
	 */
	static void restore(int id, JSONObject seeded) throws Exception {
		JSONObject row = server.find("partyDeparts", id);
		for (Iterator<String> k = seeded.keys(); k.hasNext();) {
			String key = k.next();
			row.put(key, seeded.get(key));
		}
	}

	@Test
	public void partyAdminEditsOwnBranchWithNewHeadImage() throws Exception {
		// Round-trips the record through a string so the snapshot is a separate object that later
		// edits cannot change.
		JSONObject seeded = new JSONObject(server.find("partyDeparts", 1).toString());
		try {
			Activity home = home("zhibu", "Party2024");
			home.findViewById(R.id.home_btn_zbxx).performClick();
			Activity grid = follow(home);
			clickCell(grid, 1);
			// Cell 1 is checked only by the class it starts, without being followed.
			assertEquals(PartyManagementListActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
			clickCell(grid, 0);
			Activity form = follow(grid);
			assertTrue(texts(form).contains("第一党支部"));
			assertTrue(texts(form).contains("综合办公室"));
			// The branch name field is disabled, and the saved Name is checked below to be
			// unchanged.
			assertFalse(form.findViewById(R.id.Name).isEnabled());

			drop(form, R.id.Type, "生产党支部");
			type(form, R.id.zbxxy, "赵信息");
			type(form, R.id.lxfs, "13900001111");
			type(form, R.id.Content, "支部简介已更新");
			form.findViewById(R.id.task_photo1).performClick();
			bottomMenu().findViewById(R.id.local_pic_btn).performClick();
			Intent pick = shadowOf(form).getNextStartedActivity();
			assertEquals(MainPictureSelectActivity.class.getName(), pick.getComponent().getClassName());
			File img = File.createTempFile("head", ".png");
			// Writes a real 40×30 RGB PNG to the temp file, so the upload has bytes whose length
			// can be compared after upload.
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", img);
			// Returns the picked file's path in the "file_chooser_url" extra, as the picture
			// selector's result.
			shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("file_chooser_url", img.getPath()));
			// Waits until the upload sets PhontoUrl to a server path, then keeps that path to
			// compare with HeadImg.
			waitFor(() -> UIUtils.PhontoUrl.startsWith("/files/up/"));
			String url = UIUtils.PhontoUrl;
			form.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
			waitFor(form::isFinishing);
			assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

			JSONObject row = server.find("partyDeparts", 1);
			// Choosing 生产党支部 stores PartyType 2 along with the matching TypeName.
			assertEquals(2, row.getInt("PartyType"));
			assertEquals("生产党支部", row.getString("TypeName"));
			assertEquals("赵信息", row.getString("PartyInfomationer"));
			assertEquals("13900001111", row.getString("Contact"));
			assertEquals("支部简介已更新", row.getString("Description"));
			assertEquals("第一党支部", row.getString("Name"));
			assertEquals("综合办公室", row.getString("DepartName"));
			assertEquals(url, row.getString("HeadImg"));
			// The stored upload must have the same byte length as the temp file.
			assertEquals(img.length(), server.stored(url).length);

			// opened again: the changes and the new image
			clickCell(grid, 0);
			Activity again = follow(grid);
			assertTrue(texts(again).containsAll(List.of("生产党支部", "赵信息", "13900001111", "支部简介已更新")));
			waitFor(() -> ((ImageView) again.findViewById(R.id.ImageView1)).getDrawable() != null);
		} finally {
			restore(1, seeded);
		}
	}
}
