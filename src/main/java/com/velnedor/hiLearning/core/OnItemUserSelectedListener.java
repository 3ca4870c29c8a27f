/*
 * Wraps an AdapterView selection listener and forwards a selection only when its position differs
 * from the previous one, passing nothing-selected events straight through.
 */
package com.velnedor.hiLearning.core;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

public class OnItemUserSelectedListener implements OnItemSelectedListener{
	 
	private OnItemSelectedListener listener;
	private int lastPosition;
	
	public OnItemUserSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
		// Starting at 0 means a first selection of position 0 is not forwarded.
		lastPosition = 0;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		if(lastPosition != position) listener.onItemSelected(parent, v, position, id);
		lastPosition = position;
	}
 
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		listener.onNothingSelected(parent);
	}
}
