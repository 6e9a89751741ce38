/*
 * Checks the department tree used for picking and the one used for browsing, and the substitute
 * picker. tap waits for the tree to fill, finds the first node with the given name and clicks it.
 * If no node has that name, the search runs past the adapter's end and throws. Each tree screen is
 * opened after UIUtils.deptJsonArray is set to a new empty array. The substitute picker is checked
 * by its paging, its name search and the result it returns.
 */
package com.garlatro.ztdr.platform.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.garlatro.ztdr.platform.AppTestBase;
import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.sortlistview.ActivityAddFriends;
import com.garlatro.ztdr.platform.util.UIUtils;
import com.zhy.tree.bean.Node;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

/** J59 the department tree to pick from and to browse, J60 the substitute picker. */
public class OrgPickersTest extends AppTestBase {

	private static void tap(ListView tree, String name) throws Exception {
		waitFor(() -> tree.getAdapter().getCount() > 0);
		int i = 0;
		// Items are tree Nodes, matched by their exact name.
		while (!((Node) tree.getAdapter().getItem(i)).getName().equals(name)) {
			i++;
		}
		tree.performItemClick(null, i, i);
	}

	@Test
	public void departmentTreePicksALeafAndBrowsesItsContacts() throws Exception {
		login("xtgly", "Admin2024");
		UIUtils.deptJsonArray = new JSONArray();
		OrgDeptActivity pick = Robolectric.buildActivity(OrgDeptActivity.class).setup().get();
		ListView tree = (ListView) pick.findViewById(R.id.orgdept_listview);
		// 非叶子节点只展开收起
		tap(tree, "党委");
		assertFalse(pick.isFinishing());
		// A second tap on the same node toggles it back.
		tap(tree, "党委");
		tap(tree, "综合办公室");
		assertTrue(pick.isFinishing());
		// Picking a leaf finishes the screen and leaves the department's id and name in static
		// UIUtils fields for the caller.
		assertEquals(2, UIUtils.bumenid);
		assertEquals("综合办公室", UIUtils.bumenName);

		UIUtils.deptJsonArray = new JSONArray();
		OrgDepartManageActivity browse = Robolectric.buildActivity(OrgDepartManageActivity.class).setup().get();
		tap((ListView) browse.findViewById(R.id.orgdept_listview), "生产技术部");
		Activity contacts = follow(browse);
		assertEquals(ActivityAddFriends.class, contacts.getClass());
		ListView list = (ListView) contacts.findViewById(R.id.country_lvcountry);
		waitFor(() -> list.getAdapter().getCount() > 0);
		// The department holds exactly two contacts, and both are listed under its name.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(texts(contacts).contains("生产技术部"));
		assertTrue(texts(contacts).contains("刘强"));
		assertTrue(texts(contacts).contains("孙伟"));
	}

	@Test
	public void substitutePickerListsPeopleAndReturnsThePicked() throws Exception {
		login("zhibu", "Party2024");
		DytyPersonSelectActivity a = Robolectric.buildActivity(DytyPersonSelectActivity.class,
				new Intent().putExtra("Flag", -1)).setup().get();
		// More than three rows must be loaded before paging is tried.
		waitFor(() -> a.list.getAdapter().getCount() > 3);
		// 一页一人：下一页只有一人
		onSecondPage(a);
		assertEquals(1, listRows(a.list).size());
		// 按姓名查
		type(a, R.id.Name, "陈立");
		a.findViewById(R.id.select).performClick();
		settled();
		waitFor(() -> listRows(a.list).size() == 1);
		// Position 1 holds the single data row, since listRows counts one row while position 0 is
		// not it.
		int row = 1;
		assertEquals("[陈立, 所属部门：综合办公室, 政治面貌：中共党员, 手机：13800000005]",
				texts(a.list.getAdapter().getView(row, null, a.list)).toString());
		a.list.performItemClick(null, row, row);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The result carries the picked person's id and name; 0 is only the default when the ID
		// extra is missing.
		assertEquals(5, shadowOf(a).getResultIntent().getIntExtra("ID", 0));
		assertEquals("陈立", shadowOf(a).getResultIntent().getStringExtra("Name"));
	}
}
