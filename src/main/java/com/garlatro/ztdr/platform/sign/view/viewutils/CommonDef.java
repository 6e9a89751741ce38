/*
 * Stroke width constants in three sizes each: eraser widths of 5, 10 and 20, and pen widths of 5,
 * 10 and 15.
 */
package com.garlatro.ztdr.platform.sign.view.viewutils;

import java.io.Serializable;

public class CommonDef implements Serializable {

    public static final int SMALL_ERASER_WIDTH = 5;
    public static final int MIDDLE_ERASER_WIDTH = 10;
    public static final int LARGE_ERASER_WIDTH = 20;

    public static final int SMALL_PEN_WIDTH = 5;
    public static final int MIDDLE_PEN_WIDTH = 10;
    public static final int LARGE_PEN_WIDTH = 15;
}
