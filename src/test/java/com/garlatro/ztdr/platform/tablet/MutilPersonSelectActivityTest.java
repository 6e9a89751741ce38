/*
 * Opens the multi-person picker twice from the private mode of the notice sender, starting from
 * the home page's notice button. The first time it narrows the people by a department picked in
 * the popup tree and then by name. The second time it widens to the whole tree with a long press.
 * The picked names are appended, comma-joined, to the sender's field, and the ids come back joined
 * the same way. names keeps only JSONObject rows, so its indexes count data rows only. people
 * builds the expected list from the server's users by department code prefix.
 */
package com.garlatro.ztdr.platform.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.garlatro.ztdr.platform.AppTestBase;
import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J52: the department narrows the people; the picked ones come back comma-joined. */
public class MutilPersonSelectActivityTest extends AppTestBase {

	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Header items are not JSONObject and are skipped.
			if (list.getAdapter().getItem(i) instanceof JSONObject) {
				out.add(((JSONObject) list.getAdapter().getItem(i)).optString("Name"));
			}
		}
		return out;
	}

	/** The names of the stored users in the department and below it. */
	private static List<String> people(String code) throws Exception {
		List<String> out = new ArrayList<String>();
		for (JSONObject u : server.rows("users")) {
			// Matching by code prefix takes in the department and all below it; with code 001,
			// departments 001001 and 001002 both match. The order is that of the server's users
			// rows.
			if (server.find("departs", u.getInt("DepartID")).getString("Code").startsWith(code)) {
				out.add(u.getString("Name"));
			}
		}
		return out;
	}

	private static void check(ListView list, String name) {
		// If the name is missing, indexOf gives -1 and i becomes 0, the header row.
		int i = names(list).indexOf(name) + 1; // 列表头
		((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.selected)).performClick();
	}

	@Test
	public void departmentNarrowsThePeopleAndPickedOnesComeBackJoined() throws Exception {
		// The static selections are cleared so nothing picked earlier is carried into the picker.
		UIUtils.select_ids = "";
		UIUtils.select_names = "";
		UIUtils.bumenCodeid = "";
		Activity home = login("zhibu", "Party2024");
		// More than two departments must be loaded for the popup tree to have a row at index 2.
		waitFor(() -> UIUtils.mDatas != null && UIUtils.mDatas.size() > 2);
		home.findViewById(R.id.home_btn_tzgg).performClick();
		Activity sliding = follow(home);
		sliding.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
		Activity send = follow(sliding);
		send.findViewById(R.id.state_private).performClick();
		EditText people = (EditText) send.findViewById(R.id.sendPerson);
		touch(people);
		// Touching the field starts the picker for a result; this same intent is used below to
		// hand the result back.
		Intent i = shadowOf(send).getNextStartedActivityForResult().intent;
		MutilPersonSelectActivity p = Robolectric.buildActivity(MutilPersonSelectActivity.class, i).setup().get();
		// 先列本人部门（综合办公室）的人
		waitFor(() -> names(p.list).size() > 0);
		// The first list holds the people of the user's own department, 001001, and those below
		// it.
		assertEquals(people("001001"), names(p.list));

		touch(p.findViewById(R.id.DeptName));
		ListView tree = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.orgdept_listview);
		// Position 2 is the third row of the popup tree.
		tree.performItemClick(null, 2, 2); // 生产技术部
		p.findViewById(R.id.select).performClick();
		// The select button reloads the list for the department picked in the tree.
		waitFor(() -> names(p.list).equals(people("001002")));
		assertTrue(names(p.list).size() > 1);
		// 再按姓名查
		type(p, R.id.Name, "刘");
		p.findViewById(R.id.select).performClick();
		waitFor(() -> names(p.list).equals(Arrays.asList("刘强")));
		check(p.list, "刘强");
		p.findViewById(R.id.ivTitleBtnRigh).performClick();
		// No real activity stack runs, so the picker's result is delivered to the sender by hand.
		shadowOf(send).receiveResult(i, Activity.RESULT_OK, shadowOf(p).getResultIntent());
		assertEquals("刘强", people.getText().toString());

		// 再选一次：长按党委选全部，接在已选的后面
		touch(people);
		i = shadowOf(send).getNextStartedActivityForResult().intent;
		MutilPersonSelectActivity q = Robolectric.buildActivity(MutilPersonSelectActivity.class, i).setup().get();
		// The second picker opens on the department picked last time, 001002.
		waitFor(() -> names(q.list).equals(people("001002")));
		touch(q.findViewById(R.id.DeptName));
		tree = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.orgdept_listview);
		// The long-press listener is called directly on position 0, the tree's top row, so no real
		// row view is needed.
		tree.getOnItemLongClickListener().onItemLongClick(tree, null, 0, 0);
		q.findViewById(R.id.select).performClick();
		waitFor(() -> names(q.list).equals(people("001")));
		check(q.list, "李明");
		q.findViewById(R.id.ivTitleBtnRigh).performClick();
		// The ID extra holds the earlier pick's id followed by the new one's; 4 then 2 gives
		// "4,2".
		assertEquals("4,2", shadowOf(q).getResultIntent().getStringExtra("ID"));
		shadowOf(send).receiveResult(i, Activity.RESULT_OK, shadowOf(q).getResultIntent());
		// The new name is appended after the one already in the field, joined by a comma.
		assertEquals("刘强,李明", people.getText().toString());
	}
}
