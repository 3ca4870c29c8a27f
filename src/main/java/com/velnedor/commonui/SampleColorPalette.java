/*
 * Colours the sample views of a palette panel from a fixed table and wires all of them to one
 * click listener.
 */
package com.velnedor.commonui;

import android.view.View;

/**
 * The sample colours of a palette panel. The panel's sample views must have consecutive IDs in
 * the order of colors, so that a view's ID minus the first ID is its colour index. A panel
 * holds one sample view for each colour.
 */
public class SampleColorPalette {
	/**
	 * The table is public and not final, so any caller that changes it alters every panel made
	 * afterwards.
	 */
	public static int[] colors = {
		0xFF000000, 0xFFFFFFFF, 0xFFFF0000, 0xFFFF8000, 0xFFFFFF00,
		0xFF00C000, 0xFF0000FF, 0xFF800080
	};

	/**
	 * Gives each sample view of the panel its colour and the click listener; missing views are
	 * skipped.
	 */
	public static void create(int firstSampleViewID, View palettePanel, View.OnClickListener listener) {
		for (int i = 0; i < colors.length; i++) {
			// Views are found by offset: with a first ID of 100, colors[2] goes to the view with
			// ID 102.
			View sampleView = palettePanel.findViewById(firstSampleViewID + i);
			if (sampleView != null) {
				sampleView.setBackgroundColor(colors[i]);
				sampleView.setOnClickListener(listener);
			}
		}
	}
}
