/*
 * Wraps another selection listener and forwards a selection only when its position differs from
 * the previous one, so a repeat of the same position, or position 0 before any other, is
 * swallowed; nothing-selected events always pass through.
 */
package com.velnedor.hiLearningProduct.core;

import android.view.View;
import android.widget.AdapterView;

public class OnItemUserSelectedListener implements AdapterView.OnItemSelectedListener {
	private AdapterView.OnItemSelectedListener	listener;
	private int									lastPosition;
	
	public OnItemUserSelectedListener(AdapterView.OnItemSelectedListener userListener) {
		listener = userListener;
		lastPosition = 0;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (lastPosition != position)
			listener.onItemSelected(parent, view, position, id);
		lastPosition = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		listener.onNothingSelected(parent);
	}
	
}
