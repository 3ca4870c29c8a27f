/*
 * Opens each reported camera in turn and stores, per camera id, the supported photo sizes narrowed
 * against the display, plus a parallel list with one preview size for each photo size at the same
 * position. initialize or initializeEx must run first: they capture the display size and rebuild
 * the static maps that detectDefaultPhotoAndPreviewSize and getCameraSizeList read. Lists are
 * sorted ascending, so the last entry is the largest and becomes the default. cleanResources
 * empties and nulls the maps.
 */
package com.velnedor.hiLearningProduct.core;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;

import com.velnedor.commonutils.device.DeviceInfo;
import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.commonutils.utils.UIHelper;
import com.velnedor.hiLearningProduct.HiLearningMainActivity;
import com.velnedor.hiLearningProduct.parcelable.CameraSizeP;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class CameraSizeInfoDetector {

	private static CameraSizeInfoDetector info = new CameraSizeInfoDetector();
	
	private Camera camera = null;
    
    private int numOfCamera;
    
    /**
     * Maps camera id to kept photo sizes in ascending order; being static, each initialize call
     * replaces it for every user of the class.
     */
    private static HashMap<Integer, List<Size>> photoSizeListMap = null;
    
    private static HashMap<Integer, List<Size>> previewSizeListMap = null;
    
    /**
     * Captured by initialize; the filters and detectDefaultPhotoAndPreviewSize read it, so they
     * need initialize to have run.
     */
    private static Point displaySize;
    
    /**
     * Set by detectDefaultPhotoAndPreviewSize to the largest chosen preview width, or to the
     * display width when the camera has no preview list.
     */
    public static int previewWidth;
    
    public static int previewHeight;
    
    /**
     * Starts at 0 and is replaced during initialize with the camList index of the last back-facing
     * camera.
     */
    public static int BACK_CAMERA = 0;
    
    /**
     * Starts at 1 and is replaced with the camList index of the last front-facing camera.
     */
    public static int FRONT_CAMERA = 1;
    
    /**
     * Set from the largest kept photo size; keeps its earlier value when the camera has no list.
     */
    public static int photoWidth;
    
    public static int photoHeight;
    
    public static final int DRAG_PHOTO_WIDTH = 320;
    
    public static final int DRAG_PHOTO_HEIGHT = 240;
    
    public static final int DEFAULT_PHOTO_WIDTH = 640;
    
    public static final int DEFAULT_PHOTO_HEIGHT = 480;
    
    /**
     * Ratios are height over width, e.g. 480/640 = 0.75; initialize compares them with float
     * equality, so only exact quotients match.
     */
    public static final float RATIO_4_TO_3 = 0.75f;
    
    public static final float RATIO_16_TO_9 = 0.5625f;
    
    public static final float RATIO_16_TO_10 = 0.625f;
    
    /**
     * Reset to true before each camera and cleared when probing it throws, so after initialize it
     * reflects only the last camera probed.
     */
    private boolean isCameraServiceNormal = true;
    
    private boolean isDebugMode = false;
    
    private CameraSizeInfoDetector() {
    	
    }
    
    public static CameraSizeInfoDetector getInstance() {
    	return info;
    }
    
    public void setDebugMode(boolean isDebugMode) {
    	this.isDebugMode = isDebugMode;
    }
    
    public HashMap<Integer, List<Size>> getPreviewSizeListMap(){
    	return previewSizeListMap;
    }
    
    public HashMap<Integer, List<Size>> getPhotoSizeListMap(){
    	return photoSizeListMap;
    }
    
    /**
     * Keeps photo sizes with a 4:3 or 16:9 ratio that fit the display in at least one dimension,
     * then pairs each with the exact preview match, else the largest same-ratio preview, else the
     * largest preview overall.
     */
    public void initialize(Context context) {
    	
    	displaySize = UIHelper.getCurrentDisplayDimension(context);
    	
    	int cameraCount = 0;    	
    	List<CameraInfo> camList = DeviceInfo.getCameraInfo();
    	numOfCamera = DeviceInfo.getNumberOfCamera();
    	
    	CommonLogger.log(getClass().getSimpleName(), "CameraSizeDetector : num Of Camera = " + numOfCamera);
    	
    	// Indices come from positions in camList; when two cameras share a facing, the later one
    	// wins.
    	for(CameraInfo camInfo : camList){
    		if(camInfo.facing == CameraInfo.CAMERA_FACING_BACK)
    			BACK_CAMERA = camList.indexOf(camInfo);
    		if (camInfo.facing == CameraInfo.CAMERA_FACING_FRONT)
    			FRONT_CAMERA = camList.indexOf(camInfo);
    		if (isDebugMode)
    		CommonLogger.log(getClass().getSimpleName(), camList.indexOf(camInfo) + "" + (camInfo.facing == CameraInfo.CAMERA_FACING_BACK ? " Back camera" : " Front camera"));
		}
    	
    	previewSizeListMap = new HashMap<Integer, List<Size>>();
    	photoSizeListMap = new HashMap<Integer, List<Size>>();
    	
    	Parameters parameters = null;
    	
    	for(cameraCount = 0; cameraCount < numOfCamera; cameraCount++){
    			try{
        			
    				isCameraServiceNormal = true;    				
        			// Each camera is released in finally before the next open; a RuntimeException
        			// from open or getParameters goes to the catch.
        			camera = Camera.open(cameraCount);
        			parameters = camera.getParameters();
            		
        			List<Size> tempSizeList = parameters.getSupportedPictureSizes();
        			// Camera.Size equality compares width and height, so the set drops duplicate
        			// sizes; it also loses order, hence the sort that follows.
        			HashSet<Size> filter = new HashSet<Size>();
        			filter.addAll(tempSizeList);
        			tempSizeList = new ArrayList<Size>(filter);
        			
        			Collections.sort(tempSizeList, new CameraSizeComparator());
        			
        			if (isDebugMode) {
	        			for (Size photoSize : tempSizeList) {
	            			CommonLogger.log(getClass().getSimpleName(), "PhotoSize Width/Height = " + photoSize.width + "/" + photoSize.height);
	            		}
        			}
            		
            		// A camera with a single photo size keeps it unfiltered.
            		if(tempSizeList.size() != 1){
            			List<Size> filteredTempSizeList = new ArrayList<Size>();
	            		
            			int index = 0;
            			// true when the last accepted size is not smaller than the display in both dimensions
            			boolean reachedDisplaySize = false;
	            		for (Size photoSize : tempSizeList) {
	        				// Example, 1280x800 display, sizes 640x480, 1280x720, 1600x1200: 0.75
	        				// is kept and reaches no edge; 0.5625 is kept with width 1280, so
	        				// reachedDisplaySize becomes true; 1600x1200 exceeds both edges and is
	        				// skipped.
	        				float ratio = (float)photoSize.height / photoSize.width;
	        				if ((ratio == RATIO_4_TO_3 || ratio == RATIO_16_TO_9)
	        						&& (photoSize.width <= displaySize.x || photoSize.height <= displaySize.y)) {
	            				filteredTempSizeList.add(photoSize);
		            			index = tempSizeList.indexOf(photoSize);
		            			reachedDisplaySize = !(photoSize.width < displaySize.x && photoSize.height < displaySize.y);
	        				}
	    				}
	            		// add the next larger size when all accepted sizes are smaller than the display
	            		if (index != tempSizeList.size()-1 && !reachedDisplaySize) {
	            			// Example: display 1280x800 and sizes 640x480, 1024x768, 1600x1200
	            			// leave 1024x768 last at index 1, short of both edges, so 1600x1200 is
	            			// appended whatever its ratio.
	            			index++;
	            			filteredTempSizeList.add(tempSizeList.get(index));
	            		}
	            		tempSizeList = filteredTempSizeList;
            		}
            		
        			if (isDebugMode) {
	            		for (Size photoSize : tempSizeList) {
	            			CommonLogger.log(getClass().getSimpleName(), "Filtered PhotoSize Width/Height = " + photoSize.width + "/" + photoSize.height);
	            		}
        			}
             		       	
            		photoSizeListMap.put(cameraCount, tempSizeList);
            		
            		List<Size> previewList = parameters.getSupportedPreviewSizes();
            		Collections.sort(previewList, new CameraSizeComparator());
            		
            		if (isDebugMode) {
	            		for (Size previewSize : previewList) {
	        				CommonLogger.log(getClass().getSimpleName(), "PreviewSize Width/Height = " + previewSize.width + "/" + previewSize.height);
	        			}
            		}
            		
        			// One slot per kept photo size, so index i pairs photo i with its preview;
        			// getCameraSizeList relies on this.
        			Size[] filteredPreviewSizeList = new Size[tempSizeList.size()];
        			int i = 0;
        			
        			for (Size photoSize : tempSizeList) {
        				float ratio = (float)photoSize.height / photoSize.width;
        					
                			int j = 0;
                			// j counts only ratio mismatches, so j reaching the last index means
                			// every earlier preview mismatched too, and only then does the largest
                			// preview fill the slot; otherwise each same-ratio preview overwrites
                			// it.
                			for (Size previewSize : previewList) {
                				float ratio2 = (float)previewSize.height / previewSize.width;
                				if (ratio != ratio2) {
                					if(j == previewList.size() - 1)
                						filteredPreviewSizeList[i] = previewSize;
                					j++;
                					continue;
                				} else {
                					// Example: photo 1280x720 against previews 640x480, 1280x720,
                					// 1920x1080 stops at 1280x720, so larger same-ratio previews
                					// cannot replace it.
                					if (previewSize.width == photoSize.width && previewSize.height == photoSize.height) {
            							filteredPreviewSizeList[i] = previewSize;
            							break;
                					}
                					else if (previewSize.width > photoSize.width && previewSize.height > photoSize.height && 
    								(previewSize.width <= displaySize.x || previewSize.height <= displaySize.y))
            							filteredPreviewSizeList[i] = previewSize;
                					else
                						filteredPreviewSizeList[i] = previewSize;
                				}
                			}
        				i++;
        			}
        			
        			List<Size> filteredPreviewListMap = new ArrayList<Size>();
        			Collections.addAll(filteredPreviewListMap, filteredPreviewSizeList);

        			if (isDebugMode) {
	        			for (Size previewSize : filteredPreviewListMap) {
	        				CommonLogger.log(getClass().getSimpleName(), "Filtered PreviewSize Width/Height = " + previewSize.width + "/" + previewSize.height);
	        			}
        			}
        			previewSizeListMap.put(cameraCount, filteredPreviewListMap); 
        			
        		} catch (RuntimeException e) {
        			// Sizes already stored for this camera remain; the loop goes on to the next
        			// camera.
        			isCameraServiceNormal = false;
    				CommonLogger.log(getClass().getSimpleName(), "RuntimeException : " + e.getMessage());
    			} finally{
    				if(camera != null)
    				camera.release();
    			}
    	}
    	
    }   
    
    /**
     * Like initialize, but keeps photo sizes between 320x240 and 1920x1080 that fit the display
     * with 50 pixels of height slack, and picks for each the exact preview match, else the last
     * smaller-or-equal preview in ascending order (same-ratio ones must also fit the display in
     * one dimension).
     */
    public void initializeEx(Context context) {
    	
    	displaySize = UIHelper.getCurrentDisplayDimension(context);
    	
    	int cameraCount = 0;    	
    	List<CameraInfo> camList = DeviceInfo.getCameraInfo();
    	numOfCamera = DeviceInfo.getNumberOfCamera();
    	
    	CommonLogger.log(getClass().getSimpleName(), "CameraSizeDetector : num Of Camera = " + numOfCamera);
    	
    	for(CameraInfo camInfo : camList){
    		if(camInfo.facing == CameraInfo.CAMERA_FACING_BACK)
    			BACK_CAMERA = camList.indexOf(camInfo);
    		if (camInfo.facing == CameraInfo.CAMERA_FACING_FRONT)
    			FRONT_CAMERA = camList.indexOf(camInfo);
    		if (isDebugMode)
    		CommonLogger.log(getClass().getSimpleName(), camList.indexOf(camInfo) + "" + (camInfo.facing == CameraInfo.CAMERA_FACING_BACK ? " Back camera" : " Front camera"));
		}
    	
    	previewSizeListMap = new HashMap<Integer, List<Size>>();
    	photoSizeListMap = new HashMap<Integer, List<Size>>();
    	
    	Parameters parameters = null;
    	
    	for(cameraCount = 0; cameraCount < numOfCamera; cameraCount++){
    			try{
        			
    				isCameraServiceNormal = true;    				
        			camera = Camera.open(cameraCount);
        			parameters = camera.getParameters();
            		
        			List<Size> tempSizeList = parameters.getSupportedPictureSizes();
        			HashSet<Size> filter = new HashSet<Size>();
        			filter.addAll(tempSizeList);
        			tempSizeList = new ArrayList<Size>(filter);
        			
        			Collections.sort(tempSizeList, new CameraSizeComparator());
        			
        			for (Size photoSize : tempSizeList) {
            			CommonLogger.log(getClass().getSimpleName(), " ID= " + Integer.toString(cameraCount) + " PhotoSize Width/Height = " + photoSize.width + "/" + photoSize.height);
            		}
            		
            		if(tempSizeList.size() != 1){
            			List<Size> filteredTempSizeList = new ArrayList<Size>();
	            		
            			int index = 0;
	            		for (Size photoSize : tempSizeList) {
	        				// keep sizes between the drag size and 1920x1080 that fit the display
	        				if (
	        						photoSize.width <= displaySize.x && 
	        						photoSize.height <= displaySize.y + 50 
	        						&& photoSize.width >= DRAG_PHOTO_WIDTH 
	        						&& photoSize.height >= DRAG_PHOTO_HEIGHT && 
	        						photoSize.width <= 1920 &&
	        						photoSize.height <= 1080
	        					) {
        						// Example, 1280x752 display: 1280x720 passes, 1280x800 passes
        						// since 800 is within 752 + 50, 1920x1080 fails on width, 176x144
        						// fails the 320x240 floor.
        						filteredTempSizeList.add(photoSize);
		            			index = tempSizeList.indexOf(photoSize);
	        				}
	    				}
	    				// For one device model only, an empty result falls back to the smallest
	    				// supported size so the camera still gets a photo size.
	    				if (HiLearningMainActivity.DEVICE_MODEL.equals("SM-T560") && filteredTempSizeList.size() == 0)
	    					filteredTempSizeList.add(tempSizeList.get(0));
	            		tempSizeList = filteredTempSizeList;
            		}
            		
        			if (isDebugMode) {
	            		for (Size photoSize : tempSizeList) {
	            			CommonLogger.log(getClass().getSimpleName(), "Filtered PhotoSize Width/Height = " + photoSize.width + "/" + photoSize.height);
	            		}
        			}
             		       	
            		photoSizeListMap.put(cameraCount, tempSizeList);
            		
            		List<Size> previewList = parameters.getSupportedPreviewSizes();
            		Collections.sort(previewList, new CameraSizeComparator());
            		
            		for (Size previewSize : previewList) {
        				CommonLogger.log(getClass().getSimpleName(), " ID= " + Integer.toString(cameraCount) + " PreviewSize Width/Height = " + previewSize.width + "/" + previewSize.height);
        			}
            		
        			Size[] filteredPreviewSizeList = new Size[tempSizeList.size()];
        			int i = 0;
        			
        			for (Size photoSize : tempSizeList) {
        				float ratio = (float)photoSize.height / photoSize.width;
        					
                			// Only previews no larger than the photo in both dimensions set the
                			// slot, so it stays null when none qualifies.
                			for (Size previewSize : previewList) {
                				float ratio2 = (float)previewSize.height / previewSize.width;
                				if (ratio != ratio2) {
                					// Example: photo 1280x720 with previews 640x480, 960x720,
                					// 1280x720 sets the slot to 640x480, then 960x720, then stops
                					// at the exact 1280x720.
                					if(previewSize.width <= photoSize.width && previewSize.height <= photoSize.height)
                						filteredPreviewSizeList[i] = previewSize;
                					continue;
                				} else {
                					if (previewSize.width == photoSize.width && previewSize.height == photoSize.height) {
            							filteredPreviewSizeList[i] = previewSize;
            							break;
                					}
                					else if (previewSize.width <= photoSize.width && previewSize.height <= photoSize.height && 
    								(previewSize.width <= displaySize.x || previewSize.height <= displaySize.y))
                						filteredPreviewSizeList[i] = previewSize;
                				}
                			}
        				i++;
        			}
        			
        			List<Size> filteredPreviewListMap = new ArrayList<Size>();
        			Collections.addAll(filteredPreviewListMap, filteredPreviewSizeList);

        			if (isDebugMode) {
	        			for (Size previewSize : filteredPreviewListMap) {
	        				CommonLogger.log(getClass().getSimpleName(), "Filtered PreviewSize Width/Height = " + previewSize.width + "/" + previewSize.height);
	        			}
        			}
        			previewSizeListMap.put(cameraCount, filteredPreviewListMap); 
        			
        		} catch (RuntimeException e) {
        			isCameraServiceNormal = false;
    				CommonLogger.log(getClass().getSimpleName(), "RuntimeException : " + e.getMessage());
    			} finally{
    				if(camera != null)
    				camera.release();
    			}
    	}
    	
    }   
    
    public int getNumOfCamera(){
    	return numOfCamera;
    }
    
    public boolean isCameraServiceNormal() {
    	return isCameraServiceNormal;
    }
    
    public void detectDefaultPhotoAndPreviewSize(int cameraStatus) {
		
    	// The display size is the preview fallback when the camera has no preview list.
    	previewHeight = displaySize.y;
		previewWidth = displaySize.x;
    
		// With key 0 as the single probed camera, a front request falls back to it.
		if(cameraStatus == CameraInfo.CAMERA_FACING_FRONT && previewSizeListMap.size() == 1 && previewSizeListMap.containsKey(CameraInfo.CAMERA_FACING_BACK))
			cameraStatus = CameraInfo.CAMERA_FACING_BACK;
			
		List<Size> previewSizeList = previewSizeListMap.get(cameraStatus);
		List<Size> photoSizeList = photoSizeListMap.get(cameraStatus);
		
		if(previewSizeList != null && previewSizeList.size() > 0 ){
			// The last entry is the largest; a null slot from initializeEx leaves the display-size
			// fallback in place.
			Camera.Size previewSize = previewSizeList.get(previewSizeList.size() - 1);		
			
			if(previewSize != null){
				previewWidth = previewSize.width;
				previewHeight = previewSize.height;	
			}
		}

		// With no photo list, photoWidth and photoHeight keep earlier values, which start at 0.
		if(photoSizeList != null && photoSizeList.size() > 0){
			Camera.Size photoSize = photoSizeList.get(photoSizeList.size() - 1);
			photoWidth = photoSize.width;
			photoHeight = photoSize.height;	
		}
	
    }
    
    /**
     * Builds one CameraSizeP per kept photo size, paired with the preview at the same index.
     */
    public List<CameraSizeP> getCameraSizeList(int cameraStatus) {
    	if(cameraStatus == CameraInfo.CAMERA_FACING_FRONT && previewSizeListMap.size() == 1 && previewSizeListMap.containsKey(CameraInfo.CAMERA_FACING_BACK))
			cameraStatus = CameraInfo.CAMERA_FACING_BACK;
		
		// The lists are used without null checks, so the chosen camera must have been probed
		// successfully.
		List<Size> photoSizeList = getPhotoSizeListMap().get(cameraStatus);
		List<Size> previewSizeList = getPreviewSizeListMap().get(cameraStatus);
		List<CameraSizeP> sizeList = new ArrayList<CameraSizeP>();
	
		for (Size photoSize : photoSizeList) {
			CommonLogger.log(getClass().getSimpleName(), " ID=" + Integer.toString(cameraStatus) + " PhotoSize Width/Height = " + photoSize.width + "/" + photoSize.height);
		}
		
		for (Size previewSize : previewSizeList) {
			CommonLogger.log(getClass().getSimpleName(), " ID=" + Integer.toString(cameraStatus) + " PreviewSize Width/Height = " + previewSize.width + "/" + previewSize.height);
		}
		
		// The preview list has the same length as the photo list because initialize sizes its
		// array from the photo list.
		for(int i = 0, lengh = photoSizeList.size(); i < lengh; i++){
			if(photoSizeList.get(i) != null){
				CameraSizeP sizeP = new CameraSizeP();
				sizeP.setPhotoSize(photoSizeList.get(i).width, photoSizeList.get(i).height);
				sizeP.setPreviewSize(previewSizeList.get(i).width, previewSizeList.get(i).height);
				sizeList.add(sizeP);
			}
		}
		
		return sizeList;
	
    }
    
    /**
     * Inner lists are cleared too, so lists handed out earlier by the map getters become empty; a
     * second call before a new initialize hits null maps and only prints the stack trace.
     */
    public void cleanResources() {
		try {
			for (List<Size> list : previewSizeListMap.values()) {
				list.clear();
			}
			previewSizeListMap.clear();
			previewSizeListMap = null;
			for (List<Size> list : photoSizeListMap.values()) {
				list.clear();
			}
			photoSizeListMap.clear();
			photoSizeListMap = null;			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
}
