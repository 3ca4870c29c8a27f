/*
 * Turns single-finger touches into strokes. Each move draws only its new segment into an
 * off-screen bitmap, and on lift the whole path and its own Paint are kept in the stroke stack.
 * Undo, clear, cancel and a size change rebuild the bitmap by clearing it and drawing every kept
 * stroke again, while redo draws just the restored stroke on top. The bitmap is made lazily by
 * prepareDrawingBitmap once the view has a size, and onDraw only copies it to the screen. The pen,
 * eraser and back-colour modes decide the Paint made when a stroke starts, so mode changes never
 * touch strokes already kept.
 */
package com.velnedor.commonui.scribbleview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velnedor.commonui.framework.ScribbleView;

/**
 * A finger drawing view rendered on the UI thread. Strokes are drawn into an off-screen bitmap
 * of the view size; each finished stroke is kept so undo and redo can render the drawing again.
 */
public class UIRenderScribbleView extends View implements ScribbleView {
	public static final int DEFAULT_PAINT_COLOR = Color.RED;
	public static final int DEFAULT_STROKE_WIDTH = 4;
	public static final float DEFAULT_ERASER_WIDTH = 25f;
	/** The colour of the page under the drawing, painted by the back-colour eraser. */
	public static final int BACK_COLOR = Color.WHITE;

	/**
	 * Draw modes, read only by createPaint when a stroke starts.
	 */
	private static final int PEN_MODE = 1;
	private static final int ERASER_MODE = 2;
	private static final int BACK_COLOR_MODE = 3;

	/** A finished stroke: its path and the paint it was drawn with. */
	private static class Stroke {
		final Path path;
		final Paint paint;
		Stroke(Path path, Paint paint) {
			this.path = path;
			this.paint = paint;
		}
	}

	/**
	 * Finished strokes in drawing order; the bitmap is kept equal to these strokes drawn first to
	 * last, plus the stroke in progress.
	 */
	private final List<Stroke> strokeList = new ArrayList<Stroke>();
	/**
	 * Undone strokes, with the last undone at the end; a new stroke or clearDraw empties it.
	 */
	private final List<Stroke> redoStrokeList = new ArrayList<Stroke>();
	private Bitmap drawingBitmap = null;
	private Canvas drawingCanvas = null;
	/**
	 * The stroke in progress. It is null between strokes, after stopDraw and after a cancel, and
	 * while it is null later move and up events are ignored.
	 */
	private Path currentPath = null;
	private Paint currentPaint = null;
	/**
	 * The end of the last drawn segment, which is where the next segment starts.
	 */
	private float lastX, lastY;

	private int paintColor = DEFAULT_PAINT_COLOR;
	private int strokeWidth = DEFAULT_STROKE_WIDTH;
	private float eraserWidth = DEFAULT_ERASER_WIDTH;
	private int drawMode = PEN_MODE;
	/**
	 * Set by initialize; makes eraserDraw choose back-colour painting.
	 */
	private boolean isAlterScribbleDrawMode = false;
	private boolean isDrawing = false;
	private boolean isModified = false;

	public UIRenderScribbleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param isAlterScribbleDrawMode	the eraser paints the back colour instead of clearing
	 * @param startDrawing				accept finger strokes at once
	 */
	public void initialize(boolean isAlterScribbleDrawMode, boolean startDrawing) {
		this.isAlterScribbleDrawMode = isAlterScribbleDrawMode;
		this.isDrawing = startDrawing;
	}

	/** Strokes are taken from touches. */
	public void startDraw() {
		isDrawing = true;
	}

	/** Touches pass through to the views below. */
	public void stopDraw() {
		isDrawing = false;
		// Dropping the path ends a stroke in progress without keeping it; its drawn segments stay
		// on the bitmap until the next render.
		currentPath = null;
	}

	/** Wipes all strokes and their history. */
	public void clearDraw() {
		strokeList.clear();
		redoStrokeList.clear();
		currentPath = null;
		isModified = false;
		renderStrokes();
	}

	@Override
	public void undoDraw() {
		if (!strokeList.isEmpty()) {
			redoStrokeList.add(strokeList.remove(strokeList.size() - 1));
			renderStrokes();
		}
	}

	public void redoDraw() {
		if (!redoStrokeList.isEmpty()) {
			Stroke stroke = redoStrokeList.remove(redoStrokeList.size() - 1);
			// a bitmap made here already holds the kept strokes, so the stroke is added after
			if (prepareDrawingBitmap()) {
				drawingCanvas.drawPath(stroke.path, stroke.paint);
			}
			// While the view has no size, the stroke is only kept; prepareDrawingBitmap draws it
			// with the rest once a bitmap is made.
			strokeList.add(stroke);
			invalidate();
		}
	}

	/** True once a stroke was drawn since the last clearDraw, also while undone strokes can be redone. */
	public boolean isModified() {
		return isModified;
	}

