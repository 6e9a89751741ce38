/*
 * Covers login outcomes: which home page each role lands on, refusal of a wrong password and of an
 * empty user name, and the forced change of a weak password. It also covers filling in the
 * password only while "remember" is checked, and the update offer when the server reports a newer
 * version. typeAndLogin builds a fresh login screen, types the credentials and taps the button.
 * next waits until a screen has started another activity, consumes that intent and returns its
 * class name.
 */
package com.garlatro.ztdr.platform.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garlatro.ztdr.platform.AppTestBase;
import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.util.UIUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

	@Before
	public void loggedOut() {
		// 0 is the id of no logged-in user; resetting it keeps one test's login from carrying into
		// the next.
		UIUtils.setId(0);
	}

	private static LoginActivity typeAndLogin(String user, String pwd) {
		// setup takes the screen through create, start and resume before anything is typed.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.login_edit_account)).setText(user);
		((EditText) a.findViewById(R.id.login_edit_pwd)).setText(pwd);
		a.findViewById(R.id.login_btn_login).performClick();
		return a;
	}

	private static String next(final Activity a) throws Exception {
		// The login answer arrives asynchronously, so this polls with peek, which leaves the
		// intent in place for the get below.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void partyAdminLandsOnCommonHome() throws Exception {
		// login from the test base returns the home activity reached, so its class shows which
		// home the role gets.
		assertEquals(AppHomePageCommonActivity.class, login("zhibu", "Party2024").getClass());
		assertEquals("PartyAdmin", UIUtils.getRoleCode());
		assertEquals("第一党支部", UIUtils.getUserPartyDeptName());
	}

	@Test
	public void otherRoleLandsOnHome() throws Exception {
		assertEquals(AppHomePageActivity.class, login("bumen", "Depart2024").getClass());
		assertEquals("DepartAdmin", UIUtils.getRoleCode());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		LoginActivity a = typeAndLogin("bumen", "Wrong2024");
		waitFor(() -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login starts no activity and leaves the login screen open.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}

	@Test
	public void emptyUserNameShowsNotice() {
		LoginActivity a = typeAndLogin("", "Party2024");
		// An empty user name is caught before any server call, so the toast is there without
		// waiting.
		assertEquals(a.getString(R.string.null_username), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weakPasswordMustBeChangedAndTheNewOneWorks() throws Exception {
		// The server password is set to a weak value, so login leads to the password-change screen
		// instead of a home page.
		server.user("zhibu2").put("Password", "12#456");
		LoginActivity a = typeAndLogin("zhibu2", "12#456");
		assertEquals(UpdatePasswordActivity.class.getName(), next(a));
		// Only the started activity's class is checked, so the update screen is built on its own.
		UpdatePasswordActivity u = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
		((EditText) u.findViewById(R.id.Old_Password)).setText("12#456");
		((EditText) u.findViewById(R.id.New_Password)).setText("Strong2024");
		((EditText) u.findViewById(R.id.Confirm_Password)).setText("Strong2024");
		u.findViewById(R.id.Update).performClick();
		waitFor(u::isFinishing);
		assertEquals("Strong2024", server.user("zhibu2").getString("Password"));
		// 没有勾选记住密码：新密码不存
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("global_variable", Context.MODE_PRIVATE).getString("PassWord", ""));
		// A login with the new password reaches the PartyAdmin home, which shows the change
		// reached the server.
		assertEquals(AppHomePageCommonActivity.class.getName(), next(typeAndLogin("zhibu2", "Strong2024")));
	}

	@Test
	public void passwordIsFilledInOnlyWhileRemembered() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((CheckBox) a.findViewById(R.id.login_cb_savepwd)).setChecked(true);
		((EditText) a.findViewById(R.id.login_edit_account)).setText("zhibu");
		((EditText) a.findViewById(R.id.login_edit_pwd)).setText("Party2024");
		a.findViewById(R.id.login_btn_login).performClick();
		next(a);
		LoginActivity b = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The fresh screen fills in the password saved by the checked login above.
		assertEquals("Party2024", ((EditText) b.findViewById(R.id.login_edit_pwd)).getText().toString());
		// 取消记住密码后登录失败，再打开登录页：不再填入
		UIUtils.setId(0);
		((CheckBox) b.findViewById(R.id.login_cb_savepwd)).setChecked(false);
		((EditText) b.findViewById(R.id.login_edit_pwd)).setText("Wrong2024");
		b.findViewById(R.id.login_btn_login).performClick();
		waitFor(() -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		LoginActivity c = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// After a login with the box unchecked, a new screen shows an empty password field.
		assertEquals("", ((EditText) c.findViewById(R.id.login_edit_pwd)).getText().toString());
	}

	@Test
	public void newerServerVersionOffersUpdate() throws Exception {
		// The reported version is raised and set back in finally, so later tests get no update
		// dialog even if this one fails.
		server.data.getJSONObject("version").put("Version", "2.0");
		try {
			Robolectric.buildActivity(LoginActivity.class).setup();
			waitFor(() -> dialogShows("版本更新"));
		} finally {
			server.data.getJSONObject("version").put("Version", "1.0");
		}
	}
}
