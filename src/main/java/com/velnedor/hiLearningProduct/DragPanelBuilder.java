/*
 * Manages a drag panel where an image or text image is previewed and transformed, then committed
 * either to an image composite handler or, for text images, to the page content synchronizer.
 * detectImageCompositeMode chooses between drawing into the DragImageView and a layer drawable
 * stack, based on free heap. prepareImageCompositeViewHandler must follow it before any save, undo
 * or redo. Loading a new preview first commits any panel already loaded, then inflates a fresh
 * panel into the drag layout and shows it.
 */
package com.velnedor.hiLearningProduct;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velnedor.commonui.dragimage.DragImage;
import com.velnedor.commonui.dragimage.DragImageView;
import com.velnedor.commonui.dragimage.LayerDrawableHandler;
import com.velnedor.commonui.framework.CommonPanelHandler;
import com.velnedor.commonui.framework.CommonUIViewHandler;
import com.velnedor.commonui.framework.ImageCompositeViewHandler;
import com.velnedor.commonui.transformimageview.MatrixTransformImageView;
import com.velnedor.commonutils.commoninterface.CommonDefineInterface;
import com.velnedor.commonutils.device.SystemInfoUtils;
import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.commonutils.utils.UIHelper;
import com.velnedor.graphic.BitmapRecycleUtils;
import com.velnedor.graphic.GraphicUtils;
import com.velnedor.graphic.interfacedef.GraphicInterface;
import com.velnedor.hiLearningProduct.metadata.PageContentSynchronizer;

public class DragPanelBuilder implements CommonPanelHandler, CommonUIViewHandler, GraphicInterface, CommonDefineInterface {
	/**
	 * The mode starts as draw-view and changes only in detectImageCompositeMode.
	 */
	public static final int DRAW_VIEW_COMPOSITE_MODE = 111102;
	public static final int LAYER_COMPOSITE_MODE = 111101;
	public static final int TYPE_PICTURE_IMAGE = 81001;
	public static final int TYPE_TEXT_IMAGE = 81002;
	public static final int TYPE_TEXT_VIEW = 81003;
	private PageContentSynchronizer pageContentSynchronizer;
	private Activity activity;
	private MatrixTransformImageView dragImagePreview;
	private LinearLayout dragLayout;
	private LinearLayout dragPanel;
	private String imageFilePath = "";
	private int dragObjectType = TYPE_PICTURE_IMAGE;
	private int messageID;
	private int imageCompositeMode = DRAW_VIEW_COMPOSITE_MODE;
	/**
	 * The number of screen-sized bitmaps layer mode may hold, after reserving memory for three
	 * working bitmaps.
	 */
	private int numberOfDisplayBitmap = 0;
	private int numberOfWorkingBitmap = 3;
	private boolean isDebugMode = false;
	private ImageCompositeViewHandler imageCompositeViewHandler;
	private TextImageStackHandler textImageStackHandler;
	
	public DragPanelBuilder(Activity activity) {
		this.activity = activity;
		dragLayout = (LinearLayout) activity.findViewById(R.id.imageDragLayout);
	}
	
	public void setDebugMode(boolean isDebug) {
		isDebugMode = isDebug;
	}
	
	public int detectImageCompositeMode() {
		float displayRequiredBitmapSizeInMB = UIHelper.getDisplayRequiredBitmapSizeInMB(activity);
		float availableMemoryMB = SystemInfoUtils.getAppHeapMemorySize() - SystemInfoUtils.getAppUsedMemorySize();
		
		SystemInfoUtils.reportMemoryUsage();
		CommonLogger.log(getClass().getSimpleName(), "availableMemoryMB/displayRequiredBitmapSizeInMB = " + availableMemoryMB + "/" + displayRequiredBitmapSizeInMB);
		
		// Each display bitmap is budgeted at 1.5 times a screen bitmap. For example, 60 MB free
		// with a 4 MB screen bitmap gives ceil(60/6) − 3 = 7, so layer mode is used. 20 MB free
		// gives ceil(20/6) − 3 = 1, so draw-view mode stays. If free memory does not exceed one
		// screen bitmap, the count keeps its previous value, and once layer mode is set, later
		// calls never switch back.
		if(availableMemoryMB > displayRequiredBitmapSizeInMB) {
			// 可用記憶體可容納的 bitmap 數量, 扣除工作用的 bitmap
			numberOfDisplayBitmap = (int)Math.ceil(availableMemoryMB/(displayRequiredBitmapSizeInMB*1.5)) - numberOfWorkingBitmap;
		}
		
		CommonLogger.log(getClass().getSimpleName(), "numberOfDisplayBitmap = " + numberOfDisplayBitmap);
		if(numberOfDisplayBitmap > 1) {
			imageCompositeMode = LAYER_COMPOSITE_MODE;
		}
		
		CommonLogger.log(getClass().getSimpleName(), imageCompositeMode == DRAW_VIEW_COMPOSITE_MODE ? "Draw view composite mode!":"Layer drawable composite mode!");
		return imageCompositeMode;
	}
	
