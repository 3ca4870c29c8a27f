/*
 * Manages a drag panel inflated into the activity's drag layout, where one picture or text image
 * is previewed and can be transformed before it is committed. detectImageCompositeMode estimates
 * from free heap how many full-display bitmaps fit, then picks layer compositing or draw-view
 * compositing. prepareImageCompositeViewHandler builds the matching handler, which receives
 * committed picture images and provides undo, redo and the composite bitmap. Loading a new preview
 * first commits and removes any preview already shown. A text image is committed by passing its
 * matrix and rect to the page content synchronizer and then unloading the panel.
 */
package com.velnedor.hiLearning;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velnedor.commonInterface.CommonDefineInterface;
import com.velnedor.commonUI.dragImage.DragImage;
import com.velnedor.commonUI.dragImage.DragImageView;
import com.velnedor.commonUI.dragImage.LayerDrawableHandler;
import com.velnedor.commonUI.framework.CommonPanelHandler;
import com.velnedor.commonUI.framework.CommonUIViewHandler;
import com.velnedor.commonUI.framework.ImageCompositeViewHandler;
import com.velnedor.commonUI.transformImageView.MatrixTransformImageView;
import com.velnedor.device.SystemInfoUtils;
import com.velnedor.graphic.BitmapRecycleUtils;
import com.velnedor.graphic.GraphicUtils;
import com.velnedor.graphic.interfaceDef.GraphicInterface;
import com.velnedor.hiLearning.metadata.PageContentSynchronizer;
import com.velnedor.utils.CommonLogger;
import com.velnedor.utils.UIHelper;

