/*
 * Keeps two independent last-in-first-out undo stacks: one of Undoable actions, reversed by
 * calling their undo, and one of integer type codes. A popped type code either unloads the drag
 * panel for text or image codes or calls undoDraw on the scribble view. Registering in one stack
 * never touches the other.
 */
package com.velnedor.hiLearningProduct.undo;

import com.velnedor.commonui.framework.ScribbleView;
import com.velnedor.hiLearningProduct.DragPanelBuilder;

import java.util.ArrayList;
import java.util.List;

public class UndoManager {
    public static int TYPE_TEXT = 22001;
    public static int TYPE_IMAGE = 22002;
    public static int TYPE_SCRIBBLE = 22003;

    private List<Undoable> undoList;
    private List<Integer> undoTypeList;

    private ScribbleView scribbleView;
    private DragPanelBuilder dragPanelBuilder;

    public UndoManager(){
        undoList = new ArrayList<>();
        undoTypeList = new ArrayList<>();
    }

    /**
     * Either argument may be null; undoByType then skips that kind of undo.
     */
    public UndoManager(ScribbleView scribbleView, DragPanelBuilder dragPanelBuilder) {
        this();
        this.scribbleView = scribbleView;
        this.dragPanelBuilder = dragPanelBuilder;
    }

    public void registerUndoable(Undoable undoable){
        undoList.add(undoable);
    }

    public void registerUndoableType(int type){
        undoTypeList.add(new Integer(type));
    }

    public void undo(){
        if(undoList.size() > 0){
            Undoable action = undoList.remove(undoList.size() - 1);
            action.undo();
        }
    }

    /**
     * The newest code is removed even when it matches no constant or its view or builder is null,
     * in which case nothing else happens.
     */
    public void undoByType(){
        if(undoTypeList.size() > 0){
            int type = undoTypeList.remove(undoTypeList.size() - 1);
            if(type == TYPE_TEXT || type == TYPE_IMAGE){
                if(dragPanelBuilder != null)
                    dragPanelBuilder.unloadDragPanel();

            } else if(type == TYPE_SCRIBBLE) {
                if(scribbleView != null)
                    scribbleView.undoDraw();
            }
        }
    }

    /**
     * Both lists are null afterwards, so any later register or undo call throws
     * NullPointerException.
     */
    public void cleanResources() {
        undoList.clear();
        undoTypeList.clear();

        undoList = null;
        undoTypeList = null;
    }
}
