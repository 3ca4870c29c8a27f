/*
 * Tracks images stacked as separate views inside one container layout and turns on move and zoom
 * for whichever image a touch lands on. addImage loads a bitmap, inflates a view for it and gives
 * that view a running ID, which it also stores on the DragImage. The container's touch listener
 * walks the synchronizer's text box list, finds each view by its stored ID and picks the first one
 * whose on-screen image bounds hold the touch point. clearAllImages writes each view's matrix back
 * to the synchronizer by child index, then frees the views and resets the ID counter.
 */
package com.velnedor.hiLearning;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.velnedor.commonUI.dragImage.DragImage;
import com.velnedor.commonUI.framework.CommonUIViewInterface;
import com.velnedor.commonUI.metadata.TextBox;
import com.velnedor.commonUI.transformImageView.MatrixTransformImageView;
import com.velnedor.graphic.BitmapRecycleUtils;
import com.velnedor.graphic.GraphicUtils;
import com.velnedor.graphic.MatrixUtils;
import com.velnedor.graphic.interfaceDef.GraphicInterface;
import com.velnedor.hiLearning.metadata.PageContentSynchronizer;
import com.velnedor.utils.CommonLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 控制文字框與圖片框要放大或縮小
 * 
 */
public class TextImageStackHandler implements GraphicInterface, CommonUIViewInterface
{
	private FrameLayout imageContainerLayout = null;
	private MatrixTransformImageView stackedImageView = null;
	
	private int stackedImageViewLayoutResID;
	private int stackedImageViewID;
	
	/**
	 * Next ID to give an inflated image view: it starts at 10001, goes up by one on each
	 * successful addImage, and is reset by loadAllImages and clearAllImages.
	 */
	private int imageViewResourceID = 10001;
	
	private LayoutInflater inflater = null;
	
	private PageContentSynchronizer pageContentSynchronizer = null;
	private String pageContentFolderPath = "";
	private List<TextBox> textBoxList = null;
	
	private Bitmap tempBitmap = null;
	/**
	 * Reused for every hit test so a touch does not allocate a new rectangle.
	 */
	private Rect imageRect = new Rect();
	private int touchX, touchY;
	private int imageWidth, imageHeight;
	
	/** 異常資訊用 */
	private int messageID;
	
	/**
	 * Position in textBoxList of the image hit by the last touch, or -1 after loadAllImages;
	 * removeCurrentTouchedImage passes this position to the synchronizer.
	 */
	private int currentTouchedImageIndex = -1;
	
	/** log */
	private boolean isDebugMode = false;
	
	//當點到特定text box or image navigator的時候處理的onTouchListener, 透過它把可以移動與縮放模式打開
	private View.OnTouchListener imageOnTouchDetectionListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			// Writes the touch point and the shared stackedImageView field, so after a touch that
			// field refers to the last view checked.
			touchX = (int)event.getX();
			touchY = (int)event.getY();
			
			// Views are tested in list order and the loop stops at the first hit, so where images
			// overlap, the one with the lower list position wins.
			for(TextBox textBox : textBoxList)
			{
				stackedImageView = (MatrixTransformImageView) imageContainerLayout.findViewById(
						textBox.getStackViewResourceID());
			
				imageWidth = stackedImageView.getDrawable().getIntrinsicWidth();
				imageHeight = stackedImageView.getDrawable().getIntrinsicHeight();
				// Maps the bitmap's intrinsic size through the view's current matrix, giving the
				// scaled and moved bounds in container coordinates to test against the touch.
				MatrixUtils.convertImageBoundaryFromMatrix(imageRect, imageWidth, imageHeight, stackedImageView.getImageMatrix());
				
				if(imageRect.contains(touchX, touchY))
				{
					stackedImageView.enableTransform(true);
					stackedImageView.enableShowImageBorder(true);
					
					currentTouchedImageIndex = textBoxList.indexOf(textBox);
					
					if(isDebugMode)
					{
						CommonLogger.log("TextImageStackHandler", "Touch image index = " + currentTouchedImageIndex + 
								" Rect = " + imageRect.toShortString());
					}
					break;
				}
			}
			
