/*
 * Opens the contact list of one department, passed in as the DeptId and DeptName extras. It checks
 * the pinyin order, the letter side bar, the filter box, a person's card and the dial intent.
 * names reads the adapter's items as GroupMemberBean in adapter order. Its result therefore always
 * matches the current filter. The card is reached by following the activity started from the list.
 */
package com.garlatro.ztdr.platform.sortlistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garlatro.ztdr.platform.AppTestBase;
import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.contacts.ContactsOperateActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J56: a department's contacts A–Z, the side bar, the search box, a person's card and the call. */
public class ActivityAddFriendsTest extends AppTestBase {

	static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every adapter item must be a GroupMemberBean; any other type throws
			// ClassCastException.
			out.add(((GroupMemberBean) list.getAdapter().getItem(i)).getName());
		}
		return out;
	}

	@Test
	public void contactsSortedByPinyinSearchedAndCalled() throws Exception {
		login("bumen", "Depart2024");
		Intent start = new Intent().putExtra("DeptId", 2).putExtra("DeptName", "综合办公室");
		ActivityAddFriends a = Robolectric.buildActivity(ActivityAddFriends.class, start).setup().get();
		ListView list = (ListView) a.findViewById(R.id.country_lvcountry);
		waitFor(() -> list.getAdapter().getCount() > 0);
		// The expected order follows the pinyin spelling of the names, not their character codes.
		assertEquals("[安静, 陈立, 李明, 张红, 赵敏]", names(list).toString());

		// 侧边字母条：按到 L 时提示 L，列表跳到李明
		SideBar bar = (SideBar) a.findViewById(R.id.sidrbar);
		// The bar has no real layout in the test, so it is given 30 by 270 pixels by hand; a touch
		// at y = 115 then lands on the band the bar maps to L.
		bar.layout(0, 0, 30, 270);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 115, 0));
		assertEquals("L", ((TextView) a.findViewById(R.id.dialog)).getText().toString());
		// The L contact is third in the full list, so the list jumps to position 2.
		assertEquals(2, list.getSelectedItemPosition());

		// 没有匹配时提示，之后找到人时提示收起
		((EditText) a.findViewById(R.id.filter_edit)).setText("xyz");
		assertTrue(texts(a).contains("没有匹配的联系人"));
		((EditText) a.findViewById(R.id.filter_edit)).setText("zh");
		assertEquals("[张红, 赵敏]", names(list).toString());
		assertFalse(texts(a).contains("没有匹配的联系人"));
		// After the filter leaves two rows, position 1 is the second of them; the clicked view may
		// be null.
		list.performItemClick(null, 1, 1);
		Activity card = follow(a);
		assertEquals(ContactsOperateActivity.class, card.getClass());
		waitFor(() -> texts(card).contains("赵敏"));
		for (String t : new String[] {"女", "13800000006", "普通用户", "综合办公室"}) {
			assertTrue(t, texts(card).contains(t));
		}
		card.findViewById(R.id.call_phone).performClick();
		Intent dial = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// ACTION_DIAL with a tel: URI opens the dialer with the number filled in instead of
		// placing the call.
		assertEquals("tel:13800000006", dial.getDataString());
	}
}
