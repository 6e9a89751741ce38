/*
 * Checks the community-service event list and its add and view screens, all reached through list.
 * list logs in, taps a home button and opens grid cell 3. One test checks what a department admin
 * sees and how dates narrow the list, using an extra event that is deleted in finally. The other
 * test adds an event with two photos as the branch admin, then checks the stored event and its
 * files. It also deletes a photo from the view screen.
 */
package com.garlatro.ztdr.platform.communityservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlatro.ztdr.platform.AppTestBase;
import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.util.BaseActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** J21 the community-service list, J22 adding an event with photos, viewing it and deleting a photo. */
public class CommunityServiceTest extends AppTestBase {

	/**
	 * Each call starts from a new login with the given account.
	 */
	static Activity list(String user, String pwd) throws Exception {
		return cell(tap(login(user, pwd), R.id.home_btn_hdgl), 3);
	}

	@Test
	public void datesAndDepartmentNarrowEventsARowOpensTheEvent() throws Exception {
		Activity a = list("bumen", "Depart2024");
		ListView list = (ListView) a.findViewById(R.id.ListView);
		// no + for a department admin; only the events of its department
		assertEquals(View.GONE, a.findViewById(R.id.ivTitleBtnRigh_Two).getVisibility());
		waitFor(() -> listRows(list).toString().contains("社区义务清扫"));
		assertTrue(!listRows(list).toString().contains("敬老院慰问"));
		// An extra event of the same department, dated after the first one, so the narrowed
		// searches below still have rows to show.
		JSONObject later = server.save("socialEvents", new JSONObject().put("Title", "楼道消防检查").put("DepartCode", "001001")
				.put("AddDate", "2026-11-25 09:00:00"));
		try {
			onSecondPage((BaseActivity) a); // pages of one: each search below starts again from the first page
			((EditText) a.findViewById(R.id.startdate)).setText("2026-11-21");
			a.findViewById(R.id.select).performClick();
			// A start date after the first event's date drops that event.
			waitFor(() -> !listRows(list).toString().contains("社区义务清扫"));

			((EditText) a.findViewById(R.id.startdate)).setText("2026-11-01");
			((EditText) a.findViewById(R.id.enddate)).setText("2026-11-30");
			a.findViewById(R.id.select).performClick();
			settled();
			waitFor(() -> listRows(list).toString().contains("社区义务清扫"));
		} finally {
			server.delete("socialEvents", later.getInt("ID"));
		}
		tapRow(list, "社区义务清扫");
		Activity event = follow(a);
		waitFor(() -> "社区义务清扫".equals(((TextView) event.findViewById(R.id.Title)).getText().toString()));
		assertEquals("组织党员清扫小区楼道和绿地。", ((TextView) event.findViewById(R.id.Content)).getText().toString());
		// Opened from the list, the event is shown read-only.
		assertTrue(!event.findViewById(R.id.Title).isEnabled());
	}

	@Test
	public void partyAdminAddsAnEventWithPhotosViewsItAndDeletesAPhoto() throws Exception {
		Activity a = list("zhibu", "Party2024");
		Activity add = tap(a, R.id.ivTitleBtnRigh_Two);
		((EditText) add.findViewById(R.id.Title)).setText("冬季送温暖活动");
		((EditText) add.findViewById(R.id.Content)).setText("为困难群众送去棉衣。");
		GridView photos = (GridView) add.findViewById(R.id.gridView);
		for (int i = 0; i < 2; i++) {
			// Tapping the last tile takes a photo. Two rounds leave two photos plus the add tile,
			// giving three.
			photos.performItemClick(null, photos.getCount() - 1, 0);
			shoot(add);
		}
		assertEquals(3, photos.getCount());
		add.findViewById(R.id.ivTitleBtnRigh_Two).performClick();
		waitFor(() -> add.isFinishing());

		List<JSONObject> saved = server.where("socialEvents", r -> r.optString("Title").equals("冬季送温暖活动"));
		assertEquals(1, saved.size());
		JSONObject e = saved.get(0);
		// DepartCode and branch name come from the logged-in account; neither was typed.
		assertEquals("001001", e.getString("DepartCode"));
		assertEquals("第一党支部", e.getString("PartyDepartName"));
		// Both photos are stored under the new event's ID.
		assertEquals(2, server.files("SocialEvent", e.getInt("ID")).size());

		// back on the list it is there; opened, it shows its two photos
		((CommunityServiceListActivity) a).onResume();
		ListView list = (ListView) a.findViewById(R.id.ListView);
		waitFor(() -> listRows(list).toString().contains("冬季送温暖活动"));
		tapRow(list, "冬季送温暖活动");
		Activity event = follow(a);
		TextView count = (TextView) event.findViewById(R.id.photo_count);
		waitFor(() -> "(2)".equals(count.getText().toString()));
		ListView annexes = (ListView) event.findViewById(R.id.AnnexViewList);
		// getView builds the first annex row to reach its delete button; confirming leaves one
		// file on the server.
		annexes.getAdapter().getView(0, null, annexes).findViewById(R.id.delete).performClick();
		clickDialog("确认");
		waitFor(() -> "(1)".equals(count.getText().toString()));
		assertEquals(1, server.files("SocialEvent", e.getInt("ID")).size());
	}
}
