/*
 * Contract for frame handlers: load a frame, hide the keyboard.
 */
package com.velnedor.hiLearningProduct.interfaceDef;

public interface FrameHandlerInterface {	
	
	public void loadFrame();
	
	public void hideInputKeyboard();

	
}