public class DragPanelBuilder implements CommonPanelHandler, CommonUIViewHandler, 
                                         GraphicInterface, CommonDefineInterface {
    /**
     * Type codes passed to loadImagePreviewFromFileOrBitmap. saveDragImage acts only on the
     * picture and text-image types, so a text-view drag is not committed.
     */
    public static final int TYPE_PICTURE_IMAGE = 81001;
    public static final int TYPE_TEXT_IMAGE = 81002;
    public static final int TYPE_TEXT_VIEW = 81003;

    private LinearLayout dragPanel, dragLayout;    
    private MatrixTransformImageView dragImagePreview;    
    /**
     * Set only by a successful file load, and attached to the drag image by saveDragImage.
     */
    private String imageFilePath = "";    
    
    private int dragObjectType = TYPE_PICTURE_IMAGE;    

    private int messageID;
    private Activity activity;
    private ImageCompositeViewHandler imageCompositeViewHandler;
    private TextImageStackHandler textImageStackHandler;
    private PageContentSynchronizer pageContentSynchronizer;

    //Bitmap strategy properties
    public static final int LAYER_COMPOSITE_MODE = 111101;
    public static final int DRAW_VIEW_COMPOSITE_MODE = 111102;
    /**
     * Draw-view mode is the default and stays in force unless detectImageCompositeMode switches to
     * layer mode, which nothing in this class reverts.
     */
    private int imageCompositeMode = DRAW_VIEW_COMPOSITE_MODE;
    private int numberOfDisplayBitmap = 0;
    /**
     * Bitmaps held back for working, subtracted from the estimated capacity.
     */
    private int numberOfWorkingBitmap = 3;

    private boolean isDebugMode = false;

    public DragPanelBuilder(Activity activity){
        this.activity = activity;
        dragLayout = (LinearLayout)activity.findViewById(R.id.imageDragLayout);
    }

    public void setDebugMode(boolean isDebugMode){
        this.isDebugMode = isDebugMode;
    }  

    //This method detects memory usage to infer the number of bitmaps which can be loaded.
    //The scale value can be revised.
    public int detectImageCompositeMode(){
        float displayRequiredBitmapSizeInMB = UIHelper.getDisplayRequiredBitmapSizeInMB(activity);
        float availableMemoryMB = SystemInfoUtils.getAppHeapMemorySize() - SystemInfoUtils.getAppUsedMemorySize();
        SystemInfoUtils.reportMemoryUsage();
        CommonLogger.log(getClass().getSimpleName(), "availableMemoryMB/displayRequiredBitmapSizeInMB = " + 
                         availableMemoryMB + "/" + displayRequiredBitmapSizeInMB);
        //Each display bitmap reserves 1.5 times the size of the view required bitmap,
        //minus the bitmaps needed for working.
        if(availableMemoryMB > displayRequiredBitmapSizeInMB){
            // For example, 100 MB free and 8 MB per display bitmap gives ceil(100/12) = 9, minus
            // 3, for 6 display bitmaps. If free memory does not exceed one display bitmap, the
            // count keeps its previous value, which is 0 on the first call.
            numberOfDisplayBitmap = (int)Math.ceil(availableMemoryMB/(displayRequiredBitmapSizeInMB*1.5)) - numberOfWorkingBitmap;
        }
        CommonLogger.log(getClass().getSimpleName(), "numberOfDisplayBitmap = " + numberOfDisplayBitmap);
        // Layer mode needs at least two display bitmaps. With a count of 1, 0 or less, draw-view
        // mode is kept; for example, 10 MB free against 8 MB per bitmap gives ceil(0.83) - 3 = -2.
        if(numberOfDisplayBitmap > 1){ 
            imageCompositeMode = LAYER_COMPOSITE_MODE;
        }
        CommonLogger.log(getClass().getSimpleName(), (imageCompositeMode == DRAW_VIEW_COMPOSITE_MODE) ? "Draw view composite mode!" : "Layer drawable composite mode!");
        return imageCompositeMode;
    }

    public int getNumberOfDisplayBitmap(){
        return numberOfDisplayBitmap;
    }

    public void prepareImageCompositeViewHandler(DragImageView dragImageCompositeView, ImageView layerImageView){
        // Must follow detectImageCompositeMode because it reads the mode chosen there. In layer
        // mode the handler is sized from the display-bitmap count and the current display
        // dimensions.
        if(imageCompositeMode == DRAW_VIEW_COMPOSITE_MODE){
            imageCompositeViewHandler = dragImageCompositeView;            
        } else if(imageCompositeMode == LAYER_COMPOSITE_MODE){
            Point displaySize = UIHelper.getCurrentDisplayDimension(activity);
            imageCompositeViewHandler = new LayerDrawableHandler(getNumberOfDisplayBitmap(), activity, displaySize, layerImageView);            
        }
        imageCompositeViewHandler.setPanelHandler(this);
        imageCompositeViewHandler.setDebugMode(true);
    }
    
    public void setPageContentSynchronizer(PageContentSynchronizer pageContentSynchronizer){
        this.pageContentSynchronizer = pageContentSynchronizer;        
    }

    public void setTextImageStackHandler(TextImageStackHandler textImageStackHandler){
        this.textImageStackHandler = textImageStackHandler;
    }    

    public void loadDragPanel(){
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflating with dragLayout as the root attaches the panel to it, so a repeated load needs
        // removeAllViews first, as loadImagePreviewFromFileOrBitmap does.
        inflater.inflate(R.layout.drag_image_panel, dragLayout);
        dragPanel = (LinearLayout)dragLayout.findViewById(R.id.dragPanel);        
        dragImagePreview = (MatrixTransformImageView)dragPanel.findViewById(R.id.dragImagePreview);
        if(isDebugMode) CommonLogger.log(getClass().getSimpleName(), "Load drag panel!");
    }

    private void loadImagePreviewFromFile(String imageFilePath){
        Bitmap imageBitmap = GraphicUtils.loadFileToBitmap(imageFilePath);
        // The ID is fetched straight after the load so that the failure branch can log 54005
        // separately from other failures.
        messageID = GraphicUtils.getStaticMessageID();
        if(imageBitmap != null){
            // Below API level 21, the bitmap already shown in the preview is recycled before it is
            // replaced.
            if(SDK_LEVEL < 21) BitmapRecycleUtils.recycleBitmapInsideImageView(dragImagePreview);
            dragImagePreview.setImageBitmap(imageBitmap);
            dragImagePreview.drawImage(11002); 
            dragImagePreview.enableTransform(true); 
            if(isDebugMode) CommonLogger.log(getClass().getSimpleName(), "Load drag image preview width = " + imageBitmap.getWidth());
            this.imageFilePath = imageFilePath;
        } else {
            if(messageID == 54005){
                CommonLogger.log(getClass().getSimpleName(), "fail to load drag image out or memory file = " + imageFilePath);        
            } else {
                CommonLogger.log(getClass().getSimpleName(), "fail to load drag image file = " + imageFilePath);
            }
        }
    }

    private void loadImagePreviewFromBitmap(Bitmap imageBitmap){
        if(imageBitmap != null){
            if(SDK_LEVEL < 21) BitmapRecycleUtils.recycleBitmapInsideImageView(dragImagePreview);
            dragImagePreview.setImageBitmap(imageBitmap);
            dragImagePreview.drawImage(11002);
            dragImagePreview.enableTransform(true);
            if(isDebugMode) CommonLogger.log(getClass().getSimpleName(), "Load drag image preview width = " + imageBitmap.getWidth());
        } else {
            CommonLogger.log(getClass().getSimpleName(), "fail to load drag image preview");
        }
    }

    /**
     * If both the path and the bitmap are null, nothing happens. A path takes precedence over a
     * bitmap when both are given, and the new type is stored before loading so that the next
     * commit uses it.
     */
    public void loadImagePreviewFromFileOrBitmap(int dragObjectType, String imageFilePath, Bitmap imageBitmap){
        if((imageFilePath != null) || (imageBitmap != null)) {
            // An existing preview is hidden, committed under the old type and path, and its views
            // are removed before a new panel is inflated.
            if(dragPanelLoaded()){
                hideDragPanel(true);
                saveDragImage();
                if(dragLayout != null) dragLayout.removeAllViews();
            }            
            loadDragPanel();
            hideDragPanel(false);            
            this.dragObjectType = dragObjectType;
            if(imageFilePath != null){
                loadImagePreviewFromFile(imageFilePath);          
            } else if(imageBitmap != null){
                loadImagePreviewFromBitmap(imageBitmap);
            }            
        }
    }

    public void loadImagePreviewFromFileOrBitmap(String imageFilePath, Bitmap imageBitmap){
        loadImagePreviewFromFileOrBitmap(TYPE_PICTURE_IMAGE, imageFilePath, imageBitmap);
    }

    public void enableTransform(boolean enable){        
        if(dragImagePreview != null) dragImagePreview.enableTransform(enable);        
    }

    public DragImage getCurrentDragImage(){
        return (dragImagePreview != null) ? dragImagePreview.getCurrentDragImage() : null;
    }

    /**
     * Does nothing when no preview or drag image exists. A picture image goes to the composite
     * handler, which must already be prepared. A text image updates the synchronizer, which must
     * already be set, and then the panel is unloaded.
     */
    public void saveDragImage(){
        DragImage dragImage = getCurrentDragImage();

        if(dragImage != null){
            dragImage.setFilePath(imageFilePath);
            if(dragObjectType == TYPE_TEXT_IMAGE){
                pageContentSynchronizer.updateCurrentTextBoxPosition(dragImage.getImageMatrix(), dragImage.getImageRect());
                unloadDragPanel();
            } else if(dragObjectType == TYPE_PICTURE_IMAGE){
                imageCompositeViewHandler.addDragImage(dragImage);
            }           
        }
    }

    public void undoDragImage(){
        imageCompositeViewHandler.undoDragImage();
    }

    public void redoDragImage(){
        imageCompositeViewHandler.redoDragImage();
    }

    public void hideDragPanel(boolean hide){
        // INVISIBLE keeps the layout's space reserved, unlike GONE.
        if(dragLayout != null) dragLayout.setVisibility(hide ? LinearLayout.INVISIBLE : LinearLayout.VISIBLE);
    }

    public void unloadDragPanel(){
        if((dragPanel != null) && (dragImagePreview != null)){            
            // Below API level 21, the preview's bitmap is recycled and a garbage collection is
            // requested before the views are dropped.
            if(SDK_LEVEL < 21){
                //Recycle drag image bitmap
                BitmapRecycleUtils.recycleBitmapInsideImageView(dragImagePreview); 
                System.gc();
            }
            if(dragLayout != null) dragLayout.removeAllViews();            
            // Clearing both fields makes dragPanelLoaded return false until the next
            // loadDragPanel.
            dragPanel = null;
            dragImagePreview = null;
            if(isDebugMode) CommonLogger.log(getClass().getSimpleName(), "Unload drag panel!");
        }
    }

    public Bitmap getImageCompositeBitmap(){
        Bitmap imageBitmap = null;
        // Returns null until prepareImageCompositeViewHandler has run.
        if(imageCompositeViewHandler != null) imageBitmap = imageCompositeViewHandler.getViewBitmap();
        return imageBitmap;     
    }

    public boolean dragPanelLoaded(){
        return ((dragPanel != null) && (dragImagePreview != null));
    }

    public boolean isImageContainerFull(){
        return imageCompositeViewHandler.isImageContainerFull();
    }

    public void cleanResources(){
        // Only the composite handler is released; the drag panel is left to unloadDragPanel.
        if(imageCompositeViewHandler != null){
            imageCompositeViewHandler.cleanResources();        
        }
    }    
}
