/*
 * Turns a horizontal SeekBar on its side. It swaps width and height when measuring and sizing, and
 * rotates the canvas before the stock drawing runs. Touches are mapped to progress from the y
 * coordinate here, because the stock handler reads x.
 */
package com.velnedor.commonui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: the bottom is 0 and the top is the maximum.
 */
public class VerticalSeekBar extends SeekBar {
	private OnSeekBarChangeListener listener = null;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The stock bar sizes its track from the swapped dimensions, so its long axis becomes the
		// view height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// The stock bar measured itself lying flat, so its result is swapped back to upright.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		// After the -90 degree turn the x axis points up; shifting by the height puts the origin
		// at the bottom left, so progress 0 sits at the bottom.
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// the thumb is placed from the swapped size
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			int height = getHeight() - getPaddingTop() - getPaddingBottom();
			// Position is the distance up from the bottom padding divided by the track height.
			// With height 300, paddings of 10 and y 150 this gives 140 / 280 = 0.5, so a max of
			// 100 yields 50. Math.max(1, ...) avoids dividing by zero on an empty track.
			float position = (getHeight() - getPaddingBottom() - event.getY()) / Math.max(1, height);
			int progress = Math.round(Math.max(0f, Math.min(1f, position)) * getMax());
			if (progress != getProgress()) {
				setProgress(progress);
				// setProgress from code does not tell the listener that the user moved it
				if (listener != null) {
					listener.onProgressChanged(this, progress, true);
				}
			}
			if (listener != null) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					listener.onStartTrackingTouch(this);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					listener.onStopTrackingTouch(this);
				}
			}
			break;
		}
		return true;
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		// The listener is kept so onTouchEvent can call it directly; it is also passed on so the
		// stock bar reports changes made from code.
		this.listener = listener;
		super.setOnSeekBarChangeListener(listener);
	}
}
