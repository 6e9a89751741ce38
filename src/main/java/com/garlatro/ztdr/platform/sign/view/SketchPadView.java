/*
 * Draws freehand strokes over an optional background bitmap and keeps them as an undo/redo
 * history. Each touch-down creates a SketchPadPen, moves extend its path, and touch-up pushes it
 * onto m_undoStack if it drew anything, which also clears the redo stack. Rendering and snapshots
 * share drawAll, which paints the background scaled to the view, then each stroke in m_undoStack
 * in order, then the stroke in progress. Undo and redo move the top stroke object between the two
 * lists.
 */
package com.garlatro.ztdr.platform.sign.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garlatro.ztdr.platform.sign.view.interfaces.ISketchPadCallback;
import com.garlatro.ztdr.platform.sign.view.interfaces.ISketchPadTool;
import com.garlatro.ztdr.platform.sign.view.interfaces.IUndoCommand;
import com.garlatro.ztdr.platform.sign.view.utils.XmlDB;
import com.garlatro.ztdr.platform.sign.view.viewutils.CommonDef;

import java.util.ArrayList;

/**
 * 签名画板：背景图上用画笔写字，每一笔进撤销栈，可撤销/重做/清空，可取整幅画面的快照。
 */
public class SketchPadView extends View implements IUndoCommand {

	/** setStrokeSize 的类型：画笔 */
	public static final int STROKE_PEN = 1;

	/**
	 * Stretched over the whole view in drawAll and skipped once recycled.
	 */
	private Bitmap m_bkBitmap = null;
	private int m_strokeColor = Color.BLACK;
	/**
	 * Used only for new strokes; strokes already drawn keep the width they were created with.
	 */
	private int m_penSize = CommonDef.SMALL_PEN_WIDTH;
	/**
	 * The stroke under the finger, or null between gestures.
	 */
	private ISketchPadTool m_curTool = null;
	private ISketchPadCallback m_callback = null;
	/**
	 * Bottom-to-top order is the drawing order; the last element is the one undo removes.
	 */
	private final ArrayList<ISketchPadTool> m_undoStack = new ArrayList<ISketchPadTool>();
	private final ArrayList<ISketchPadTool> m_redoStack = new ArrayList<ISketchPadTool>();
	private final Paint m_bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public SketchPadView(Context context) {
		super(context);
		init(context);
	}

