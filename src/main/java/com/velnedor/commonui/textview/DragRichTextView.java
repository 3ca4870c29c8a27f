/*
 * A TextView whose touch handling can be switched off, so that its parent gets the touches
 * instead.
 */
package com.velnedor.commonui.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A text view of a text box on the page. With touch handling off it takes no touches, so the
 * layout holding it can select and drag the box even when the text has links.
 */
public class DragRichTextView extends TextView {
	private boolean isTouchHandled = true;

	public DragRichTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void enableTouchHandle(boolean isTouchHandled) {
		this.isTouchHandled = isTouchHandled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When off, false is returned before super runs, so the TextView ignores the touch, links
		// included, and the touch goes to the parent.
		return isTouchHandled && super.onTouchEvent(event);
	}
}
