/*
 * Turns raw touch events into six callbacks that subclasses implement: four fling directions,
 * single tap and double tap. onTouch feeds every event to a lazily built GestureDetector and
 * always consumes it. The inner listener compares each fling's travel and speed against the
 * configured thresholds and returns the subclass's answer.
 */
package com.velnedor.gestureinput;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.velnedor.commonutils.utils.CommonLogger;

public abstract class CommonGestureHandler implements View.OnTouchListener {
	public static final int DEFAULT_MIN_FLING_DISTANCE = 60; 
	public static final int DEFAULT_MIN_FLING_VELOCITY = 200;
	/**
	 * Static, so a velocity passed to any constructor or to setMinFlingVelocity applies to every
	 * instance at once.
	 */
	private static int minFlingVelocity = DEFAULT_MIN_FLING_VELOCITY; 
	
	private Context context = null;
	private GestureDetector gestureDetector;
	private int minLeftRightFlingDistance = DEFAULT_MIN_FLING_DISTANCE; 
	/**
	 * The constructor sets only the left-right distance; this one keeps 60 until a setter changes
	 * it.
	 */
	private int minTopBottomFlingDistance = DEFAULT_MIN_FLING_DISTANCE; 
	
	private boolean isDebugMode = false;
	
	public CommonGestureHandler(Context context, int minFlingDistance, int minFlingVelocity) {
		this.context = context;
		this.minLeftRightFlingDistance = minFlingDistance;
		CommonGestureHandler.minFlingVelocity = minFlingVelocity;
		
		if(isDebugMode) CommonLogger.log("CommonGestureHandler", "Current min Fling distance = " + minLeftRightFlingDistance);
		if(isDebugMode) CommonLogger.log("CommonGestureHandler", "Current min Fling velocity = " + minFlingVelocity);
	}
	
	public void setMinFlingDistance(int minFlingDistance) {
		this.minLeftRightFlingDistance = minFlingDistance;
		this.minTopBottomFlingDistance = minFlingDistance;
	}
	public void setMinLeftRightFlingDistance(int minFlingDistance) {
		this.minLeftRightFlingDistance = minFlingDistance;
	}
	public void setMinTopBottomFlingDistance(int minFlingDistance) {
		this.minTopBottomFlingDistance = minFlingDistance;
	}
	public void setMinFlingVelocity(int minFlingVelocity) {
		CommonGestureHandler.minFlingVelocity = minFlingVelocity;
	}
	
	public void setDebugMode(boolean isDebugMode) {
		this.isDebugMode = isDebugMode;
	}
	
	/**
	 * Made at first use: a handler may be built in an activity's field initialisers, before the
	 * activity has the base context that the detector reads its configuration from.
	 */
	public GestureDetector getGestureDetector() {
		if(gestureDetector == null)
			gestureDetector = new GestureDetector(context, new GestureListener());
		return gestureDetector;
	}
	
	/**
	 * Returning true even when no gesture matched keeps the view delivering the whole touch
	 * sequence, so the detector sees the up event that completes a fling or tap.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		getGestureDetector().onTouchEvent(event);
		return true;
	}
	public abstract boolean handleLeftToRight();
	public abstract boolean handleRightToLeft();
	public abstract boolean handleTopToBottom();
	public abstract boolean handleBottomToTop();
	public abstract boolean handleSingleTap();
	public abstract boolean handleDoubleTap();
	
	// Predefined listener
	public static class CommonGestureListener extends CommonGestureHandler {
		public CommonGestureListener(Context context, int minFlingDistance, int minFlingVelocity) {
			super(context, minFlingDistance, minFlingVelocity);
		}
		@Override
		public boolean handleBottomToTop() { return false; }
		@Override
		public boolean handleDoubleTap() { return false; }
		@Override
		public boolean handleLeftToRight() { return false; }
		@Override
		public boolean handleRightToLeft() { return false; }
		@Override
		public boolean handleSingleTap() { return false; }
		@Override
		public boolean handleTopToBottom() { return false; }
	}
	
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		 @Override
		 public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			 // Horizontal cases are tested first, so a diagonal fling passing both axes counts as
			 // horizontal; e.g. with defaults, 80 px right and 120 px down at 300 px/s horizontal
			 // speed calls handleLeftToRight. Travel is signed end minus start, speed only by
			 // magnitude.
			 if (e2.getX() - e1.getX() > minLeftRightFlingDistance && Math.abs(velocityX) > minFlingVelocity) {
				 return handleLeftToRight();
			 } else if (e1.getX() - e2.getX() > minLeftRightFlingDistance && Math.abs(velocityX) > minFlingVelocity) {
				 return handleRightToLeft();
			 } else if (e2.getY() - e1.getY() > minTopBottomFlingDistance && Math.abs(velocityY) > minFlingVelocity) {
				 return handleTopToBottom();
			 } else if (e1.getY() - e2.getY() > minTopBottomFlingDistance && Math.abs(velocityY) > minFlingVelocity) {
				 return handleBottomToTop();
			 }
			 // Comparisons are strict, so travel of exactly 60 px or a speed of exactly 200 on
			 // every axis leaves the fling unhandled.
			 return false;
		 }
		 
		 @Override
		 public boolean onSingleTapConfirmed(MotionEvent e) {
			 // Called only once the detector has ruled out a double tap, so one touch never
			 // reaches both tap callbacks.
			 return handleSingleTap();
		 }
		 
		 @Override
		 public boolean onDoubleTap (MotionEvent e) {
			 return handleDoubleTap();
		 }
	}
}
