/*
 * Contract for a drawing surface: pen colour and width, two kinds of eraser, and undo of the last
 * stroke. It is met by the drawing view and by the builder that forwards calls to it.
 */
package com.velnedor.commonui.framework;

/**
 * The drawing surface the side menus and the undo manager talk to.
 */
public interface ScribbleView {
	/** Takes back the last stroke. */
	public void undoDraw();
	/** Pen colour (ARGB); leaves eraser mode. */
	public void changePaintColor(int color);
	/** Pen width in pixels. */
	public void changeStrokeWidth(int width);
	public int getCurrentPaintColor();
	public int getCurrentStrokeWidth();
	/** Eraser that clears pixels along a stroke of the given width. */
	public void eraserDraw(float width);
	/** Eraser that paints the background colour instead of clearing pixels. */
	public void drawBackColor();
}
