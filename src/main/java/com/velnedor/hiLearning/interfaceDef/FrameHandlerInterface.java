/*
 * Contract for frame handlers: hide the input keyboard and load the frame.
 */
package com.velnedor.hiLearning.interfaceDef;

public interface FrameHandlerInterface {
	void hideInputKeyboard();
	void loadFrame();
}
