/*
 * Uploads a new head image for the department-admin user from the old personal centre, then checks
 * the password-change and logout buttons. The picker's result is fed straight into
 * TakeUserActivity.onActivityResult with a temp file path. A confirm dialog then starts the
 * upload. The first attempt runs while the upload endpoint answers with an error, so the second
 * attempt shows that confirming again uploads anew.
 */
package com.garlatro.ztdr.platform.tablet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garlatro.ztdr.platform.AppTestBase;
import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.util.UIUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J57: the old personal centre and its head-image change. */
public class FragmentPersonalCenterActivityTest extends AppTestBase {

	@Test
	public void newHeadImageIsStoredAndShown() throws Exception {
		login("bumen", "Depart2024");
		FragmentPersonalCenterActivity p = Robolectric.buildActivity(FragmentPersonalCenterActivity.class).setup().get();
		assertTrue(texts(p).contains("李明"));
		p.findViewById(R.id.change_user_head).performClick();
		TakeUserActivity t = (TakeUserActivity) follow(p);
		// Just the JPEG start and end markers around three filler bytes; the server keeps the
		// bytes as sent, so they can be compared exactly below.
		byte[] jpeg = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};
		File pic = File.createTempFile("head", ".jpg");
		Files.write(pic.toPath(), jpeg);
		// 服务器一时出错：上传失败，再确认一次即重新上传
		whileRefused("custom/User/HeadImg", "服务器忙", () -> {
			t.onActivityResult(TakeUserActivity.FILE_CHOOSER_REQUEST_PIC_CODE, Activity.RESULT_OK,
					new Intent().putExtra(TakeUserActivity.EXTRA_FILE_IMG_CHOOSER, pic.getPath()));
			clickDialog("确认");
			// After the failure the screen stays open and only a toast asks for the upload to be
			// repeated.
			waitFor(() -> "上传错误,请您重新上传".equals(ShadowToast.getTextOfLatestToast()));
			return null;
		});
		t.onActivityResult(TakeUserActivity.FILE_CHOOSER_REQUEST_PIC_CODE, Activity.RESULT_OK,
				new Intent().putExtra(TakeUserActivity.EXTRA_FILE_IMG_CHOOSER, pic.getPath()));
		clickDialog("确认");
		// The picker screen closes only after the upload succeeds.
		waitFor(t::isFinishing);
		try {
			String img = server.user("bumen").getString("HeadImg");
			assertArrayEquals(jpeg, server.stored(img));
			// shown at once, without logging in again
			assertEquals(img, UIUtils.getHeadImg());
		} finally {
			// The head image is cleared on the server even if an assertion fails, so other tests
			// start with none.
			server.user("bumen").put("HeadImg", "");
		}

		p.findViewById(R.id.update_password).performClick();
		assertEquals(UpdatePasswordActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		p.findViewById(R.id.login_or_exit).performClick();
		clickDialog("确认");
		assertEquals(UserLoginActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		// Logging out resets the stored user id to 0.
		assertEquals(0, UIUtils.getId());
	}
}