	/**
	 * @return the strokes on a transparent bitmap of the view size (null before layout); the view
	 * keeps owning it
	 */
	public Bitmap getDrawingBitmap() {
		// This may create the bitmap with all kept strokes drawn in; while the view has no size,
		// no bitmap is made.
		prepareDrawingBitmap();
		return drawingBitmap;
	}

	@Override
	public void changePaintColor(int color) {
		paintColor = color;
		// Picking a colour always returns to the pen, from either eraser mode.
		drawMode = PEN_MODE;
	}

	@Override
	public void changeStrokeWidth(int width) {
		strokeWidth = width;
	}

	@Override
	public int getCurrentPaintColor() {
		return paintColor;
	}

	@Override
	public int getCurrentStrokeWidth() {
		return strokeWidth;
	}

	/** In the alternate draw mode the eraser paints the back colour. */
	@Override
	public void eraserDraw(float width) {
		eraserWidth = width;
		drawMode = isAlterScribbleDrawMode ? BACK_COLOR_MODE : ERASER_MODE;
	}

	@Override
	public void drawBackColor() {
		drawMode = BACK_COLOR_MODE;
	}

	/** Frees the drawing bitmap; it is made again when next needed. */
	public void recycleBitmap() {
		if (drawingBitmap != null && !drawingBitmap.isRecycled()) {
			drawingBitmap.recycle();
		}
		drawingBitmap = null;
		drawingCanvas = null;
	}

	public void cleanResources() {
		strokeList.clear();
		redoStrokeList.clear();
		recycleBitmap();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The old bitmap has the old size. With the canvas gone, renderStrokes goes through
		// prepareDrawingBitmap, which makes a bitmap of the new size and draws the kept strokes in
		// their pixel coordinates, unscaled.
		recycleBitmap();
		renderStrokes();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (drawingBitmap != null && !drawingBitmap.isRecycled()) {
			canvas.drawBitmap(drawingBitmap, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false while not drawing, or while there is no size, lets the touch go to the
		// views below; the later events of that gesture then do not arrive here.
		if (!isDrawing || !prepareDrawingBitmap()) {
			return false;
		}
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			currentPaint = createPaint();
			currentPath = new Path();
			currentPath.moveTo(x, y);
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// A move or lift without a started stroke, e.g. after stopDraw in the middle of a
			// gesture, is consumed and ignored.
			if (currentPath == null) {
				return true;
			}
			currentPath.lineTo(x, y);
			// only the new piece is drawn now; the whole path is kept for undo and redo
			Path segment = new Path();
			segment.moveTo(lastX, lastY);
			segment.lineTo(x, y);
			drawingCanvas.drawPath(segment, currentPaint);
			lastX = x;
			lastY = y;
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				// The stroke keeps its own Paint object, so later colour or width changes do not
				// alter it when it is redone or drawn again.
				strokeList.add(new Stroke(currentPath, currentPaint));
				// A new stroke ends the redo history.
				redoStrokeList.clear();
				isModified = true;
				currentPath = null;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			currentPath = null;
			// Segments of the cancelled stroke are already on the bitmap; drawing the kept strokes
			// again removes them.
			renderStrokes();
			break;
		}
		return true;
	}

	/**
	 * A new Paint is made per stroke; round joins and caps let the separately drawn segments meet
	 * without notches.
	 */
	private Paint createPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		if (drawMode == PEN_MODE) {
			paint.setColor(paintColor);
			paint.setStrokeWidth(strokeWidth);
		} else {
			paint.setColor(BACK_COLOR);
			paint.setStrokeWidth(eraserWidth);
			if (drawMode == ERASER_MODE) {
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			}
		}
		return paint;
	}

	/** Makes the drawing bitmap when missing; false while the view has no size. */
	private boolean prepareDrawingBitmap() {
		// A bitmap is made only here, and when it is, all kept strokes are drawn into it at once.
		if (drawingBitmap == null || drawingBitmap.isRecycled()) {
			if (getWidth() <= 0 || getHeight() <= 0) {
				return false;
			}
			drawingBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			drawingCanvas = new Canvas(drawingBitmap);
			for (Stroke stroke : strokeList) {
				drawingCanvas.drawPath(stroke.path, stroke.paint);
			}
		}
		return true;
	}

	/** Draws the kept strokes again on a cleared bitmap. */
	private void renderStrokes() {
		// With a live bitmap, it is cleared and drawn again; otherwise prepareDrawingBitmap makes
		// one that already holds the strokes, or none while there is no size.
		if (drawingCanvas != null && drawingBitmap != null && !drawingBitmap.isRecycled()) {
			drawingCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			for (Stroke stroke : strokeList) {
				drawingCanvas.drawPath(stroke.path, stroke.paint);
			}
		} else {
			prepareDrawingBitmap();
		}
		invalidate();
	}
}
