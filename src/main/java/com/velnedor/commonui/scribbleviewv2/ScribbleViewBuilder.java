/*
 * Inflates a drawing view layout into a dock of the activity, finds the UIRenderScribbleView in it
 * and forwards every drawing call to it. In async mode, a second layout with an ImageView is
 * inflated into another dock. showPreview then swaps between the live view and that image, which
 * holds a copy of the drawing bitmap. startDraw brings the live view back before touches are
 * accepted.
 */
package com.velnedor.commonui.scribbleviewv2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velnedor.commonui.framework.ScribbleView;
import com.velnedor.commonui.scribbleview.UIRenderScribbleView;
import com.velnedor.graphic.BitmapRecycleUtils;

/**
 * Inflates the drawing view into its dock layout of the activity and hands the drawing calls to
 * it. In async mode a still preview of the strokes, in its own dock, stands in for the live view
 * while dialogs are shown over it.
 */
public class ScribbleViewBuilder implements ScribbleView {
	/**
	 * Fixed at construction; the preview fields stay null when it is false.
	 */
	private final boolean isAsyncDraw;
	private final ViewGroup scribbleViewDockLayout;
	private ViewGroup previewDockLayout = null;
	private UIRenderScribbleView scribbleView;
	private ImageView previewView = null;
	/**
	 * Starts false to match the preview starting INVISIBLE; showPreview uses it to skip repeated
	 * calls.
	 */
	private boolean isPreviewShown = false;

	public ScribbleViewBuilder(Activity activity, boolean isAsyncDraw, int dockLayoutID,
			int scribbleViewLayoutID, int asyncScribbleViewLayoutID, int scribbleViewID,
			int previewDockLayoutID, int previewLayoutID, int previewViewID) {
		this.isAsyncDraw = isAsyncDraw;
		LayoutInflater inflater = LayoutInflater.from(activity);
		scribbleViewDockLayout = (ViewGroup) activity.findViewById(dockLayoutID);
		// The async and plain layouts are alternatives; either one must contain a
		// UIRenderScribbleView with scribbleViewID, or the cast fails.
		inflater.inflate(isAsyncDraw ? asyncScribbleViewLayoutID : scribbleViewLayoutID, scribbleViewDockLayout);
		scribbleView = (UIRenderScribbleView) scribbleViewDockLayout.findViewById(scribbleViewID);
		if (isAsyncDraw) {
			previewDockLayout = (ViewGroup) activity.findViewById(previewDockLayoutID);
			inflater.inflate(previewLayoutID, previewDockLayout);
			previewView = (ImageView) previewDockLayout.findViewById(previewViewID);
			// The preview starts hidden, so the live view is the one seen and touched.
			previewView.setVisibility(View.INVISIBLE);
		}
	}

	/** Takes strokes from touches; in async mode the live view comes back from a preview. */
	public void startDraw() {
		showPreview(false);
		scribbleView.startDraw();
	}

	public void stopDraw() {
		scribbleView.stopDraw();
	}

	public void clearDraw() {
		scribbleView.clearDraw();
	}

	@Override
	public void undoDraw() {
		scribbleView.undoDraw();
	}

	public void redoDraw() {
		scribbleView.redoDraw();
	}

	public boolean isModified() {
		return scribbleView.isModified();
	}

	public Bitmap getDrawingBitmap() {
		return scribbleView.getDrawingBitmap();
	}

	@Override
	public void eraserDraw(float width) {
		scribbleView.eraserDraw(width);
	}

	@Override
	public void drawBackColor() {
		scribbleView.drawBackColor();
	}

	@Override
	public void changePaintColor(int color) {
		scribbleView.changePaintColor(color);
	}

	@Override
	public void changeStrokeWidth(int width) {
		scribbleView.changeStrokeWidth(width);
	}

	@Override
	public int getCurrentPaintColor() {
		return scribbleView.getCurrentPaintColor();
	}

	@Override
	public int getCurrentStrokeWidth() {
		return scribbleView.getCurrentStrokeWidth();
	}

	/**
	 * Async mode only (a no-op otherwise): shows a still image of the strokes in place of the live
	 * view, so that views over it can be seen and touched, or brings the live view back.
	 */
	public void showPreview(boolean show) {
		// A repeated call with the same value returns early, so no second copy is made and a shown
		// copy is not released twice.
		if (!isAsyncDraw || show == isPreviewShown) {
			return;
		}
		isPreviewShown = show;
		if (show) {
			Bitmap drawingBitmap = scribbleView.getDrawingBitmap();
			// A copy lets the preview keep its image while the live view's bitmap is drawn again
			// or recycled; it is null before the view has a size.
			previewView.setImageBitmap(drawingBitmap == null ? null : drawingBitmap.copy(Bitmap.Config.ARGB_8888, false));
			previewView.setVisibility(View.VISIBLE);
			scribbleView.setVisibility(View.INVISIBLE);
		} else {
			// The live view is shown before the preview is hidden and its copy is handed to
			// BitmapRecycleUtils.
			scribbleView.setVisibility(View.VISIBLE);
			previewView.setVisibility(View.INVISIBLE);
			BitmapRecycleUtils.recycleBitmapInsideImageView(previewView);
		}
	}

	/** Hides or shows the whole drawing layer, live view and preview alike. */
	public void hide(boolean hidden) {
		int visibility = hidden ? View.INVISIBLE : View.VISIBLE;
		scribbleViewDockLayout.setVisibility(visibility);
		// Null in plain mode, where there is only the drawing dock.
		if (previewDockLayout != null) {
			previewDockLayout.setVisibility(visibility);
		}
	}

	/** Frees the drawing bitmap; the next clearDraw or stroke makes a new one. */
	public void recycleBitmap() {
		scribbleView.recycleBitmap();
	}

	public void cleanResources() {
		scribbleView.cleanResources();
		// previewView is null in plain mode.
		if (previewView != null) {
			BitmapRecycleUtils.recycleBitmapInsideImageView(previewView);
		}
	}
}
