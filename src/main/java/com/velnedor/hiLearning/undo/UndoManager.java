/*
 * Keeps two independent last-in-first-out stacks. undo() pops an Undoable and calls it, while
 * undoByType() pops a type code and uses it to choose between unloading a drag panel and undoing a
 * scribble stroke. Callers push onto a stack with the register methods, and each undo call removes
 * only the newest entry and does nothing when its stack is empty.
 */
package com.velnedor.hiLearning.undo;

import com.velnedor.commonUI.framework.ScribbleView;
import com.velnedor.hiLearning.DragPanelBuilder;

import java.util.ArrayList;
import java.util.List;

public class UndoManager {

	public static int TYPE_TEXT = 22001;
	public static int TYPE_IMAGE = 22002;
	public static int TYPE_SCRIBBLE = 22003;

	private List<Undoable> undoList = new ArrayList<Undoable>();
	private List<Integer> undoTypeList = new ArrayList<Integer>();

	private DragPanelBuilder dragPanelBuilder;
	private ScribbleView scribbleView;

	public UndoManager() {
		// Nothing
	}

	public UndoManager(ScribbleView _scribbleView, DragPanelBuilder _builder) {
		this();
		scribbleView = _scribbleView;
		dragPanelBuilder = _builder;
	}

	public void registerUndoable(Undoable undoable) {
		undoList.add(undoable);
	}

	public void registerUndoableType(int undoableType) {
		undoTypeList.add(new Integer(undoableType));
	}

	public void undo() {
		if (undoList.size() > 0) {
			Undoable undoable = undoList.remove(undoList.size() - 1);
			undoable.undo();
		}
	}

	public void undoByType() {
		if (undoTypeList.size() > 0) {
			int undoableType = undoTypeList.remove(undoTypeList
					.size() - 1).intValue();

			// Text and image entries both unload the drag panel. An unknown code is popped and
			// otherwise ignored, as is an entry whose target was not given to the constructor.
			if (undoableType == TYPE_TEXT || undoableType == TYPE_IMAGE) {
				if (dragPanelBuilder != null) {
					dragPanelBuilder.unloadDragPanel();
				}
			} else if (undoableType == TYPE_SCRIBBLE) {
				if (scribbleView != null) {
					scribbleView.undoDraw();
				}
			}

		}
	}

	public void cleanResources() {
		undoList.clear();
		undoTypeList.clear();
		undoList = null;
		undoTypeList = null;
	}

}
