package com.garlatro.ztdr.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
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

	/** Taps the button with this text in the latest dialog. */
	protected static void tapInDialog(String text) {
		tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	private static boolean tapText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v.performClick();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (tapText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Answers the camera the screen started: a real photo written where it asked for it. */
	protected static void shoot(Activity a) throws Exception {
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream f = new FileOutputStream(out.getPath());
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
		f.close();
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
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

	/** The media scanner a camera Intent with a file output asks for (Android hands it the file to scan). */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Before
	public void mediaScanner() {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}
}
