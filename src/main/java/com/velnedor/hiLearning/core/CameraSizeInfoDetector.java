/*
 * Opens each camera once, reads its supported picture and preview sizes, and stores for every
 * camera id a list of chosen photo sizes with a preview size paired to each one by index. The
 * results live in static maps shared through the one singleton instance. initialize and
 * initializeEx are two alternative ways to build those maps: the first keeps 4:3 and 16:9 photo
 * sizes that fit the display, and the second keeps sizes inside fixed and display bounds whatever
 * their ratio. detectDefaultPhotoAndPreviewSize and getCameraSizeList read the maps, so one of the
 * initializers must run before them, and cleanResources empties and drops the maps.
 */
package com.velnedor.hiLearning.core;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;

import com.velnedor.device.DeviceInfo;
import com.velnedor.hiLearning.parcelable.CameraSizeP;
import com.velnedor.utils.CommonLogger;
import com.velnedor.utils.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class CameraSizeInfoDetector
{
    /**
     * The single shared instance returned by getInstance; the private constructor keeps it the
     * only one.
     */
    private static CameraSizeInfoDetector          info                = new CameraSizeInfoDetector();

    /**
     * Keyed by camera id from 0 to numOfCamera - 1. For each id the photo and preview lists have
     * the same length, and index i of one is paired with index i of the other. Being static, both
     * maps are shared by all callers and replaced by each initializer call.
     */
    private static HashMap<Integer, List<Size>>    previewSizeListMap  = null, photoSizeListMap = null;

    private int                                    numOfCamera;
    /**
     * Holds the camera opened in the current loop iteration so that the finally block can release
     * it.
     */
    private Camera                                 camera              = null;
    /**
     * Starts true and is set to false as soon as any camera throws a RuntimeException during
     * initialization; nothing here sets it back to true.
     */
    private boolean                                isCameraServiceNormal = true;
    private boolean                                isDebugMode           = false;

    public static final int                        DEFAULT_PHOTO_WIDTH   = 640;
    public static final int                        DEFAULT_PHOTO_HEIGHT  = 480;
    /**
     * The DRAG and DEFAULT values are the bounds in initializeEx: 320x240 is the minimum, and
     * DEFAULT_PHOTO_WIDTH times three gives the 1920 maximum width.
     */
    public static final int                        DRAG_PHOTO_WIDTH      = 320;
    public static final int                        DRAG_PHOTO_HEIGHT     = 240;
    
    /**
     * Each ratio is height divided by width, and it is compared exactly against the float ratio of
     * each size.
     */
    public static final float RATIO_16_TO_9 = 0.5625f;
    public static final float RATIO_16_TO_10 = 0.625f;
    public static final float RATIO_4_TO_3 = 0.750f;

    /**
     * Outputs of detectDefaultPhotoAndPreviewSize, which callers read directly.
     */
    public static int                              previewWidth        = 0, previewHeight = 0;
    public static int                              photoWidth          = 0, photoHeight  = 0;
    /**
     * These start as ids 0 and 1 until initialize overwrites them with the list index of the back
     * camera and of the front camera.
     */
    public static int                              BACK_CAMERA         = 0, FRONT_CAMERA = 1;

    /**
     * Set by either initializer and read by the filters and by detectDefaultPhotoAndPreviewSize;
     * it stays null until an initializer runs.
     */
    private static Point                           displaySize         = null;

    private CameraSizeInfoDetector()
    {
        // Do nothing
    }

    public static CameraSizeInfoDetector getInstance()
    {
        return info;
    }

    public void setDebugMode(boolean isDebug)
    {
        this.isDebugMode = isDebug;
    }

    public HashMap<Integer, List<Size>> getPreviewSizeListMap()
    {
        return previewSizeListMap;
    }

    public HashMap<Integer, List<Size>> getPhotoSizeListMap()
    {
        return photoSizeListMap;
    }

    /**
     * For each camera, keeps the picture sizes whose ratio is exactly 4:3 or 16:9 and that are not
     * larger than the display in both dimensions. It then picks one preview size for each kept
     * size and stores both lists under the camera id.
     */
    public void initialize(Context context)
    {        
        displaySize = UIHelper.getCurrentDisplayDimension(context);
        
        List<CameraInfo> cameraInfo = DeviceInfo.getCameraInfo();
        numOfCamera = DeviceInfo.getNumberOfCamera();

        CommonLogger.log(getClass().getSimpleName(), "CameraSizeDetector : num Of Camera = " + numOfCamera);
        // If several cameras share a facing, the one latest in the list wins. The debug label
        // calls every camera that is not back-facing a front camera.
        for (CameraInfo info : cameraInfo)
        {
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                BACK_CAMERA = cameraInfo.indexOf(info);

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                FRONT_CAMERA = cameraInfo.indexOf(info);

            if (isDebugMode)
                CommonLogger.log(getClass().getSimpleName(),
                                cameraInfo.indexOf(info) + ((info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) ? " Back camera" : " Front camera"));
        }

        // The maps are recreated on every call, so entries from an earlier call are discarded.
        previewSizeListMap = new HashMap<Integer, List<Size>>();
        photoSizeListMap = new HashMap<Integer, List<Size>>();
        
        for (int i = 0; i < numOfCamera; i++)
        {
            try
            {
                camera = Camera.open(i);
                
                Parameters camParameters = camera.getParameters();
                List<Size> tempPhotoSizeList = camParameters.getSupportedPictureSizes();
                // Camera.Size equality compares width and height, so the set removes duplicate
                // sizes before they are sorted ascending.
                HashSet<Size> photoSizeSet = new HashSet<Size>();
                photoSizeSet.addAll(tempPhotoSizeList);
                List<Size> photoSizeList = new ArrayList<Size>(photoSizeSet);
                Collections.sort(photoSizeList, new CameraSizeComparator());

                if(isDebugMode)
                {
                    for (Size photoSize : photoSizeList)
                    {
                        CommonLogger.log(getClass().getSimpleName(), "PhotoSize Width/Height = " + photoSize.width + "/" + photoSize.height);
                    }
                }

                List<Size> filteredPhotoSizeList;

                // A single supported size is kept as it is, even when it fails the ratio and
                // display checks.
                if (photoSizeList.size() == 1)
                {
                    filteredPhotoSizeList = photoSizeList;
                } 
                else
                {
                    int max = 0;
                    boolean isOverDeviceDimension = false;
                    filteredPhotoSizeList = new ArrayList<Size>();
                    for (Size photoSize : photoSizeList)
                    {
                        float photoRatio = (float) photoSize.height / photoSize.width;

                        // The float comparison is exact. 480/640 gives 0.75 and 720/1280 gives
                        // 0.5625, so both are kept, while 800x480 (0.6) is dropped.
                        if ((photoRatio == RATIO_4_TO_3) || (photoRatio == RATIO_16_TO_9))
                        {   
                            // A size is skipped only when it exceeds the display in both
                            // dimensions; a size wider than the display but no taller still
                            // passes.
                            if((photoSize.width > displaySize.x) && (photoSize.height > displaySize.y))
                                continue;
                            
                            filteredPhotoSizeList.add(photoSize);
                            // max is the position, in the full sorted list, of the last kept size.
                            // isOverDeviceDimension describes only that last kept size: it is
                            // false when the size is strictly smaller than the display both ways.
                            max = photoSizeList.indexOf(photoSize);
                            
                            if((photoSize.width < displaySize.x) && (photoSize.height < displaySize.y))
                                isOverDeviceDimension = false;
                            else
                                isOverDeviceDimension = true;
                        }
                    }
                    
                    // When the largest kept size is still below the display and a larger supported
                    // size exists, the next size up is appended whatever its ratio. If nothing
                    // matched, max stays 0 and the second-smallest size is appended. Example: with
                    // display 1280x720 and sizes 320x240, 640x480, 1280x720 and 1600x1200, the
                    // first three are kept and 1600x1200 is skipped. Because 1280x720 is not
                    // strictly below the display, nothing is appended.
                    if((max != (photoSizeList.size() - 1)) && !(isOverDeviceDimension))
                        filteredPhotoSizeList.add(photoSizeList.get(max + 1));
                }

                if(isDebugMode)
                {
                    for(Size photoSize : filteredPhotoSizeList)
                    {
                        CommonLogger.log(getClass().getSimpleName(), "Filtered PhotoSize Width/Height = " + photoSize.width + "/" + photoSize.height);
                    }
                }
                
                // The photo entry is stored before any preview work, so an exception after this
                // point leaves a photo entry with no matching preview entry.
                photoSizeListMap.put(i, filteredPhotoSizeList);

                List<Camera.Size> previewSizeList = camParameters.getSupportedPreviewSizes();
                // Sorts the list returned by the parameters in place; preview sizes are not
                // deduplicated.
                Collections.sort(previewSizeList, new CameraSizeComparator());

                if(isDebugMode)
                {
                    for (Size previewSize : previewSizeList)
                    {
                        CommonLogger.log(getClass().getSimpleName(), "PreviewSize Width/Height = " + previewSize.width + "/" + previewSize.height);
                    }
                }
                
                // There is one preview slot per filtered photo size, filled in the same order as
                // the photo list.
                Camera.Size[] ratioSizes = new Camera.Size[filteredPhotoSizeList.size()];
                int index = 0;
                for(Size photoSize : filteredPhotoSizeList)
                {
                    float photoRatio = (float) photoSize.height / photoSize.width;
                    int j = 0;
                    // Every same-ratio preview overwrites the slot until an exact width and height
                    // match stops the scan. The result is the exact match or, failing that, the
                    // largest same-ratio preview. Example: photo 640x480 with previews 320x240,
                    // 640x480 and 1280x720 yields 640x480.
                    for (Size previewSize : previewSizeList)
                    {
                        float previewRatio = (float) previewSize.height / previewSize.width;
                        if (photoRatio == previewRatio)
                        {
                            if((previewSize.width == photoSize.width) && (previewSize.height == photoSize.height))
                            {
                                ratioSizes[index] = previewSize;
                                break;
                            }
                            else
                            {
                                if((previewSize.width > photoSize.width) && (previewSize.height > photoSize.height))
                                {                                  
                                    if((previewSize.width > displaySize.x) || (previewSize.height > displaySize.y))
                                    {
                                        ratioSizes[index] = previewSize;
                                    }
                                    else
                                        ratioSizes[index] = previewSize;
                                }
                                else
                                {
                                    ratioSizes[index] = previewSize;
                                }                            
                            }
                        } 
                        else
                        {
                            // Fall back to the last preview size when no ratio matched
                            j++;
                            // j counts previews whose ratio differs. It reaches the list size only
                            // when no preview matched, and then the last, largest preview fills
                            // the slot.
                            if(j == previewSizeList.size())
                            {     
                                ratioSizes[index] = previewSize;
                            }
                        }
                    }
                    
                    index++;
                }
                
                List<Size> filteredPreviewSizeList = new ArrayList<Size>();
                // Keeps the photo order, so getCameraSizeList can pair photo and preview by index.
                Collections.addAll(filteredPreviewSizeList, ratioSizes);
                
                if(isDebugMode)
                {
                    for(Size previewSize : filteredPreviewSizeList)
                    {
                        CommonLogger.log(getClass().getSimpleName(), "Filtered PreviewSize Width/Height = " + previewSize.width + "/" + previewSize.height);
                    }
                }                
                
                previewSizeListMap.put(i, filteredPreviewSizeList);
                
            } 
            catch (RuntimeException e)
            {
                // A failure on one camera is logged and the loop moves on to the next id. That id
                // then has no preview entry, and no photo entry either if the failure came before
                // the photo list was stored.
                isCameraServiceNormal = false;
                CommonLogger.log(getClass().getSimpleName(), "RuntimeException : " + e.getMessage());
            } 
            finally
            {
                // Runs after both success and failure, so the camera opened in this iteration is
                // released before the next one is opened.
                if (camera != null)
                    camera.release();
            }
        }
    }
    
    /**
     * Follows the same flow as initialize, with three differences. It always logs the raw size
     * lists with the camera id. It keeps any photo size between 320x240 and 1920x1080 that also
     * fits within the display width and the display height plus 50, with no ratio check. It never
     * appends an extra size.
     */
    public void initializeEx(Context context)
    {        
        displaySize = UIHelper.getCurrentDisplayDimension(context);
        
        List<CameraInfo> cameraInfo = DeviceInfo.getCameraInfo();
        numOfCamera = DeviceInfo.getNumberOfCamera();

        CommonLogger.log(getClass().getSimpleName(), "CameraSizeDetector : num Of Camera = " + numOfCamera);
        for (CameraInfo info : cameraInfo)
        {
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                BACK_CAMERA = cameraInfo.indexOf(info);

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                FRONT_CAMERA = cameraInfo.indexOf(info);

            if (isDebugMode)
                CommonLogger.log(getClass().getSimpleName(),
                                cameraInfo.indexOf(info) + ((info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) ? " Back camera" : " Front camera"));
        }

        previewSizeListMap = new HashMap<Integer, List<Size>>();
        photoSizeListMap = new HashMap<Integer, List<Size>>();
        
        for (int i = 0; i < numOfCamera; i++)
        {
            try
            {
                camera = Camera.open(i);
                
                Parameters camParameters = camera.getParameters();
                List<Size> tempPhotoSizeList = camParameters.getSupportedPictureSizes();
                HashSet<Size> photoSizeSet = new HashSet<Size>();
                photoSizeSet.addAll(tempPhotoSizeList);
                List<Size> photoSizeList = new ArrayList<Size>(photoSizeSet);
                Collections.sort(photoSizeList, new CameraSizeComparator());

                for (Size photoSize : photoSizeList)
                {
                    CommonLogger.log(getClass().getSimpleName(), " ID= "+Integer.toString(i)+" PhotoSize Width/Height = " + photoSize.width + "/" + photoSize.height);
                }

                List<Size> filteredPhotoSizeList;

                if (photoSizeList.size() == 1)
                {
                    filteredPhotoSizeList = photoSizeList;
                } 
                else
                {
                    int max = 0;
                    boolean isOverDeviceDimension = false;
                    filteredPhotoSizeList = new ArrayList<Size>();
                    for (Size photoSize : photoSizeList)
                    {
                        float photoRatio = (float) photoSize.height / photoSize.width;

                        // Example: with display 1920x1080, this keeps 1920x1080 and 320x240. It
                        // drops 176x144, which is below 320x240, and 2048x1536, which is wider
                        // than 1920.
                        if((photoSize.width <= displaySize.x) && 
                           (photoSize.height <= (displaySize.y + 50)) && 
                           (photoSize.width >= DRAG_PHOTO_WIDTH) && 
                           (photoSize.height >= DRAG_PHOTO_HEIGHT) &&
                           (photoSize.width <= DEFAULT_PHOTO_WIDTH*3) &&
                           (photoSize.height <= 1080))
                        {   
                            filteredPhotoSizeList.add(photoSize);
                            max = photoSizeList.indexOf(photoSize);
                            
                            if((photoSize.width < displaySize.x) && (photoSize.height < displaySize.y))
                                isOverDeviceDimension = false;
                            else
                                isOverDeviceDimension = true;
                        }
                    }
                }

                if(isDebugMode)
                {
                    for(Size photoSize : filteredPhotoSizeList)
                    {
                        CommonLogger.log(getClass().getSimpleName(), "Filtered PhotoSize Width/Height = " + photoSize.width + "/" + photoSize.height);
                    }
                }
                
                // If no size passes the bounds, an empty list is stored for this camera, and its
                // preview list will be empty too.
                photoSizeListMap.put(i, filteredPhotoSizeList);

                List<Camera.Size> previewSizeList = camParameters.getSupportedPreviewSizes();
                Collections.sort(previewSizeList, new CameraSizeComparator());

                for (Size previewSize : previewSizeList)
                {
                    CommonLogger.log(getClass().getSimpleName(), " ID= "+Integer.toString(i)+" PreviewSize Width/Height = " + previewSize.width + "/" + previewSize.height);
                }
                
                Camera.Size[] ratioSizes = new Camera.Size[filteredPhotoSizeList.size()];
                int index = 0;
                for(Size photoSize : filteredPhotoSizeList)
                {
                    float photoRatio = (float) photoSize.height / photoSize.width;
                    // Each preview that fits within the photo in both dimensions overwrites the
                    // slot; a same-ratio preview must also have its width or height within the
                    // display. An exact match stops the scan. Example: photo 1024x768 with
                    // previews 640x480, 800x480 and 1280x720 yields 800x480, because 1280x720 is
                    // larger than the photo. A photo with no fitting preview leaves its slot null.
                    for (Size previewSize : previewSizeList)
                    {
                        float previewRatio = (float) previewSize.height / previewSize.width;
                        if (photoRatio == previewRatio)
                        {
                            if((previewSize.width == photoSize.width) && (previewSize.height == photoSize.height))
                            {
                                ratioSizes[index] = previewSize;
                                break;
                            }
                            else
                            {
                                if((previewSize.width <= photoSize.width) && (previewSize.height <= photoSize.height))
                                {                                  
                                    if((previewSize.width <= displaySize.x) || (previewSize.height <= displaySize.y))                                                                          
                                        ratioSizes[index] = previewSize;                                 
                                }
                            }
                        } 
                        else
                        {
                            if((previewSize.width <= photoSize.width) && (previewSize.height <= photoSize.height))                            
                                ratioSizes[index] = previewSize;
                        }
                    }
                    
                    index++;
                }
                
                List<Size> filteredPreviewSizeList = new ArrayList<Size>();
                // Keeps the photo order; slots that found no preview stay in the list as null.
                Collections.addAll(filteredPreviewSizeList, ratioSizes);
                
                if(isDebugMode)
                {
                    for(Size previewSize : filteredPreviewSizeList)
                    {
                        CommonLogger.log(getClass().getSimpleName(), "Filtered PreviewSize Width/Height = " + previewSize.width + "/" + previewSize.height);
                    }
                }                
                
                previewSizeListMap.put(i, filteredPreviewSizeList);
                
            } 
            catch (RuntimeException e)
            {
                isCameraServiceNormal = false;
                CommonLogger.log(getClass().getSimpleName(), "RuntimeException : " + e.getMessage());
            } 
            finally
            {
                if (camera != null)
                    camera.release();
            }
        }
    }

    public int getNumOfCamera()
    {
        return numOfCamera;
    }

    public boolean isCameraServiceNormal()
    {
        return isCameraServiceNormal;
    }
    
    /**
     * Uses the last, largest entry of each list for the camera as the default sizes. The preview
     * dimensions start as the display size and stay so when the camera has no preview entry or its
     * last slot is null. An initializer must have run first, since displaySize and the maps are
     * read directly.
     */
    public void detectDefaultPhotoAndPreviewSize(int cameraId)
    {
        previewWidth = displaySize.x;
        previewHeight = displaySize.y;
            
        // Camera id 1 falls back to 0 when the preview map holds exactly one entry, whatever that
        // entry's key is.
        if ((cameraId == 1) && (previewSizeListMap.size() == 1))
            cameraId = 0;


        List<Size> previewList = previewSizeListMap.get(cameraId);
        List<Size> photoList = photoSizeListMap.get(cameraId);
        
        Size selectedPreviewSize = null, selectedPhotoSize = null;
        
        if(previewList != null)
        {
            // An empty list makes get(size - 1) throw IndexOutOfBoundsException.
            selectedPreviewSize = previewList.get(previewList.size() - 1);
            if(selectedPreviewSize != null)
            {
                previewWidth = selectedPreviewSize.width;
                previewHeight = selectedPreviewSize.height;
            }
        }
        
        if(photoList != null)
        {
            // When the camera has no photo entry, photoWidth and photoHeight keep the values from
            // an earlier call.
            selectedPhotoSize = photoList.get(photoList.size() - 1);
            
            photoWidth = selectedPhotoSize.width;
            photoHeight = selectedPhotoSize.height;
        }
    }

    /**
     * Builds CameraSizeP objects that pair photo i with preview i for the camera. An initializer
     * must have stored both lists for the resolved id.
     */
    public List<CameraSizeP> getCameraSizeList(int cameraId)
    {
        // Unlike detectDefaultPhotoAndPreviewSize, this falls back to 0 only when the single entry
        // belongs to camera 0.
        if ((cameraId == 1) && (previewSizeListMap.size() == 1) && previewSizeListMap.containsKey(0))
            cameraId = 0;

        List<Size> photoSizeList = getPhotoSizeListMap().get(cameraId);
        List<Size> previewSizeList = getPreviewSizeListMap().get(cameraId);

        List<CameraSizeP> cameraSizeListP = new ArrayList<CameraSizeP>();
                
        // An id with no entry gives a null list here, and the for-each then throws
        // NullPointerException.
        for (Size photoSize : photoSizeList)
        {
            CommonLogger.log(getClass().getSimpleName(), " ID="+Integer.toString(cameraId)+" PhotoSize Width/Height = " + photoSize.width + "/" + photoSize.height);
        }

        for (Size previewSize : previewSizeList)
        {
            CommonLogger.log(getClass().getSimpleName(), " ID="+Integer.toString(cameraId)+" PreviewSize Width/Height = " + previewSize.width + "/" + previewSize.height);
        }

        int size = photoSizeList.size();
        // Reads the preview list with the photo index and relies on both lists having the same
        // length. Null photo entries are skipped.
        for (int i = 0; i < size; i++)
        {
            if (photoSizeList.get(i) != null)
            {
                CameraSizeP sizeP = new CameraSizeP();
                sizeP.setPhotoSize(photoSizeList.get(i).width, photoSizeList.get(i).height);
                sizeP.setPreviewSize(previewSizeList.get(i).width, previewSizeList.get(i).height);                
                cameraSizeListP.add(sizeP);
            }
        }

        return cameraSizeListP;
    }
    
    /**
     * Clears each list and each map, then sets both fields to null. Lists handed out earlier
     * through the getters are the same objects, so they become empty too. After this call, the
     * readers need a new initializer call. A second call finds null maps, and the resulting
     * NullPointerException is caught and printed.
     */
    public void cleanResources() {
        try {
            for (List<Size> previewSizeList : previewSizeListMap.values())
                previewSizeList.clear();
            previewSizeListMap.clear();
            previewSizeListMap = null;
            
            for (List<Size> photoSizeList : photoSizeListMap.values())
                photoSizeList.clear();
            photoSizeListMap.clear();
            photoSizeListMap = null;
        } catch (Exception e) {
            e.printStackTrace();                
        }
    }

}
