/*
 * Single-method callback that UndoManager.undo() pops from its stack and invokes.
 */
package com.velnedor.hiLearning.undo;

public interface Undoable {
	
	public void undo();
}
