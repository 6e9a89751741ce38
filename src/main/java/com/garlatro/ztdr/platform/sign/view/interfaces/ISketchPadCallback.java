/*
 * Callback contract for a SketchPadView: one destroy notification, plus touch-down and touch-up
 * notifications that carry the MotionEvent.
 */
package com.garlatro.ztdr.platform.sign.view.interfaces;

import android.view.MotionEvent;

import com.garlatro.ztdr.platform.sign.view.SketchPadView;

public interface ISketchPadCallback {
    void onDestroy(SketchPadView sketchPadView);

    void onTouchDown(SketchPadView sketchPadView, MotionEvent motionEvent);

    void onTouchUp(SketchPadView sketchPadView, MotionEvent motionEvent);
}
