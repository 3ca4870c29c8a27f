/*
 * Reads the device's scaled paging touch slop and minimum fling velocity from Android's
 * ViewConfiguration into public static fields that other classes read directly. Those fields stay
 * zero until initialize has been called once with a Context.
 */
package com.velnedor.gestureinput.gestureconfig;

import android.content.Context;
import android.view.ViewConfiguration;

import com.velnedor.commonutils.utils.CommonLogger;

public class ViewConfigurationGetter {
	private static ViewConfigurationGetter config = new ViewConfigurationGetter();
	public static int scaledPagingTouchSlop;
	public static int scaledMinimumFlingVelocity;

	private ViewConfigurationGetter() {

	}

	public static ViewConfigurationGetter getInstance() {
		return config;
	}

	public void initialize(Context context) {
		final ViewConfiguration configuration = ViewConfiguration.get(context);

		configuration.getScaledPagingTouchSlop();

		// Scaled values are in pixels for the display of the given Context.
		scaledPagingTouchSlop = configuration.getScaledPagingTouchSlop();
		scaledMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		CommonLogger.log(this.getClass().getSimpleName(), "Device ScaledPagingTouchSlop = " + scaledPagingTouchSlop);
		CommonLogger.log(this.getClass().getSimpleName(), "Device ScaledMinimumFlingVelocity = " + scaledMinimumFlingVelocity);
	}
}
