/*
 * Follows the learning-material screens from the home page to the material with ID 1 and opens its
 * attachment screen. It checks the two attachment rows, the image popup and the download and
 * opening of a file. It also checks that the list empties after the server drops the files. Each
 * screen is reached by following the activity the previous one started. The attachment screen is
 * kept in a controller so it can be paused and resumed later. Server rows removed near the end are
 * put back in a finally block so later tests see the same files.
 */
package com.garlatro.ztdr.platform.tablet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.garlatro.ztdr.platform.AppTestBase;
import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.learningdata.LearningDataListActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J47: the attachments of a material's page: an image opens in the popup, a file downloads and opens. */
public class AttachmentActivityTest extends AppTestBase {

	@Test
	public void imageShowsInPopupAndFileDownloadsThenOpens() throws Exception {
		Activity home = login("xtgly", "Admin2024");
		home.findViewById(R.id.home_btn_xxzl).performClick();
		Activity grid = follow(home);
		GridView g = (GridView) grid.findViewById(R.id.gridview);
		// Grid position 1 is the category that holds the shared material list.
		g.performItemClick(g.getChildAt(1), 1, 1);
		LearningDataListActivity shared = (LearningDataListActivity) follow(grid);
		// The list is wrapped with header views, so the data rows are read from the wrapped
		// adapter.
		ListAdapter rows = ((HeaderViewListAdapter) shared.list.getAdapter()).getWrappedAdapter();
		waitFor(() -> rows.getCount() > 0);
		int row = 0;
		// Searches for the row with ID 1; if no row has it, getItem runs past the end and throws.
		while (((JSONObject) rows.getItem(row)).optInt("ID") != 1) {
			row++;
		}
		// row + 1 skips the header row in front of the data rows of the outer list.
		shared.list.performItemClick(null, row + 1, 0);
		Activity page = follow(shared);
		page.findViewById(R.id.ivTitleBtnRigh).performClick();
		// The title button starts the attachment screen; it is built from that intent and kept as
		// a controller for the pause and resume below.
		ActivityController<AttachmentActivity> screen = Robolectric.buildActivity(AttachmentActivity.class, shadowOf(page).getNextStartedActivity()).setup();
		AttachmentActivity annex = screen.get();
		waitFor(() -> annex.list.getAdapter().getCount() == 2);
		// Opening the attachments also records a reader under key "1" on the material's server
		// row.
		assertTrue(server.find("learnData", 1).getJSONObject("Readers").has("1"));
		assertEquals("[党章学习笔记.txt]", texts(annex.list.getAdapter().getView(0, null, annex.list)).toString());
		assertEquals("[党章图解.png]", texts(annex.list.getAdapter().getView(1, null, annex.list)).toString());

		// Row 1 is the image; tapping it shows the popup, and tapping the image inside closes it
		// again.
		annex.list.performItemClick(null, 1, 1);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.imageView).performClick();
		assertFalse(popup.isShowing());

		File local = new File(Environment.getExternalStorageDirectory(), "ztdr/download/biji.txt");
		// The local copy is deleted first, so the tap below has to download the file instead of
		// opening a copy left by an earlier run.
		local.delete();
		annex.list.performItemClick(null, 0, 0);
		waitFor(() -> shadowOf(annex).peekNextStartedActivity() != null);
		Intent open = shadowOf(annex).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(local), open.getData());
		assertEquals("text/plain", open.getType());
		// The downloaded bytes match the bytes stored on the server for that path.
		assertArrayEquals(server.stored("/files/learn/biji.txt"), Files.readAllBytes(local.toPath()));
		// downloaded once: the next tap opens the copy
		annex.list.performItemClick(null, 0, 0);
		assertEquals(Uri.fromFile(local), shadowOf(annex).getNextStartedActivity().getData());

		// 附件已删，回到此页：列表随之清空
		List<JSONObject> removed = server.files("LearnData", 1);
		for (JSONObject f : removed) {
			server.delete("files", f.getInt("ID"));
		}
		try {
			// Pausing and resuming the screen makes it ask the server for the attachments again,
			// which now returns none.
			screen.pause().resume();
			waitFor(() -> annex.list.getAdapter().getCount() == 0);
		} finally {
			for (JSONObject f : removed) {
				// The removed rows are appended back to the end of the files array.
				server.data.getJSONArray("files").put(f);
			}
		}
	}
}
