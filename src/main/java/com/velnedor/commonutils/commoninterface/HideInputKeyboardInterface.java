/*
 * A single callback for hiding the soft keyboard on demand.
 */
package com.velnedor.commonutils.commoninterface;

/**
 * Implemented by dialogs that hide the soft keyboard when they close.
 */
public interface HideInputKeyboardInterface
{
	public void hideInputKeyboard();
}
