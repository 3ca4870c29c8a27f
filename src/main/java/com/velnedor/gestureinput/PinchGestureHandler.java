/*
 * Adapts a ScaleGestureDetector to View.OnTouchListener: each touch event goes to a detector built
 * in the constructor, whose inner listener forwards a pinch's begin, progress and end to three
 * abstract methods.
 */
package com.velnedor.gestureinput;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public abstract class PinchGestureHandler implements View.OnTouchListener {
	private ScaleGestureDetector gestureDetector;
	
	public PinchGestureHandler(Context context) {
		gestureDetector = new ScaleGestureDetector(context, new GestureListener());
	}
	
	public ScaleGestureDetector getGestureDetector() {
		return gestureDetector;
	}
	
	/**
	 * Always returns true so the view keeps delivering the rest of each touch sequence to the
	 * detector.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return true;
	}
	
	public abstract boolean handlePinchBegin(ScaleGestureDetector detector);
	public abstract boolean handlePinchInProgress(ScaleGestureDetector detector);
	public abstract void handlePinchEnd(ScaleGestureDetector detector);
	
	private class GestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// A false return makes the detector ignore the rest of this pinch.
			return handlePinchBegin(detector);
		}
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			return handlePinchInProgress(detector);
		}
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			handlePinchEnd(detector);
		}
	}
}
