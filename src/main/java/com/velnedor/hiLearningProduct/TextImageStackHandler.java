/*
 * Stacks one transformable image view per drag image inside a frame layout. addImage loads the
 * bitmap from the folder path, inflates a view template and gives it the next sequential ID, which
 * is recorded on the drag image. A touch hit-tests each text box's view against its matrix-mapped
 * bounds and selects the first one hit. clearAllImages writes each view's matrix back to the
 * synchronizer by child index, recycles the bitmaps, removes the views and resets the ID counter.
 * The text box list is shared with the synchronizer, so both see the same entries.
 */
package com.velnedor.hiLearningProduct;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.velnedor.commonui.dragimage.DragImage;
import com.velnedor.commonui.framework.CommonUIViewInterface;
import com.velnedor.commonui.metadata.TextBox;
import com.velnedor.commonui.transformimageview.MatrixTransformImageView;
import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.graphic.BitmapRecycleUtils;
import com.velnedor.graphic.GraphicUtils;
import com.velnedor.graphic.MatrixUtils;
import com.velnedor.graphic.interfacedef.GraphicInterface;
import com.velnedor.hiLearningProduct.metadata.PageContentSynchronizer;

import java.util.ArrayList;
import java.util.List;

public class TextImageStackHandler implements GraphicInterface, CommonUIViewInterface {

	private FrameLayout imageContainerLayout;
	
	private LayoutInflater inflater;
	
	private MatrixTransformImageView stackedImageView;
	
	private PageContentSynchronizer pageContentSynchronizer;
	
	private String pageContentFolderPath;
	
	private List<TextBox> textBoxList;
	
	private Bitmap tempBitmap;
	
	private Rect imageRect;
	
	private int stackedImageViewLayoutResID;
	
	private int stackedImageViewID;
	
	/**
	 * Next ID handed to an added view. It counts up from 10001.
	 */
	private int imageViewResourceID;
	
	private int messageID;
	
	private int imageWidth;
	
	private int imageHeight;
	
	private int touchX;
	
	private int touchY;
	
	/**
	 * Index in textBoxList of the last touched image, with -1 for none.
	 */
	private int currentTouchedImageIndex;
	
	private boolean isDebugMode;

	public TextImageStackHandler(Context context, int stackLayoutID, int stackViewLayoutResID, int stackViewID, PageContentSynchronizer pageContentSynchronizer) {
		// first resource ID given to stacked image views
		this.imageViewResourceID = 10001;
		this.pageContentSynchronizer = null;
		this.pageContentFolderPath = "";
		this.textBoxList = null;
		this.tempBitmap = null;
		this.imageRect = new Rect();
		this.currentTouchedImageIndex = -1;
		
		isDebugMode = false;
		
		inflater = LayoutInflater.from(context);
		
		this.imageContainerLayout = (FrameLayout) ((Activity) context).findViewById(stackLayoutID);
		this.stackedImageViewLayoutResID = stackViewLayoutResID;
		this.stackedImageViewID = stackViewID;
		
		this.pageContentSynchronizer = pageContentSynchronizer;
		// Without a synchronizer the list is empty, so the touch loop finds nothing.
		if (this.pageContentSynchronizer != null)
			textBoxList = pageContentSynchronizer.getTextBoxList();
		else
			textBoxList = new ArrayList<TextBox>();
		
		imageContainerLayout.setOnTouchListener(imageOnTouchDetectionListener);
	}
	
	public void setDebugMode(boolean enableDebug) {
		this.isDebugMode = enableDebug;
	}
	
	public void setPageContentFolderPath(String folderPath) {
		pageContentFolderPath = folderPath;
	}
	
	private View.OnTouchListener imageOnTouchDetectionListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			touchX = (int) event.getX();
			touchY = (int) event.getY();
			
