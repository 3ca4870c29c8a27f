/*
 * Reduces touch input to single and double tap callbacks: onTouch passes each event to a
 * GestureDetector made when the instance is initialised, whose inner listener forwards confirmed
 * single taps and double taps to the abstract methods.
 */
package com.velnedor.gestureinput;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class TapGestureHandler implements View.OnTouchListener {
	private Context context = null;
	private GestureDetector tapDetector = new GestureDetector(context, new GestureListener());

	public boolean onTouch(View v, MotionEvent event) {
		tapDetector.onTouchEvent(event);
		return true;
	}

	public abstract boolean handleSingleTap();
	public abstract boolean handleDoubleTap();

	// Predefined simple listener
	public static class SimpleTapListener extends TapGestureHandler {
		public boolean handleSingleTap() { return false; }
		public boolean handleDoubleTap() { return false; }
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) { return handleSingleTap(); }
		@Override
		public boolean onDoubleTap(MotionEvent e) { return handleDoubleTap(); }
	}
}
