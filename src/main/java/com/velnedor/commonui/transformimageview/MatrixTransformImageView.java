/*
 * Shows a bitmap through one Matrix that the view owns, and the touch, placement, border and
 * export code all read or change that same matrix. drawImage fits the bitmap into the view and
 * centres it. If the view has no size yet and the mode is non-zero, the placement waits until
 * onSizeChanged. When transforms are enabled, one finger moves the image and two fingers scale it
 * about their midpoint. onDraw then outlines the mapped bitmap bounds in gray. getCurrentDragImage
 * passes the bitmap and the live matrix to DragImage.
 */
package com.velnedor.commonui.transformimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.velnedor.commonui.dragimage.DragImage;

/**
 * An image view whose image is moved with one finger and zoomed with two, through its image
 * matrix.
 */
public class MatrixTransformImageView extends ImageView {
	/**
	 * The one transform of the image: placeImage resets it, touch moves add to it, and onDraw maps
	 * the border through it.
	 */
	private final Matrix matrix = new Matrix();
	private final Paint borderPaint = new Paint();
	/**
	 * Non-zero while a placement is waiting for a view size; placeImage sets it back to 0 once it
	 * has run.
	 */
	private int pendingDrawMode = 0;
	private boolean isTransformEnabled = false;
	private boolean isScalingEnabled = true;
	private boolean isImageBorderShown = true;

	/**
	 * lastX/lastY hold the previous drag point; lastDistance holds the finger spacing at the
	 * previous pinch step, so each move applies only the change since then.
	 */
	private float lastX, lastY, lastDistance;
	private boolean isPinching = false;

	public MatrixTransformImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without the MATRIX scale type, setImageMatrix has no visible effect.
		setScaleType(ScaleType.MATRIX);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.GRAY);
		borderPaint.setStrokeWidth(2);
	}

	/**
	 * Places the image by the given mode (11002: fitted into the view and centred, never
	 * enlarged); before layout the placement waits for the view size.
	 */
	public void drawImage(int drawMode) {
		pendingDrawMode = drawMode;
		// Before layout, width and height are 0, which would give a scale of 0, so placement is
		// left to onSizeChanged.
		if (getWidth() > 0 && getHeight() > 0) {
			placeImage();
		}
	}

	public void enableTransform(boolean isTransformEnabled) {
		this.isTransformEnabled = isTransformEnabled;
	}

	public void enableScaling(boolean isScalingEnabled) {
		this.isScalingEnabled = isScalingEnabled;
	}

	public void enableShowImageBorder(boolean isImageBorderShown) {
		this.isImageBorderShown = isImageBorderShown;
		invalidate();
	}

	/**
	 * @return the shown bitmap with its current matrix, or null without a bitmap
	 */
	public DragImage getCurrentDragImage() {
		Bitmap bitmap = getBitmap();
		return (bitmap == null) ? null : new DragImage(bitmap, matrix);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (pendingDrawMode != 0) {
			placeImage();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true below keeps the rest of the gesture coming to this view; when disabled or
		// without a bitmap, default handling decides instead.
		if (!isTransformEnabled || getBitmap() == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			isPinching = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (isScalingEnabled && event.getPointerCount() == 2) {
				lastDistance = distance(event);
				// Each scale step divides by lastDistance, so a start spacing of 10 px or less is
				// ignored. Otherwise, a start of 2 px moving to 20 px would jump the zoom tenfold.
				isPinching = lastDistance > 10f;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isPinching && event.getPointerCount() >= 2) {
				float newDistance = distance(event);
				// The scale is relative to the last step, so the steps compound: 200 px to 220 px
				// gives 1.1, and 220 px to 242 px gives 1.1 again, 1.21 overall.
				float scale = newDistance / lastDistance;
				matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				lastDistance = newDistance;
			} else if (!isPinching) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			}
			setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// the finger left on the view carries on dragging from where it is
			isPinching = false;
			// With two fingers down, the lifted index is 0 or 1, so the other index is the
			// remaining finger; re-basing lastX/lastY on it keeps the next move from jumping.
			int remaining = (event.getActionIndex() == 0) ? 1 : 0;
			lastX = event.getX(remaining);
			lastY = event.getY(remaining);
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap bitmap = getBitmap();
		if (isImageBorderShown && bitmap != null) {
			RectF border = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			// mapRect turns the bitmap bounds into view coordinates, giving the box that the
			// scaled and moved image fills.
			matrix.mapRect(border);
			canvas.drawRect(border, borderPaint);
		}
	}

	private void placeImage() {
		Bitmap bitmap = getBitmap();
		if (bitmap == null) {
			return;
		}
		// Example: a 2000x1000 bitmap in a 1000x800 view gives min(1, 0.5, 0.8) = 0.5, then
		// offsets of (1000-1000)/2 = 0 and (800-500)/2 = 150.
		float scale = Math.min(1f, Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight()));
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
		setImageMatrix(matrix);
		pendingDrawMode = 0;
	}

	private Bitmap getBitmap() {
		Drawable drawable = getDrawable();
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			// A recycled bitmap counts as none, so touch, placement and border all skip it.
			return (bitmap != null && !bitmap.isRecycled()) ? bitmap : null;
		}
		return null;
	}

	/**
	 * Uses only the first two pointers; callers check that at least two are down.
	 */
	private static float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