			// Returning false leaves the touch unconsumed by this listener.
			return false;
		}
	};
	
	/**
	 * 建構式
	 * @param context
	 * @param imageContainerLayoutID
	 * @param stackedImageViewLayoutResID
	 * @param stackedImageViewID
	 * @param pageContentSynchronizer
	 */
	public TextImageStackHandler(Context context, int imageContainerLayoutID, 
			int stackedImageViewLayoutResID, int stackedImageViewID, PageContentSynchronizer pageContentSynchronizer)
	{
		inflater = LayoutInflater.from(context);
		// The context is cast to Activity, so only an Activity may be passed.
		imageContainerLayout = (FrameLayout)((Activity)context).findViewById(imageContainerLayoutID);//取得某個Layout(FrameLayout)
		
		this.stackedImageViewLayoutResID = stackedImageViewLayoutResID;
		this.stackedImageViewID = stackedImageViewID;
		
		this.pageContentSynchronizer = pageContentSynchronizer;
		
		// Without a synchronizer the list stays empty and the touch listener matches nothing.
		if(pageContentSynchronizer != null)
		{
			textBoxList = pageContentSynchronizer.getTextBoxList();
		}
		else
		{
			textBoxList = new ArrayList<TextBox>();
		}
		
		imageContainerLayout.setOnTouchListener(imageOnTouchDetectionListener);
	}
	
	/**
	 * 設定log
	 * @param isDebugMode
	 */
	public void setDebugMode(boolean isDebugMode)
	{
		this.isDebugMode = isDebugMode;
	}
	
	/**
	 * 設定頁面內容資料夾路徑
	 * @param pageContentFolderPath
	 */
	public void setPageContentFolderPath(String pageContentFolderPath)
	{
		this.pageContentFolderPath = pageContentFolderPath;
	}
	
	@Override
	public Bitmap getStackBitmap() 
	{
		return null;
	}

	@Override
	public void addImage(DragImage dragImage) 
	{
		//從指定路徑載入圖片, dragImage.getFilePath
		Bitmap image = GraphicUtils.loadFileToBitmap(pageContentFolderPath + dragImage.getFilePath());
		
		// Read right after the load so that it describes this load's result.
		messageID = GraphicUtils.getStaticMessageID();
		
		if(image != null)
		{
			//將指定的Layout加入imageContainerLayout
			inflater.inflate(stackedImageViewLayoutResID, imageContainerLayout);
			
			stackedImageView = (MatrixTransformImageView)imageContainerLayout.findViewById(stackedImageViewID);
			
			//ID依序為10001, 10002, 10003...
			//設定新的ID, 避免findViewById找到先前加入Layout的圖片或文字方塊
			stackedImageView.setId(imageViewResourceID);	
			
			stackedImageView.setImageBitmap(image);
			stackedImageView.setImageMatrix(dragImage.getImageMatrix());
			// New images start with scaling and border off; a touch on them enables transform and
			// border.
			stackedImageView.enableScaling(false);
			stackedImageView.enableShowImageBorder(false);
			
			/**
			 * imageViewResourceID這個的ResourceID必須要和textImageStackHandler加入的ImageView的ResorceID相同
			 * 不然會無法正確換算移動的圖片或text box是在加入到Layout中的第幾個ImageView
			 */
			dragImage.setStackImageViewID(imageViewResourceID++);
			
			if(isDebugMode)
			{
				CommonLogger.log(getClass().getSimpleName(), "addImage : image view resource ID = " + 
						(imageViewResourceID - 1));
			}
		}
		else
		{
			if(isDebugMode)
			{
				if(messageID == 54005)
				{
					CommonLogger.log(getClass().getSimpleName(), "addImage : load stack image fail : out of memory!");
				}
				else
				{
					CommonLogger.log(getClass().getSimpleName(), "addImage : load stack image fail!");
				}
			}			
		}
	}
	
	@Override
	public boolean isStackFull() 
	{
		return false;
	}
	
	/**
	 * 移除當前被點到的圖片
	 */
	public void removeCurrentTouchedImage()
	{
		pageContentSynchronizer.removeTextBox(currentTouchedImageIndex);
	}
	
	/**
	 * 依Layout中的圖片數量重設圖片ID, 並清除目前點選的圖片
	 */
	public void loadAllImages()
	{
		int imageViewCount = imageContainerLayout.getChildCount();
		// Example: with 3 views already in the container the counter becomes 10004, so the next
		// added image continues the numbering.
		imageViewResourceID = imageViewCount + 10001;
		currentTouchedImageIndex = -1;
	}
	
	/**
	 * 清除所有圖片元件
	 */
	public void clearAllImages()
	{
		//取得Layout中放入的ImageView(數量)
		int imageViewCount = imageContainerLayout.getChildCount();
		//依序取出目前layout内的子項目
		for(int index = 0; index < imageViewCount; index++)
		{
			// Child index is used as the text box index, so container order must match textBoxList
			// order.
			stackedImageView = (MatrixTransformImageView)imageContainerLayout.getChildAt(index);
			// The matrix is saved before the bitmap is recycled and the views are removed, because
			// the view is gone afterwards.
			pageContentSynchronizer.updateTextBoxPosition(stackedImageView.getImageMatrix(), index);
			
			//對於每個 ImageView的Bitmap物件進行記憶體回收
			BitmapRecycleUtils.recycleBitmapInsideImageView(stackedImageView);
		}
		//移除Layout内所有圖片
		imageContainerLayout.removeAllViews();
		imageViewResourceID = 10001;	
		//log
		if(isDebugMode && imageViewCount > 0)
		{

			CommonLogger.log(getClass().getSimpleName(), "Clear " + imageViewCount + " imageViews");
		}
	}
}
