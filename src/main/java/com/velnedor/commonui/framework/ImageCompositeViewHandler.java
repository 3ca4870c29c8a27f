/*
 * Contract shared by DragImageView and LayerDrawableHandler: images are added, undone and redone
 * as a stack and flattened on request, and the panel handler is called back after an add.
 * isImageContainerFull lets callers refuse new images.
 */
package com.velnedor.commonui.framework;

import android.graphics.Bitmap;

import com.velnedor.commonui.dragimage.DragImage;

/**
 * Holds the images placed on a page and gives them back as one bitmap.
 */
public interface ImageCompositeViewHandler {
	public void setPanelHandler(CommonPanelHandler panelHandler);
	public void setDebugMode(boolean isDebugMode);
	/** Places the image; the handler keeps its own copy of the bitmap. */
	public void addDragImage(DragImage dragImage);
	public void undoDragImage();
	public void redoDragImage();
	/** A transparent bitmap of all placed images; the caller must not recycle it. */
	public Bitmap getViewBitmap();
	public boolean isImageContainerFull();
	public void cleanResources();
}
