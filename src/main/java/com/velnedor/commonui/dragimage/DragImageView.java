/*
 * Keeps the images placed on the page as private bitmap copies in a placed stack and a redo stack,
 * and draws them with their matrices in two ways: onto the screen in onDraw and into one cached
 * transparent bitmap handed out by getViewBitmap. Every change to the stacks goes through
 * changed(), which marks the cached bitmap stale and requests a redraw, so the next getViewBitmap
 * paints it again. A new placement drops and recycles the redo stack. The panel handler is told to
 * unload its panel only after the copy is made.
 */
package com.velnedor.commonui.dragimage;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

import com.velnedor.commonui.framework.CommonPanelHandler;
import com.velnedor.commonui.framework.ImageCompositeViewHandler;
import com.velnedor.commonutils.utils.CommonLogger;

/**
 * Shows the images placed on the page, each with its own copy of the bitmap, and renders them
 * into one transparent view bitmap.
 */
public class DragImageView extends View implements ImageCompositeViewHandler {
	/**
	 * Placed images in order; later entries are drawn over earlier ones.
	 */
	private final List<DragImage> dragImageList = new ArrayList<DragImage>();
	/**
	 * Images taken off by undo, with the last undone at the end; their bitmaps stay alive until a
	 * new add or clearView recycles them.
	 */
	private final List<DragImage> redoImageList = new ArrayList<DragImage>();
	/**
	 * Bitmap filtering smooths images that their matrix scales or rotates.
	 */
	private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	private CommonPanelHandler panelHandler = null;
	private Bitmap viewBitmap = null;
	/**
	 * Set by changed() and by a newly made view bitmap; getViewBitmap paints only while it is
	 * true.
	 */
	private boolean isViewBitmapDirty = true;
	private boolean isModified = false;
	private boolean isDebugMode = false;

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setPanelHandler(CommonPanelHandler panelHandler) {
		this.panelHandler = panelHandler;
	}

	@Override
	public void setDebugMode(boolean isDebugMode) {
		this.isDebugMode = isDebugMode;
	}

	/**
	 * Copies the image's bitmap before the panel handler unloads (and may recycle) the panel.
	 */
	@Override
	public void addDragImage(DragImage dragImage) {
		if (dragImage == null || dragImage.getBitmap() == null || dragImage.getBitmap().isRecycled()) {
			return;
		}
		// The ARGB_8888 copy is immutable and owned by the placed image; recycleImages frees it
		// later.
		DragImage placedImage = new DragImage(dragImage.getBitmap().copy(Bitmap.Config.ARGB_8888, false),
				dragImage.getImageMatrix());
		placedImage.setFilePath(dragImage.getFilePath());
		dragImageList.add(placedImage);
		// A new placement ends the redo history. E.g. with A and B placed and B undone, adding C
		// recycles B's copy for good.
		recycleImages(redoImageList);
		isModified = true;
		changed();
		if (isDebugMode) {
			CommonLogger.log(getClass().getSimpleName(), "addDragImage : count = " + dragImageList.size());
		}
		if (panelHandler != null) {
			panelHandler.unloadDragPanel();
		}
	}

	@Override
	public void undoDragImage() {
		if (!dragImageList.isEmpty()) {
			// The bitmap is moved, not recycled, so redoDragImage can put the same image back on
			// top.
			redoImageList.add(dragImageList.remove(dragImageList.size() - 1));
			changed();
		}
	}

	@Override
	public void redoDragImage() {
		if (!redoImageList.isEmpty()) {
			dragImageList.add(redoImageList.remove(redoImageList.size() - 1));
			changed();
		}
	}

	/**
	 * @return the placed images on a transparent bitmap of the view size; null before layout
	 */
	@Override
	public Bitmap getViewBitmap() {
		if (getWidth() <= 0 || getHeight() <= 0) {
			return null;
		}
		// The cached bitmap is made again when it is missing, recycled or of an old view size; a
		// fresh bitmap is marked dirty so it gets painted.
		if (viewBitmap == null || viewBitmap.isRecycled()
				|| viewBitmap.getWidth() != getWidth() || viewBitmap.getHeight() != getHeight()) {
			if (viewBitmap != null && !viewBitmap.isRecycled()) {
				viewBitmap.recycle();
			}
			viewBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			isViewBitmapDirty = true;
		}
		if (isViewBitmapDirty) {
			Canvas canvas = new Canvas(viewBitmap);
			// The cached bitmap still holds the last rendering, so its pixels are cleared before
			// the images are drawn again.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			drawImages(canvas);
			isViewBitmapDirty = false;
		}
		return viewBitmap;
	}

	/** One flattened layer holds any number of images. */
	@Override
	public boolean isImageContainerFull() {
		return false;
	}

	/** True once an image was added since the last clearView. */
	public boolean isModified() {
		return isModified;
	}

	public void clearView() {
		// The bitmaps of both stacks are recycled; the cached view bitmap is kept and only marked
		// stale.
		recycleImages(dragImageList);
		recycleImages(redoImageList);
		isModified = false;
		changed();
	}

	@Override
	public void cleanResources() {
		clearView();
		if (viewBitmap != null && !viewBitmap.isRecycled()) {
			viewBitmap.recycle();
		}
		// A later getViewBitmap makes a new bitmap of the current view size.
		viewBitmap = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawImages(canvas);
	}

	/**
	 * Shared by onDraw and getViewBitmap, so the screen and the exported bitmap show the same
	 * images in the same order.
	 */
	private void drawImages(Canvas canvas) {
		for (DragImage dragImage : dragImageList) {
			canvas.drawBitmap(dragImage.getBitmap(), dragImage.getImageMatrix(), imagePaint);
		}
	}

	private void changed() {
		isViewBitmapDirty = true;
		invalidate();
	}

	/**
	 * Recycles every bitmap in the list and empties it; only lists whose bitmaps this view owns
	 * are passed in.
	 */
	private static void recycleImages(List<DragImage> imageList) {
		for (DragImage dragImage : imageList) {
			dragImage.getBitmap().recycle();
		}
		imageList.clear();
	}
}
