package com.garlatro.ztdr.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.garlatro.ztdr.platform.tablet.LoginActivity;
import com.garlatro.ztdr.platform.util.UIUtils;

import stubserver.StubServer;

/**
 * Runs the app's screens under Robolectric against the stand-in backend, started once for all tests on the port
 * that UIUtils reads (system property ztdr.port).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = StubServer.start(Integer.getInteger("ztdr.port", 8686));
		}
	}

	/** Logs in through LoginActivity as a user would and opens the home page it lands on. */
	protected static Activity login(String user, String password) throws Exception {
		UIUtils.setId(0);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.login_edit_account)).setText(user);
		((EditText) a.findViewById(R.id.login_edit_pwd)).setText(password);
		a.findViewById(R.id.login_btn_login).performClick();
		return follow(a);
	}

	/** Waits for the screen to start another and opens that one with the Intent it was given. */
	protected static Activity follow(Activity a) throws Exception {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
	}

	/** Idles the main looper until the condition holds (a SyncTask's result has arrived), at most 10 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the screen");
			}
			Thread.sleep(20);
		}
	}

	/** The texts of the visible TextViews below a view. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** Whether the latest dialog is showing with the given text. */
	protected static boolean dialogShows(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text);
	}

	protected static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** Clicks the button with this text in the latest dialog. */
	protected static void clickDialog(String text) {
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	/** Answers the camera the screen opened: a real JPEG where it asked for the picture; returns its bytes. */
	protected static byte[] shoot(Activity a) throws Exception {
		org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		java.io.File f = new java.io.File(((android.net.Uri) camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
		img.setRGB(1, 1, (int) System.nanoTime());
		javax.imageio.ImageIO.write(img, "jpg", f);
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		return java.nio.file.Files.readAllBytes(f.toPath());
	}

	/** Clicks the visible view that shows the text. */
	protected static void clickText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			root.performClick();
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				clickText(((ViewGroup) root).getChildAt(i), text);
			}
		}
	}
}
