/*
 * Drives the older log-in screen under Robolectric against the test server's seeded accounts. A
 * correct log-in must reach the home page for that account, leave its role, user name and branch
 * where later screens read them, and let the branch screen open that account's own branch. A wrong
 * password must leave the screen in place with an error toast.
 */
package com.garlatro.ztdr.platform.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.GridView;

import com.garlatro.ztdr.platform.AppTestBase;
import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.branchmanagement.BranchManagementFormActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J58: the old log-in screen, through code 023. */
public class UserLoginActivityTest extends AppTestBase {

	/**
	 * UIUtils is reached statically, so an id or branch left by an earlier test would carry over.
	 * Zeroing both here makes each test start logged out.
	 */
	@Before
	public void loggedOut() {
		UIUtils.setId(0);
		UIUtils.setUserPartyDeptID(0);
	}

	/**
	 * Fills both fields on a freshly built screen and presses log-in, then returns at once without
	 * waiting. Callers either follow the next activity or wait for a toast.
	 */
	private static UserLoginActivity typeAndLogin(String user, String pwd) {
		UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.login_edit_account)).setText(user);
		((EditText) a.findViewById(R.id.login_edit_pwd)).setText(pwd);
		a.findViewById(R.id.login_btn_login).performClick();
		return a;
	}

	@Test
	public void seededAccountLandsOnItsHomePage() throws Exception {
		// xtgly ends on AppHomePageActivity, while zhibu below ends on AppHomePageCommonActivity.
		// So the home page depends on the account.
		assertEquals(AppHomePageActivity.class, follow(typeAndLogin("xtgly", "Admin2024")).getClass());
		assertEquals("xtgly", UIUtils.getRoleCode());
		assertEquals("xtgly", RuntimeEnvironment.getApplication().getSharedPreferences("global_variable", Context.MODE_PRIVATE)
				.getString("UserName", null));

		// zhibu next: its role and branch are kept as the new log-in keeps them, so 支部管理 opens its own branch
		Activity home = follow(typeAndLogin("zhibu", "Party2024"));
		assertEquals(AppHomePageCommonActivity.class, home.getClass());
		// The route is branch button, then a grid, then its first item (position 0), then the
		// branch form. The form must name zhibu's branch, which shows the branch from this log-in
		// was kept.
		home.findViewById(R.id.home_btn_zbxx).performClick();
		Activity grid = follow(home);
		((GridView) grid.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		Activity form = follow(grid);
		assertEquals(BranchManagementFormActivity.class, form.getClass());
		assertTrue(texts(form).contains("第一党支部"));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		UserLoginActivity a = typeAndLogin("zhibu", "Wrong2024");
		// A refused log-in shows only the 请求出错！ toast, and the next line checks that no activity
		// was started.
		waitFor(() -> "请求出错！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
