/*
 * Drives the signature pad through one stroke, an undo, a redo and a save, checking the undo and
 * redo buttons, the button row and the saved image. Strokes are counted by drawing the pad onto a
 * new shadowed Canvas and reading how many paths were painted. The count therefore reflects what
 * the pad would render at that moment. Touch events are built with zero times and no meta state
 * and sent through dispatchTouchEvent, as a real finger would be.
 */
package com.garlatro.ztdr.platform.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.garlatro.ztdr.platform.AppTestBase;
import com.garlatro.ztdr.platform.R;
import com.garlatro.ztdr.platform.sign.view.SketchPadView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J62: the signature pad. */
public class AutographActivityTest extends AppTestBase {

	/** The strokes the pad paints. */
	private static int strokes(SketchPadView pad) {
		Canvas c = new Canvas();
		pad.draw(c);
		// The canvas is new on every call, so its history holds only the paths of this one draw.
		return shadowOf(c).getPathPaintHistoryCount();
	}

	private static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void strokeCanBeUndoneRedoneAndSaved() {
		AutographActivity a = Robolectric.buildActivity(AutographActivity.class).setup().get();
		// Runs whatever setup posted to the main looper before the pad is touched or measured.
		shadowOf(Looper.getMainLooper()).idle();
		SketchPadView pad = (SketchPadView) a.findViewById(R.id.ex_sketchpad);
		View undo = a.findViewById(R.id.ex_undo);
		View redo = a.findViewById(R.id.ex_redo);
		assertEquals(0, strokes(pad));
		assertFalse(undo.isEnabled());

		touch(pad, MotionEvent.ACTION_DOWN, 40, 40);
		// The button row hides as soon as a stroke starts and comes back on ACTION_UP.
		assertEquals(View.GONE, a.findViewById(R.id.button_layout).getVisibility());
		touch(pad, MotionEvent.ACTION_MOVE, 120, 90);
		touch(pad, MotionEvent.ACTION_MOVE, 200, 50);
		touch(pad, MotionEvent.ACTION_UP, 240, 80);
		assertEquals(View.VISIBLE, a.findViewById(R.id.button_layout).getVisibility());
		// A down, two moves and an up form a single stroke, so the count is 1, not 4.
		assertEquals(1, strokes(pad));

		undo.performClick();
		assertEquals(0, strokes(pad));
		// With the only stroke undone there is nothing left to undo, so undo turns disabled while
		// redo turns enabled.
		assertFalse(undo.isEnabled());
		assertTrue(redo.isEnabled());
		redo.performClick();
		assertEquals(1, strokes(pad));
		assertFalse(redo.isEnabled());

		a.findViewById(R.id.ex_save).performClick();
		File saved = new File(Environment.getExternalStorageDirectory(), "autograph.jpg");
		Bitmap b = BitmapFactory.decodeFile(saved.getPath());
		// The saved bitmap has the pad's own width and height.
		assertEquals(pad.getWidth(), b.getWidth());
		assertEquals(pad.getHeight(), b.getHeight());
		assertTrue(a.isFinishing());
		// The caller receives result code 1, which differs from RESULT_OK (-1).
		assertEquals(1, shadowOf(a).getResultCode());
	}
}
