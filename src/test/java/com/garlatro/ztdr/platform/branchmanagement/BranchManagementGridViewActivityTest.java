package com.garlatro.ztdr.platform.branchmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.garlatro.ztdr.platform.AppTestBase;
import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.partymanage.PartyManagementListActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J9: the branch-management menu; the role is read from the stored log-in, not the session. */
public class BranchManagementGridViewActivityTest extends AppTestBase {

	private static BranchManagementGridViewActivity open(String storedRole) {
		RuntimeEnvironment.getApplication().getSharedPreferences("global_variable", Context.MODE_PRIVATE).edit()
				.putString("RoleCode", storedRole).commit();
		UIUtils.setRoleCode("xtgly");
		UIUtils.setUserPartyDeptID(1);
		return Robolectric.buildActivity(BranchManagementGridViewActivity.class).setup().get();
	}

	static Intent click(Activity a, int position) {
		GridView g = (GridView) a.findViewById(R.id.gridview);
		g.performItemClick(g.getChildAt(position), position, position);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void branchCellOpensListOrOwnRecordByStoredRole() throws Exception {
		BranchManagementGridViewActivity a = open("DepartAdmin");
		Intent list = click(a, 0);
		assertEquals(BranchManagementListActivity1.class.getName(), list.getComponent().getClassName());
		assertEquals(0, list.getIntExtra("isFlag", -1));
		assertEquals(PartyManagementListActivity.class.getName(), click(a, 1).getComponent().getClassName());

		a = open("PartyAdmin");
		// the own branch record is requested first (the stand-in answers 404)
		assertNull(click(a, 0));
		waitFor(() -> "服务器找不到给定的资源！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(a).getNextStartedActivity());
		// its answer opens the form
		a.toBranchManagementForm(new JSONObject().put("ID", 1).put("Name", "第一党支部"));
		Intent form = shadowOf(a).getNextStartedActivity();
		assertEquals(BranchManagementFormActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(1, new JSONObject(form.getStringExtra("InfoJson")).getInt("ID"));
		assertEquals(0, form.getIntExtra("flag", -1));
	}
}