			for (TextBox textBox : textBoxList) {
				// Each text box's stack view ID must match an ID that addImage set on a view in
				// this container.
				stackedImageView = (MatrixTransformImageView) imageContainerLayout.findViewById(textBox.getStackViewResourceID());
				
				imageWidth = stackedImageView.getDrawable().getIntrinsicWidth();
				imageHeight = stackedImageView.getDrawable().getIntrinsicHeight();
				// Maps the drawable's bounds through the view's matrix. Example: a 200x100 image
				// scaled by 2 and moved by (50, 30) gives the rect (50, 30, 450, 230), so a touch
				// at (100, 100) hits it.
				MatrixUtils.convertImageBoundaryFromMatrix(imageRect, imageWidth, imageHeight, stackedImageView.getImageMatrix());
				
				if (imageRect.contains(touchX, touchY)) {
					stackedImageView.enableTransform(true);
					stackedImageView.enableShowImageBorder(true);
					
					// indexOf returns the first equal entry in the list.
					currentTouchedImageIndex = textBoxList.indexOf(textBox);
					
					if (isDebugMode)
						CommonLogger.log("TextImageStackHandler", "Touch image index = " + currentTouchedImageIndex + " Rect = " + imageRect.toShortString());
					
					// Only the first hit in list order is selected.
					break;
				}
			}
			
			// Returning false leaves the event unconsumed, so the layout's own touch handling
			// still runs.
			return false;
		}
	};
	
	public void addImage(DragImage dragImage) {
		Bitmap bitmap = GraphicUtils.loadFileToBitmap(pageContentFolderPath + dragImage.getFilePath());
		// The ID is read right after this load so that it reflects this attempt. It is only used
		// in the debug log.
		messageID = GraphicUtils.getStaticMessageID();
		
		if (bitmap != null) {
			inflater.inflate(stackedImageViewLayoutResID, imageContainerLayout);
			
			// Earlier views were already renamed by setId, so the template ID finds only the view
			// just inflated.
			stackedImageView = (MatrixTransformImageView) imageContainerLayout.findViewById(stackedImageViewID);
			stackedImageView.setId(imageViewResourceID);
			stackedImageView.setImageBitmap(bitmap);
			stackedImageView.setImageMatrix(dragImage.getImageMatrix());
			stackedImageView.enableScaling(false);
			stackedImageView.enableShowImageBorder(false);
			
			// Example: the first image added after a reset gets 10001, and the counter moves to
			// 10002.
			dragImage.setStackImageViewID(imageViewResourceID);
			
			imageViewResourceID++;
			
			if (isDebugMode)
				CommonLogger.log(this.getClass().getSimpleName(), "addImage : image view resource ID = " + (imageViewResourceID - 1));
		}
		else {
			if (isDebugMode) {
				// 54005: loading failed because of out of memory
				if (messageID == 54005)
					CommonLogger.log(this.getClass().getSimpleName(), "addImage : load stack image fail : out of memory!");
				else
					CommonLogger.log(this.getClass().getSimpleName(), "addImage : load stack image fail!");
			}
		}
	}

	public Bitmap getStackBitmap() {
		return null;
	}
	
	public void removeCurrentTouchedImage() {
		pageContentSynchronizer.removeTextBox(currentTouchedImageIndex);
	}
	
	public void loadAllImages() {
		// Example: with three child views holding 10001 to 10003, the next added view gets 10004.
		imageViewResourceID = imageContainerLayout.getChildCount() + 10001;
		currentTouchedImageIndex = -1;
	}
	
	public void clearAllImages() {
		int childCount = imageContainerLayout.getChildCount();
		int childIndex = 0;
		
		for (childIndex = 0; childIndex < childCount; childIndex++) {
			stackedImageView = (MatrixTransformImageView) imageContainerLayout.getChildAt(childIndex);
			// The child index is used as the text box index, so the view order must match the list
			// order.
			pageContentSynchronizer.updateTextBoxPosition(stackedImageView.getImageMatrix(), childIndex);
			BitmapRecycleUtils.recycleBitmapInsideImageView(stackedImageView);
		}
		
		imageContainerLayout.removeAllViews();
		
		// After clearing, the next addImage starts again at 10001.
		imageViewResourceID = 10001;
		
		if (isDebugMode && childCount > 0)
			CommonLogger.log(this.getClass().getSimpleName(), "Clear " + childCount + " imageViews");
	}

	public boolean isStackFull() {
		return false;
	}
}
