package com.garlatro.ztdr.platform;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.garlatro.ztdr.platform.phone.SystemManagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The screens with no job of their own open without error. */
public class RemainingScreensTest extends AppTestBase {

	@Test
	public void openWithoutError() {
		assertFalse(Robolectric.buildActivity(LowMainActivity.class).setup().get().isFinishing());
		assertFalse(Robolectric.buildActivity(SystemManagerActivity.class).setup().get().isFinishing());
		Intent page = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("pageBaseId", 1);
		assertFalse(Robolectric.buildActivity(MainActivity.class, page).setup().get().isFinishing());
	}
}
