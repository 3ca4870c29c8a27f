/*
 * Checks that each of the two preference activities and its static getters agree on every setting.
 * Each activity is built under Robolectric, and every top-level preference on its screen is paired
 * by key with a getter found by reflection. A check box is compared with its getter, flipped, and
 * compared again. Any other preference is treated as an edit-text preference: it is compared as
 * text, set to "7" and read back.
 */
package com.velnedor.hiLearningProduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import java.lang.reflect.Method;
import java.util.Objects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ixroZa.MainPreferenceActivity;

@RunWith(RobolectricTestRunner.class)
public class PreferenceScreenTest {

	/**
	 * J35: each setting on the two preference screens shows what its getter returns, and a value
	 * entered on the screen is what the getter returns afterwards.
	 */
	@SuppressWarnings("deprecation")
	@Test
	public void screensStoreWhatGettersReturn() throws Exception {
		// The raw Class array is assigned to a bounded wildcard without a check; both entries must
		// extend PreferenceActivity for getPreferenceScreen to exist.
		for (Class<? extends PreferenceActivity> type : new Class[] {
				HiLearningPreferenceActivity.class, MainPreferenceActivity.class }) {
			PreferenceActivity activity = Robolectric.buildActivity(type).setup().get();
			PreferenceScreen screen = activity.getPreferenceScreen();
			// Only the screen's direct children are visited, and any child that is not a check box
			// must be an EditTextPreference or the cast below throws.
			for (int i = 0; i < screen.getPreferenceCount(); i++) {
				Preference preference = screen.getPreference(i);
				Method getter = getter(type, preference.getKey());
				assertNotNull(preference.getKey(), getter);
				if (preference instanceof CheckBoxPreference) {
					CheckBoxPreference box = (CheckBoxPreference) preference;
					// The getter is invoked with a null target, so it must be static; its boxed
					// Boolean is compared with the box state.
					assertEquals(preference.getKey(), box.isChecked(), getter.invoke(null, activity));
					box.setChecked(!box.isChecked());
					assertEquals(preference.getKey(), box.isChecked(), getter.invoke(null, activity));
				} else {
					EditTextPreference edit = (EditTextPreference) preference;
					// A null text counts as "", and the getter's value goes through
					// String.valueOf, so a numeric getter compares as text, e.g. int 0 against
					// "0".
					assertEquals(preference.getKey(), Objects.toString(edit.getText(), ""),
							String.valueOf(getter.invoke(null, activity)));
					edit.setText("7");
					assertEquals(preference.getKey(), "7", String.valueOf(getter.invoke(null, activity)));
				}
			}
		}
	}

	/**
	 * The name match ignores case, so key "serverIP" finds getServerIP. Only public methods
	 * (getMethods) taking exactly one Context qualify, and the first match wins; null lets the
	 * assertNotNull report the key.
	 */
	private static Method getter(Class<?> type, String key) {
		for (Method method : type.getMethods()) {
			if (method.getName().equalsIgnoreCase("get" + key)
					&& method.getParameterCount() == 1 && method.getParameterTypes()[0] == Context.class) {
				return method;
			}
		}
		return null;
	}
}
