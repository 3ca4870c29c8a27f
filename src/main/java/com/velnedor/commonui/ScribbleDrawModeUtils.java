/*
 * Converts the alternate scribble mode between its stored int form and a boolean, and gives the
 * default used when nothing is saved.
 */
package com.velnedor.commonui;

import android.content.Context;

/**
 * Decides and stores the alternate scribble draw mode, in which the eraser paints the background
 * colour instead of clearing pixels.
 */
public class ScribbleDrawModeUtils {
	public static final int ALTER_MODE_OFF = 0;
	public static final int ALTER_MODE_ON = 1;

	/**
	 * The mode for a device with no saved choice. Strokes are kept in an off-screen software
	 * bitmap, where clearing pixels works on every device, so the normal eraser is chosen.
	 */
	public static boolean decideAlterScribbleMode(Context context) {
		return false;
	}

	/** @return 1 for on, 0 for off; never -1, which the preferences keep for "not saved" */
	public static int booleanToValue(boolean isAlterMode) {
		return isAlterMode ? ALTER_MODE_ON : ALTER_MODE_OFF;
	}

	public static boolean valueToBoolean(int value) {
		// Any value other than 1 reads as off, so the -1 "not saved" marker also gives false.
		return value == ALTER_MODE_ON;
	}
}
