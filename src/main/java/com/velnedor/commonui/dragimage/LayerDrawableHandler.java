/*
 * Turns each placed image into a display-sized bitmap layer, drawn once at its matrix position,
 * and keeps the layers in a placed stack and a redo stack. After every add, undo or redo, the
 * whole stack is built again into a LayerDrawable on the target image view. Adding stops at
 * numberOfDisplayBitmap layers, counted over the placed stack only, so an undo frees a slot.
 * getViewBitmap flattens the layers into a new bitmap on each call.
 */
package com.velnedor.commonui.dragimage;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

import com.velnedor.commonui.framework.CommonPanelHandler;
import com.velnedor.commonui.framework.ImageCompositeViewHandler;

/**
 * Shows each placed image as one display-sized layer of a LayerDrawable on the target image
 * view, up to numberOfDisplayBitmap layers.
 */
public class LayerDrawableHandler implements ImageCompositeViewHandler {
	private final int numberOfDisplayBitmap;
	private final Activity activity;
	private final Point displayDimension;
	private final ImageView targetImageView;
	/**
	 * Layers in placing order; each one already holds its image at its final place.
	 */
	private final List<Bitmap> layerList = new ArrayList<Bitmap>();
	private final List<Bitmap> redoLayerList = new ArrayList<Bitmap>();
	private CommonPanelHandler panelHandler = null;

	public LayerDrawableHandler(int numberOfDisplayBitmap, Activity activity, Point displayDimension, ImageView targetImageView) {
		this.numberOfDisplayBitmap = numberOfDisplayBitmap;
		this.activity = activity;
		this.displayDimension = displayDimension;
		this.targetImageView = targetImageView;
	}

	@Override
	public void setPanelHandler(CommonPanelHandler panelHandler) {
		this.panelHandler = panelHandler;
	}

	@Override
	public void setDebugMode(boolean isDebugMode) {
	}

	@Override
	public void addDragImage(DragImage dragImage) {
		// When full, the image is dropped without notice and the panel handler is not called, so
		// the panel stays loaded. E.g. with a limit of 3 and three layers placed, a fourth add
		// returns here; after one undo it is accepted.
		if (dragImage == null || dragImage.getBitmap() == null || isImageContainerFull()) {
			return;
		}
		// The layer has the full display size, so layers stack at 0,0 and the image matrix is
		// applied only here.
		Bitmap layer = Bitmap.createBitmap(displayDimension.x, displayDimension.y, Bitmap.Config.ARGB_8888);
		new Canvas(layer).drawBitmap(dragImage.getBitmap(), dragImage.getImageMatrix(), new Paint(Paint.FILTER_BITMAP_FLAG));
		layerList.add(layer);
		// A new layer ends the redo history and frees the bitmaps of the undone layers.
		recycle(redoLayerList);
		updateTargetImageView();
		if (panelHandler != null) {
			panelHandler.unloadDragPanel();
		}
	}

	@Override
	public void undoDragImage() {
		if (!layerList.isEmpty()) {
			redoLayerList.add(layerList.remove(layerList.size() - 1));
			updateTargetImageView();
		}
	}

	@Override
	public void redoDragImage() {
		if (!redoLayerList.isEmpty()) {
			layerList.add(redoLayerList.remove(redoLayerList.size() - 1));
			updateTargetImageView();
		}
	}

	@Override
	public Bitmap getViewBitmap() {
		// A fresh bitmap is made on each call, with the layers drawn at the origin in order.
		Bitmap viewBitmap = Bitmap.createBitmap(displayDimension.x, displayDimension.y, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(viewBitmap);
		for (Bitmap layer : layerList) {
			canvas.drawBitmap(layer, 0, 0, null);
		}
		return viewBitmap;
	}

	@Override
	public boolean isImageContainerFull() {
		return layerList.size() >= numberOfDisplayBitmap;
	}

	@Override
	public void cleanResources() {
		if (targetImageView != null) {
			// The drawable is detached before the layers are recycled, so the view no longer draws
			// bitmaps that have been freed.
			targetImageView.setImageDrawable(null);
		}
		recycle(layerList);
		recycle(redoLayerList);
	}

	private void updateTargetImageView() {
		if (targetImageView == null) {
			return;
		}
		// All layers are wrapped anew on each change; with no layers left, the view shows no
		// drawable.
		Drawable[] layers = new Drawable[layerList.size()];
		for (int i = 0; i < layers.length; i++) {
			layers[i] = new BitmapDrawable(activity.getResources(), layerList.get(i));
		}
		targetImageView.setImageDrawable(layers.length > 0 ? new LayerDrawable(layers) : null);
	}

	private static void recycle(List<Bitmap> bitmapList) {
		for (Bitmap bitmap : bitmapList) {
			bitmap.recycle();
		}
		bitmapList.clear();
	}
}
