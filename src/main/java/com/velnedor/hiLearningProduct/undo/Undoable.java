/*
 * A single action that UndoManager pops from its stack and reverses.
 */
package com.velnedor.hiLearningProduct.undo;

public interface Undoable {
    void undo();
}