	public int getNumberOfDisplayBitmap() {
		return numberOfDisplayBitmap;
	}
	
	/**
	 * In draw-view mode the DragImageView composites by itself. In layer mode a
	 * LayerDrawableHandler, sized to the display and to numberOfDisplayBitmap, draws into
	 * targetImageView. The handler's debug mode is set to true whatever isDebugMode is.
	 */
	public void prepareImageCompositeViewHandler(DragImageView dragImageView, ImageView targetImageView) {
		//用一個 handler 來 handler composite action
		if(imageCompositeMode == DRAW_VIEW_COMPOSITE_MODE) {
			imageCompositeViewHandler = dragImageView;
		}else if(imageCompositeMode == LAYER_COMPOSITE_MODE) {
			Point dimension = UIHelper.getCurrentDisplayDimension(activity);
			imageCompositeViewHandler = new LayerDrawableHandler(getNumberOfDisplayBitmap(), activity, dimension, targetImageView);
		}
		
		imageCompositeViewHandler.setPanelHandler(this);
		imageCompositeViewHandler.setDebugMode(true);
	}
	
	public void setPageContentSynchronizer(PageContentSynchronizer pageContentSynchronizer) {
		this.pageContentSynchronizer = pageContentSynchronizer;
	}
	
	public void setTextImageStackHandler(TextImageStackHandler textImageStackHandler) {
		this.textImageStackHandler = textImageStackHandler;
	}
	
	public void loadDragPanel() {
		LayoutInflater layoutInflater = LayoutInflater.from(activity);		
		layoutInflater.inflate(R.layout.drag_image_panel, dragLayout);
		dragPanel = (LinearLayout) dragLayout.findViewById(R.id.dragPanel);
		dragImagePreview = (MatrixTransformImageView) dragPanel.findViewById(R.id.dragImagePreview);
		if(isDebugMode) {
			CommonLogger.log(getClass().getSimpleName(), "Load drag panel!");
		}
	}
	
	/**
	 * On success it stores the path so that saveDragImage can attach it. On failure the preview
	 * keeps its old content, and message ID 54005 only changes the log text.
	 */
	private void loadImagePreviewFromFile(String imageFilePath) {
		Bitmap dragImagePreviewBmp = GraphicUtils.loadFileToBitmap(imageFilePath);
		messageID = GraphicUtils.getStaticMessageID();
		if(dragImagePreviewBmp != null) {
			if(SDK_LEVEL < 21) {
				BitmapRecycleUtils.recycleBitmapInsideImageView(dragImagePreview);
			}			
			dragImagePreview.setImageBitmap(dragImagePreviewBmp);
			dragImagePreview.drawImage(11002);
			dragImagePreview.enableTransform(true);
			if(isDebugMode) {
				CommonLogger.log(getClass().getSimpleName(), "Load drag image preview width = " + dragImagePreviewBmp.getWidth());
			}
			this.imageFilePath = imageFilePath;			
		}else if(messageID == 54005) {
			CommonLogger.log(getClass().getSimpleName(), "fail to load drag image out or memory file = " + imageFilePath);
		}else {
			CommonLogger.log(getClass().getSimpleName(), "fail to load drag image file = " + imageFilePath);
		}
	}
	
	private void loadImagePreviewFromBitmap(Bitmap sourceBitmap) {
		if(sourceBitmap != null) {
			// When SDK_LEVEL is below 21, the bitmap shown before is recycled before it is
			// replaced.
			if(SDK_LEVEL < 21) {
				BitmapRecycleUtils.recycleBitmapInsideImageView(dragImagePreview);
			}			
			dragImagePreview.setImageBitmap(sourceBitmap);
			dragImagePreview.drawImage(11002);
			dragImagePreview.enableTransform(true);
			if(isDebugMode) {
				CommonLogger.log(getClass().getSimpleName(), "Load drag image preview width = " + sourceBitmap.getWidth());
			}			
		}else {
			CommonLogger.log(getClass().getSimpleName(), "fail to load drag image preview");
		}
	}
	
