/*
 * Builds each remaining screen through Robolectric's full lifecycle and checks none of them
 * finishes at once. The system-manager screen is also recreated, and MainActivity is opened with a
 * page extra.
 */
package com.garlatro.ztdr.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.ViewGroup;

import com.garlatro.ztdr.platform.phone.SystemManagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The screens with no job of their own open without error. */
public class RemainingScreensTest extends AppTestBase {

	@Test
	public void openWithoutError() {
		assertFalse(Robolectric.buildActivity(LowMainActivity.class).setup().get().isFinishing());
		ActivityController<SystemManagerActivity> system = Robolectric.buildActivity(SystemManagerActivity.class).setup();
		assertFalse(system.get().isFinishing());
		// 重建（如旋转屏幕）后仍只有一个设置页
		system.recreate();
		// After recreate, the content frame must still hold exactly one child, so a second
		// settings view is not stacked on top of the first.
		assertEquals(1, ((ViewGroup) system.get().findViewById(android.R.id.content)).getChildCount());
		// MainActivity is opened with "pageBaseId" set to 1, so the path that reads the extra is
		// run rather than the default page.
		Intent page = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("pageBaseId", 1);
		assertFalse(Robolectric.buildActivity(MainActivity.class, page).setup().get().isFinishing());
	}
}
