/*
 * Runs the personal-centre screen under Robolectric against the test server's data. It checks
 * three things: the update check in both its outcomes, that logging out clears the stored user,
 * and that only the back key leaves the screen. Each case builds a fresh activity with setup() and
 * drives it through its views or key events.
 */
package com.garlatro.ztdr.platform.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.garlatro.ztdr.platform.AppTestBase;
import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.util.UIUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PersonCenterActivityTest extends AppTestBase {

	@Test
	public void updateCheckOffersTheNewerVersionOrSaysItIsTheNewest() throws Exception {
		// The served version becomes 2.0, and its description is the text the update dialog must
		// show. The second half of the test shows that 1.0 counts as not newer.
		server.data.getJSONObject("version").put("Version", "2.0").put("VersionDesc", "修复若干问题");
		// The finally block puts 1.0 back even when the wait fails. server is reached statically,
		// so the later half of this test, and other tests using server.data, see the usual version
		// again.
		try {
			PersonCenterActivity a = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
			a.findViewById(R.id.person_center_detection_update).performClick();
			// The dialog is looked for with waitFor rather than asserted at once after the click.
			waitFor(() -> dialogShows("修复若干问题"));
		} finally {
			server.data.getJSONObject("version").put("Version", "1.0");
		}
		// the same version: it says so
		PersonCenterActivity a = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
		a.findViewById(R.id.person_center_detection_update).performClick();
		// With the version back at 1.0, no dialog is expected, only the "already newest" toast.
		waitFor(() -> "已是最新版本，不需要更新！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void logoutClearsTheUserAndOpensLogIn() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("global_variable", Context.MODE_PRIVATE);
		// These are the same preference file and keys the app stores its login under. The asserts
		// below check that logout blanks PassWord and zeroes UserId. UserName is not asserted.
		prefs.edit().putString("UserName", "zhibu").putString("PassWord", "Party2024").putInt("UserId", 3).commit();
		// UIUtils keeps its own copy of the user id apart from the preferences, so the test sets
		// both and checks both after logout.
		UIUtils.setId(3);
		PersonCenterActivity a = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
		a.findViewById(R.id.person_center_exit).performClick();
		// Logout must both start LoginActivity and finish this screen, so back cannot return to
		// the person centre.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals(0, UIUtils.getId());
		assertEquals("", prefs.getString("PassWord", null));
		assertEquals(0, prefs.getInt("UserId", -1));
	}

	@Test
	public void onlyBackReturnsToTheHomePage() {
		// The screen is opened with the extra "flag" set to 1, and back is expected to lead to
		// AppHomePageActivity.
		PersonCenterActivity a = Robolectric.buildActivity(PersonCenterActivity.class, new Intent().putExtra("flag", 1)).setup().get();
		// A key other than back, here volume up, must neither finish the screen nor start another
		// one.
		a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(AppHomePageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