	/**
	 * Does nothing when both sources are null. A loaded panel is hidden and its image saved before
	 * its views are removed, so switching images commits the previous one. The path is cleared
	 * first, so a bitmap source saves with an empty path. A file path wins when both are given.
	 */
	public void loadImagePreviewFromFileOrBitmap(int type, String filePath, Bitmap sourceBitmap) {
		if(filePath != null || sourceBitmap != null) {
			if(dragPanelLoaded()) {
				hideDragPanel(true);
				saveDragImage();
				dragLayout.removeAllViews();
			}
			loadDragPanel();
			hideDragPanel(false);
			dragObjectType = type;
			imageFilePath = "";
			if(filePath != null) {
				loadImagePreviewFromFile(filePath);
			}else if(sourceBitmap != null) {
				loadImagePreviewFromBitmap(sourceBitmap);
			}
		}
	}
	
	public void loadImagePreviewFromFileOrBitmap(String filePath, Bitmap sourceBitmap) {
		loadImagePreviewFromFileOrBitmap(TYPE_PICTURE_IMAGE, filePath, sourceBitmap);
	}
	
	public void enableTransform(boolean enableTransform) {
		if(dragImagePreview != null) {
			dragImagePreview.enableTransform(enableTransform);
		}
	}
	
	public DragImage getCurrentDragImage() {
		DragImage dragImage = null;
		
		if(dragImagePreview != null) {
			dragImage = dragImagePreview.getCurrentDragImage();
		}
		
		return dragImage;
	}
	
	/**
	 * Text images update the current text box position and close the panel. Picture images go to
	 * the composite handler and the panel stays loaded. TYPE_TEXT_VIEW saves nothing here.
	 */
	public void saveDragImage() {
		DragImage dragImage = getCurrentDragImage();
		if(dragImage != null) {
			dragImage.setFilePath(imageFilePath);			
			if(dragObjectType == TYPE_TEXT_IMAGE) {
				pageContentSynchronizer.updateCurrentTextBoxPosition(dragImage.getImageMatrix(), dragImage.getImageRect());
				unloadDragPanel();
			}else if(dragObjectType == TYPE_PICTURE_IMAGE) {
				imageCompositeViewHandler.addDragImage(dragImage);	
			}
		}
	}
	
	public void undoDragImage() {
		imageCompositeViewHandler.undoDragImage();
	}
	
	public void redoDragImage() {
		imageCompositeViewHandler.redoDragImage();
	}
	
	public void hideDragPanel(boolean hidden) {
		if(dragLayout != null) {
			dragLayout.setVisibility(hidden ? View.INVISIBLE:View.VISIBLE);
		}
	}
	
	/**
	 * Acts only when a panel is loaded. Clearing both views makes dragPanelLoaded false, so the
	 * next load skips saving.
	 */
	public void unloadDragPanel() {		
		if(dragPanel != null && dragImagePreview != null) {
			if(SDK_LEVEL < 21) {
				BitmapRecycleUtils.recycleBitmapInsideImageView(dragImagePreview);
				System.gc();
			}
			if(dragLayout != null) {
				dragLayout.removeAllViews();
			}
			dragPanel = null;
			dragImagePreview = null;
			if(isDebugMode) {
				CommonLogger.log(getClass().getSimpleName(), "Unload drag panel!");
			}
		}
	}

	public Bitmap getImageCompositeBitmap() {
		Bitmap imageCompositeBitmap = null;
		
		if(imageCompositeViewHandler != null) {
			imageCompositeBitmap = imageCompositeViewHandler.getViewBitmap();
		}
		
		return imageCompositeBitmap;
	}
		
	public boolean dragPanelLoaded() {
		return (dragPanel != null && dragImagePreview != null);
	}
	
	/**
	 * Like undo and redo, this requires prepareImageCompositeViewHandler to have set the handler.
	 */
	public boolean isImageContainerFull() {
		return imageCompositeViewHandler.isImageContainerFull();
	}
	
	public void cleanResources() {
		if(imageCompositeViewHandler != null) {
			imageCompositeViewHandler.cleanResources();
		}
	}

}
