/*
 * Drawing-tool contract: it takes touch down, move and up points, draws to a Canvas, and reports
 * and clears its content.
 */
package com.garlatro.ztdr.platform.sign.view.interfaces;

import android.graphics.Canvas;

public interface ISketchPadTool {
    void cleanAll();

    void draw(Canvas canvas);

    boolean hasDraw();

    void touchDown(float x, float y);

    void touchMove(float x, float y);

    void touchUp(float x, float y);
}
