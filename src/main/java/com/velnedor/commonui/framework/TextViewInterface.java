package com.velnedor.commonui.framework;

import android.widget.TextView;

/**
 * A handler of editable text views.
 */
public interface TextViewInterface {
	/**
	 * Saves the text view of the current text box as an image. Handlers that keep no images do
	 * nothing.
	 */
	public default void saveCurrentTextViewToImage(TextView textView, int viewWidth) {
	}
}