	public SketchPadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SketchPadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// 上次选的笔粗
		m_penSize = XmlDB.getInstance(context).getKeyIntValue("pensize", CommonDef.SMALL_PEN_WIDTH);
	}

	public void setCallback(ISketchPadCallback callback) {
		m_callback = callback;
	}

	public void setBkBitmap(Bitmap bmp) {
		m_bkBitmap = bmp;
		invalidate();
	}

	public void setStrokeColor(int color) {
		m_strokeColor = color;
	}

	public int getStrokeColor() {
		return m_strokeColor;
	}

	/**
	 * Other type values are ignored, and nothing here writes the size back to XmlDB.
	 */
	public void setStrokeSize(int size, int type) {
		if (type == STROKE_PEN) {
			m_penSize = size;
		}
	}

	/** 清掉所有笔画和撤销/重做记录，背景保留 */
	public void clearAllStrokes() {
		// Both stacks end up empty, so canUndo and canRedo return false afterwards; m_bkBitmap is
		// left as it is.
		onDeleteFromUndoStack();
		onDeleteFromRedoStack();
		invalidate();
	}

	/** 背景加全部笔画，按画板大小 */
	public Bitmap getCanvasSnapshot() {
		// Before layout the size is 0, and createBitmap rejects zero dimensions, so null is
		// returned instead.
		if (getWidth() <= 0 || getHeight() <= 0) {
			return null;
		}
		// The bitmap has the view's size rather than the background's, so the background is
		// rescaled into it.
		Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		drawAll(new Canvas(bmp));
		return bmp;
	}

	private void drawAll(Canvas canvas) {
		if (m_bkBitmap != null && !m_bkBitmap.isRecycled()) {
			// A null source rect takes the whole bitmap and stretches it to the view bounds
			// without keeping its aspect ratio.
			canvas.drawBitmap(m_bkBitmap, null, new Rect(0, 0, getWidth(), getHeight()), m_bitmapPaint);
		}
		for (ISketchPadTool tool : m_undoStack) {
			tool.draw(canvas);
		}
		if (m_curTool != null) {
			m_curTool.draw(canvas);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawAll(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Color and width are captured here, so changing them mid-stroke affects only the
				// next stroke.
				m_curTool = new SketchPadPen(m_penSize, m_strokeColor);
				m_curTool.touchDown(x, y);
				if (m_callback != null) {
					m_callback.onTouchDown(this, event);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (m_curTool != null) {
					m_curTool.touchMove(x, y);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (m_curTool != null) {
					m_curTool.touchUp(x, y);
					// SketchPadPen.touchUp sets hasDraw, so each completed pen gesture, even a
					// single tap, becomes an undoable stroke.
					if (m_curTool.hasDraw()) {
						// 新的一笔让重做记录作废
						m_undoStack.add(m_curTool);
						onDeleteFromRedoStack();
					}
					m_curTool = null;
				}
				if (m_callback != null) {
					m_callback.onTouchUp(this, event);
				}
				break;
		}
		// Redraws on every event, moves included, so the stroke in progress follows the finger.
		invalidate();
		// Consuming ACTION_DOWN is what lets this view receive the MOVE and UP events that follow.
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (m_callback != null) {
			m_callback.onDestroy(this);
		}
	}

	@Override
	public boolean canUndo() {
		return m_undoStack.size() > 0;
	}

	@Override
	public boolean canRedo() {
		return m_redoStack.size() > 0;
	}

	@Override
	public void undo() {
		if (canUndo()) {
			// The top stroke moves to redo unchanged, so redo restores it exactly as drawn.
			m_redoStack.add(m_undoStack.remove(m_undoStack.size() - 1));
			invalidate();
		}
	}

	@Override
	public void redo() {
		if (canRedo()) {
			m_undoStack.add(m_redoStack.remove(m_redoStack.size() - 1));
			invalidate();
		}
	}

	@Override
	public void onDeleteFromUndoStack() {
		for (ISketchPadTool tool : m_undoStack) {
			tool.cleanAll();
		}
		m_undoStack.clear();
	}

	@Override
	public void onDeleteFromRedoStack() {
		for (ISketchPadTool tool : m_redoStack) {
			tool.cleanAll();
		}
		m_redoStack.clear();
	}

	/** 画笔：一次按下到抬起为一笔 */
	private static class SketchPadPen implements ISketchPadTool {

		/**
		 * Holds the whole stroke; draw re-renders the full path on every frame.
		 */
		private final Path m_path = new Path();
		private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		private float m_lastX;
		private float m_lastY;
		private boolean m_hasDraw = false;

		SketchPadPen(int size, int color) {
			m_paint.setColor(color);
			m_paint.setStrokeWidth(size);
			m_paint.setStyle(Paint.Style.STROKE);
			m_paint.setStrokeJoin(Paint.Join.ROUND);
			m_paint.setStrokeCap(Paint.Cap.ROUND);
		}

		@Override
		public void cleanAll() {
			m_path.reset();
			m_hasDraw = false;
		}

		@Override
		public void draw(Canvas canvas) {
			canvas.drawPath(m_path, m_paint);
		}

		@Override
		public boolean hasDraw() {
			return m_hasDraw;
		}

		@Override
		public void touchDown(float x, float y) {
			m_path.moveTo(x, y);
			m_lastX = x;
			m_lastY = y;
		}

		@Override
		public void touchMove(float x, float y) {
			// 用中点二次曲线让笔画圆滑
			m_path.quadTo(m_lastX, m_lastY, (x + m_lastX) / 2, (y + m_lastY) / 2);
			m_lastX = x;
			m_lastY = y;
			m_hasDraw = true;
		}

		@Override
		public void touchUp(float x, float y) {
			// 只点一下也留一个点
			m_path.lineTo(x + 0.1f, y);
			m_hasDraw = true;
		}
	}
}
