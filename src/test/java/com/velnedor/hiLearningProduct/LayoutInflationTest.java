/*
 * Inflates every layout resource the app defines, found by reflecting over R.layout, and collects
 * each failure's layout name and message so that one run reports every broken layout at once.
 */
package com.velnedor.hiLearningProduct;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutInflationTest {

	/** Every layout of the app inflates: its tags name existing view classes and its references resolve. */
	@Test
	public void everyLayoutInflates() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LayoutInflater inflater = LayoutInflater.from(activity);
		List<String> failed = new ArrayList<>();
		Field[] layouts = R.layout.class.getFields();
		for (Field layout : layouts) {
			try {
				// The FrameLayout supplies root layout params without attaching the result, and
				// the plain Activity supplies a themed context.
				inflater.inflate(layout.getInt(null), new FrameLayout(activity), false);
			} catch (RuntimeException e) {
				failed.add(layout.getName() + ": " + e.getMessage());
			}
		}
		// The lower bound fails the test if reflection finds too few layouts, which would
		// otherwise let an empty loop pass.
		assertTrue(layouts.length >= 53);
		assertTrue(String.join("\n", failed), failed.isEmpty());
	}
}
