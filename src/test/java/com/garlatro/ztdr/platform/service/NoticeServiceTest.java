/*
 * Checks that the notice service started by the home page posts a notification only when the
 * logged-in user has unread notices. The helper takes the intents the home activity started, in
 * order, until it reaches the one for NoticeService. It runs that service's create step from that
 * intent and returns the shadow of the app's notification manager. Each test then polls that
 * shadow for the notification.
 */
package com.garlatro.ztdr.platform.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garlatro.ztdr.platform.AppTestBase;
import com.garlatro.ztdr.platform.tablet.AppHomePageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** The home page starts NoticeService, which asks the server for unread notices and posts a notification. */
public class NoticeServiceTest extends AppTestBase {

	private static ShadowNotificationManager notices(Activity home) throws Exception {
		Intent started;
		do {
			started = shadowOf(home).getNextStartedService();
		} while (!started.getComponent().getClassName().equals(NoticeService.class.getName()));
		Robolectric.buildService(NoticeService.class, started).create();
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void unreadNoticesPostANotificationOpeningTheHomePage() throws Exception {
		ShadowNotificationManager nm = notices(login("zhibu", "Party2024"));
		waitFor(() -> nm.size() > 0);
		// The notification is looked up by id 1 with no tag, so the service has to post it under
		// that id.
		Notification n = nm.getNotification(1);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(AppHomePageActivity.class.getName(), open.getComponent().getClassName());
		// The default passed here is 0, so reading -1 shows the service put the Source extra on
		// the intent itself.
		assertEquals(-1, open.getIntExtra("Source", 0));
	}

	@Test
	public void noNotificationWhenAllIsRead() throws Exception {
		ShadowNotificationManager nm = notices(login("xtgly", "Admin2024"));
		// 服务问完服务器就停下
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null);
		assertTrue(nm.size() == 0);
	}
}
