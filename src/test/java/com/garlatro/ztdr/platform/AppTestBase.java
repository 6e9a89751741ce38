package com.garlatro.ztdr.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.garlatro.ztdr.platform.baselist.ExtendListView;
import com.garlatro.ztdr.platform.tablet.LoginActivity;
import com.garlatro.ztdr.platform.util.BaseActivity;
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
		// 之前的界面启动过、测试没有打开的界面
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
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
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		File f = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		img.setRGB(1, 1, (int) System.nanoTime());
		ImageIO.write(img, "jpg", f);
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		return Files.readAllBytes(f.toPath());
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

	/** The texts of each data row of a list (header and footer rows left out). */
	protected static List<String> listRows(ListView l) {
		List<String> out = new ArrayList<String>();
		ListAdapter ad = l.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			if (ad.getItem(i) instanceof JSONObject) {
				out.add(String.join(" ", texts(ad.getView(i, null, l))));
			}
		}
		return out;
	}

	/** The row of a list that shows the text, as the list draws it (for its buttons). */
	protected static View row(ListView l, String text) {
		ListAdapter ad = l.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			View v = ad.getItem(i) instanceof JSONObject ? ad.getView(i, null, l) : null;
			if (v != null && texts(v).contains(text)) {
				return v;
			}
		}
		throw new AssertionError("no row " + text + " in " + listRows(l));
	}

	/** Taps the row of a list that shows the text. */
	protected static void tapRow(ListView l, String text) {
		ListAdapter ad = l.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			if (ad.getItem(i) instanceof JSONObject && texts(ad.getView(i, null, l)).contains(text)) {
				l.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + listRows(l));
	}

	/** Taps a view of the screen and opens the screen it starts. */
	protected static Activity tap(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		return follow(a);
	}

	/** Taps a cell of a menu grid and opens the screen it starts. */
	protected static Activity cell(Activity menu, int position) throws Exception {
		GridView g = (GridView) menu.findViewById(R.id.gridview);
		g.performItemClick(g.getChildAt(position), position, position);
		return follow(menu);
	}

	@Before
	public void targetSdk() {
		// as the manifest declares (Robolectric's lower default sends the camera's file Uri through the media scanner)
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 34;
	}

	/** Touches a view (the date, department and picker fields open on a touch). */
	protected static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	/** Runs the steps while the server refuses the call (Code 400 with the message), as it does a save it can't take. */
	protected static void whileRefused(String path, String message, Callable<?> steps) throws Exception {
		StubServer.Route real = server.routeOf(path);
		server.route(path, r -> StubServer.msg(400, message));
		try {
			steps.call();
		} finally {
			server.route(path, real);
		}
	}

	/** Waits until the loading dialog of the screen's request is gone. */
	protected static void settled() throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Pages the list one row at a time (its select button loads the first) and loads more, as a user does, to the second page. */
	protected static void onSecondPage(BaseActivity a) throws Exception {
		Field size = BaseActivity.class.getDeclaredField("pageSize");
		size.setAccessible(true);
		size.set(a, 1);
		a.findViewById(R.id.select).performClick();
		settled();
		((ExtendListView.IXListViewListener) a).onLoadMore();
		settled();
		Field page = BaseActivity.class.getDeclaredField("currentPage");
		page.setAccessible(true);
		assertEquals("page", 2, page.get(a));
	}

	/** Presses a list row long, as a finger does, and lets go: a delete question shows, and no other window opens. */
	protected static void longPressAsksToDelete(ListView l, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		View row = l.getChildAt(position - l.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		Intent started = shadowOf((Activity) l.getContext()).peekNextStartedActivity();
		long down = SystemClock.uptimeMillis();
		l.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
		l.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialogShows("删除"));
		assertSame(before, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertSame(started, shadowOf((Activity) l.getContext()).peekNextStartedActivity());
	}

	/** The content of the menu popup the screen opened last, checked to sit at the foot of the screen. */
	protected static View bottomMenu() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) p.getContentView().getRootView().getLayoutParams();
		int screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
		int gap = (lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? lp.y : screen - lp.y - p.getContentView().getMeasuredHeight();
		assertEquals("gap below the menu", 0, gap);
		return p.getContentView();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}
}
