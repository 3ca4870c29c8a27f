/*
 * A SurfaceView that owns one android.hardware.Camera for its hosting CameraActivity and drives it
 * from the surface lifecycle: creation opens the camera, sets orientation and sizes and attaches
 * the preview; a surface change starts the preview; destruction releases the camera.
 * autoFocusCamera picks a focus mode and takes a picture, and the JPEG callback writes the bytes
 * to photoPath plus a timestamp name. A background thread then waits rePreviewDelay ms, restarts
 * the preview and posts message 60001 with the result code to the activity's main-thread handler.
 * isRunCameraProcess blocks new captures until that thread ends or the camera is released. The
 * Context must be a CameraActivity, since it is cast to one throughout.
 */
package com.velnedor.hiLearningProduct.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.velnedor.commonutils.device.StorageInfoUtils;
import com.velnedor.commonutils.file.FileUtils;
import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.hiLearningProduct.core.CameraSizeInfoDetector;
import com.velnedor.hiLearningProduct.parcelable.CameraSizeP;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Milliseconds to wait after a photo is saved before the preview is restarted.
     */
    public static final int DEFAULT_REPREVIEW_DELAY = 2000;
    private Context context;
    private SurfaceHolder previewHolder;
    private Camera camera = null;
    private int cameraID = CameraSizeInfoDetector.BACK_CAMERA;
    /**
     * Read only by the re-preview thread in jpegCallBack.
     */
    private int rePreviewDelay = DEFAULT_REPREVIEW_DELAY;
    /**
     * The angle passed to setDisplayOrientation, exposed through getRemedyRotationDegree.
     */
    private int remedyRotationDegree;
    /**
     * Decides in adjustPhotoAndPreviewSize whether the requested width and height are swapped.
     */
    private int currentPhotoDegree;
    /**
     * Gates startCameraPreview and stopCameraPreview; once false it stays false until
     * setPreviewDisplayReady(true) or reInitializeCamera.
     */
    private boolean isPreviewDisplayReady = true;
    /**
     * Joined directly to the file name, so it must end with a path separator, as the default does.
     */
    private String photoPath = "/sdcard/";
    private String currentPhotoFileName = null;
    /**
     * Written by the JPEG callback and read later by the re-preview thread that reports it.
     */
    private int resultCode;
    private boolean isRunCameraProcess = false;

    public CameraPreview(Context context) {
        super(context);
        // Each constructor registers this view as its holder's callback so the surface lifecycle
        // methods below get called.
        initialize(context);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CameraPreview(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        this.context = context;
        previewHolder = getHolder();
        previewHolder.addCallback(this);
    }

    public void setCameraID(int cameraID) {
        this.cameraID = cameraID;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getCurrentPhotoFileName() {
        return currentPhotoFileName;
    }

    public void setPreviewDisplayReady(boolean previewDisplayReady) {
        isPreviewDisplayReady = previewDisplayReady;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera must be open before its preview display is attached, and the zoom UI is set
        // up only after both.
        initializeCamera();
        setCameraPreviewDisplay();
        ((CameraActivity)context).setupZoomUI();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Runs on every surface size or format change, so the preview is restarted each time.
        startCameraPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void initializeCamera() {
        try {
            if (camera == null) {
                // Camera.open throws a RuntimeException when the camera is busy or fails, which
                // the catch below turns into isPreviewDisplayReady = false.
                camera = Camera.open(cameraID);
            } else {
                // The held camera is released before reopening, since the same camera cannot be
                // opened while this object holds it.
                camera.release();
                camera = Camera.open(cameraID);
            }
            CommonLogger.log(getClass().getSimpleName(), "Open camera " + cameraID);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraID, info);
            // Orientation runs first because adjustPhotoAndPreviewSize reads the
            // currentPhotoDegree it sets.
            adjustCameraOrientation();
            adjustPhotoAndPreviewSize();
        } catch (RuntimeException e) {
            isPreviewDisplayReady = false;
            CommonLogger.log(getClass().getSimpleName(), e.getMessage());
        }
    }

    private void adjustCameraOrientation() {
        int displayRotation;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraID, info);
        int rotation = ((CameraActivity) context).getWindowManager().getDefaultDisplay().getRotation();
        // Stays 0 if the display reports none of the four rotations.
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras are mirrored, so the sum is negated. Example: orientation 270, display
            // 0 gives (270+0)%360 = 270, then (360-270)%360 = 90.
            displayRotation = (info.orientation + degrees) % 360;
            displayRotation = (360 - displayRotation) % 360;
        } else {
            // Example: back camera orientation 90 with display rotation 90 gives (90-90+360)%360 =
            // 0.
            displayRotation = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(displayRotation);
        remedyRotationDegree = displayRotation;
        // Examples: back 90 at display 0 gives |90-0+90| = 180; back 90 at display 90 gives 0;
        // front 270 at display 0 gives |90-0+270| = 360, which matches no case in
        // adjustPhotoAndPreviewSize and takes its last branch.
        currentPhotoDegree = Math.abs(displayRotation - degrees + info.orientation);
    }

    private void adjustPhotoAndPreviewSize() {
        CameraSizeP cameraSizeP = ((CameraActivity) context).getCurrentCameraSizeP();
        Camera.Size finalSize = null;
        // Nothing is changed when the camera is not open or the activity supplies no size.
        if (camera != null && cameraSizeP != null) {
            Camera.Parameters parameters;
            try {
                parameters = camera.getParameters();
                // The picture size in effect before any change, kept for the failure log.
                finalSize = parameters.getPictureSize();
                if (currentPhotoDegree == 0 || currentPhotoDegree == 180) {
                    parameters.setPictureSize(cameraSizeP.photoWidth, cameraSizeP.photoHeight);
                    parameters.setPreviewSize(cameraSizeP.previewWidth, cameraSizeP.previewHeight);
                    ((CameraActivity) context).displayPhotoDimension(
                            cameraSizeP.photoWidth,
                            cameraSizeP.photoHeight);
                } else if (currentPhotoDegree == 90 || currentPhotoDegree == 270) {
                    // At 90 or 270 degrees width and height are swapped for both picture and
                    // preview, and the swapped pair is shown by the activity.
                    parameters.setPictureSize(cameraSizeP.photoHeight, cameraSizeP.photoWidth);
                    parameters.setPreviewSize(cameraSizeP.previewHeight, cameraSizeP.previewWidth);
                    ((CameraActivity) context).displayPhotoDimension(
                            cameraSizeP.photoHeight,
                            cameraSizeP.photoWidth);
                } else {
                    parameters.setPictureSize(cameraSizeP.photoWidth, cameraSizeP.photoHeight);
                    parameters.setPreviewSize(cameraSizeP.previewWidth, cameraSizeP.previewHeight);
                    ((CameraActivity) context).displayPhotoDimension(
                            cameraSizeP.photoWidth,
                            cameraSizeP.photoHeight);
                }
                // A RuntimeException here leaves the camera on its previous parameters.
                camera.setParameters(parameters);
                // The logged sizes are the unswapped values from cameraSizeP.
                CommonLogger.log(getClass().getSimpleName(), "Adjust photo Width/Height to "
                        + cameraSizeP.photoWidth + "/" + cameraSizeP.photoHeight);
                CommonLogger.log(getClass().getSimpleName(), "Adjust preview Width/Height to "
                        + cameraSizeP.previewWidth + "/" + cameraSizeP.previewHeight);
            } catch (RuntimeException e) {
                CommonLogger.log(getClass().getSimpleName(), "Set paramters failed!"
                        + " photo size remain to " + finalSize.width + "/" + finalSize.height);
            }
        }
    }

    private void setCameraPreviewDisplay() {
        try {
            if (camera != null) {
                camera.setPreviewDisplay(previewHolder);
            } else {
                // With no camera there is nothing to attach, so later preview starts are blocked.
                isPreviewDisplayReady = false;
            }
        } catch (IOException e) {
            isPreviewDisplayReady = false;
            CommonLogger.log(getClass().getSimpleName(), "Preview display is not ready!");
            CommonLogger.log(getClass().getSimpleName(), e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            isPreviewDisplayReady = false;
            CommonLogger.log(getClass().getSimpleName(), e.getMessage());
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        if (camera == null) {
            return;
        }
        // Preview is stopped before release, and the field is nulled so later calls see no camera.
        camera.stopPreview();
        camera.release();
        camera = null;
        // Cleared so a capture left unfinished by the released camera does not block the next one.
        isRunCameraProcess = false;
    }

    public void startCameraPreview() {
        // Does nothing if the camera is closed or the display failed to attach.
        if (camera != null && isPreviewDisplayReady) {
            try {
                camera.startPreview();
            } catch (RuntimeException e) {
                CommonLogger.log(getClass().getSimpleName(), e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                CommonLogger.log(getClass().getSimpleName(), e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public void stopCameraPreview() {
        if (camera != null && isPreviewDisplayReady) {
            camera.stopPreview();
        }
    }

    public void autoFocusCamera() {
        // Set when a capture starts and cleared only after the re-preview thread ends or the
        // camera is released, so calls in between are ignored.
        if (isRunCameraProcess || camera == null) {
            return;
        }
        Camera.Parameters mParameters = camera.getParameters();
        List<String> FocusModes = mParameters.getSupportedFocusModes();
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraID, info);
        // The focus mode is decided in layers: this default, then camera facing, then per-model
        // overrides, and finally a fallback to the first supported mode.
        mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

        if(info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        } else if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
        }

        if(Build.MODEL.equals("SM-T560")) {
            mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        } else if(Build.MODEL.equals("8080")) {
            // Keeps the focus mode chosen by camera facing
        } else if(Build.MODEL.equals("K1") && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if(Build.MODEL.equals("N1010") && mParameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
            mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
        }

        // If the chosen mode is not in the supported list, the first supported mode is used; with
        // no list the choice stands.
        if (FocusModes != null && FocusModes.size() > 0) {
            boolean isMatch = false;
            for (String index : FocusModes) {
                if (index.equals(mParameters.getFocusMode())) {
                    isMatch = true;
                }
            }
            if (!isMatch) {
                mParameters.setFocusMode(FocusModes.get(0));
            }
        }

        camera.setParameters(mParameters);

        // Without continuous-picture support the picture is taken at once; otherwise an autofocus
        // pass runs first and the picture is taken in its callback whether focusing succeeded or
        // not.
        if (FocusModes == null || !FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            isRunCameraProcess = true;
            camera.takePicture(shutterCallBack, rawPictureCallback, jpegCallBack);
        } else {
            mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            isRunCameraProcess = true;
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    isRunCameraProcess = true;
                    camera.takePicture(shutterCallBack, rawPictureCallback, jpegCallBack);
                }
            });
        }
    }

    public void reInitializeCamera() {
        // Reset first so an earlier failure does not keep the preview blocked; initializeCamera
        // may set it false again.
        setPreviewDisplayReady(true);
        // Release, open, attach and start must run in this order, as each step needs the one
        // before.
        releaseCamera();
        initializeCamera();
        setCameraPreviewDisplay();
        startCameraPreview();
    }

    /**
     * Returns null while no camera is open.
     */
    public Camera getCamera() {
        if (camera != null) {
            return camera;
        }
        return null;
    }

    public Camera.Parameters getCameraParameters() {
        if (camera != null) {
            return camera.getParameters();
        }
        return null;
    }

    /**
     * Ignored when no camera is open.
     */
    public void setCameraParameters(Camera.Parameters cameraParameters) {
        if (camera != null) {
            camera.setParameters(cameraParameters);
        }
    }

    public int getRemedyRotationDegree() {
        return remedyRotationDegree;
    }

    /**
     * Does nothing; it is passed to every takePicture call.
     */
    private Camera.ShutterCallback shutterCallBack = new Camera.ShutterCallback() {

        @Override
        public void onShutter() {
        }
    };

    /**
     * Does nothing with the raw data.
     */
    private Camera.PictureCallback rawPictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
        }
    };

    private Camera.PictureCallback jpegCallBack = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            FileOutputStream outputStream = null;
            // A new timestamp name is made for each photo, so getCurrentPhotoFileName returns the
            // last one taken.
            currentPhotoFileName = FileUtils.getTimeStampFileName(".jpg");
            // Preset before the write and replaced by 30001 only when the write completes.
            resultCode = 30002;
            ((CameraActivity) context).enableAllButton(false);
            ((CameraActivity) context).displayResultImageProgesssBar();
            try {
                outputStream = new FileOutputStream(photoPath +
                        currentPhotoFileName);
                outputStream.write(data);
                resultCode = 30001;
            } catch (FileNotFoundException e) {
                CommonLogger.log("jpegCallBack : " + e.getMessage());
            } catch (IOException e) {
                // When free space reported by StorageInfoUtils is below 10, code 41005 is stored
                // instead; otherwise the preset code stays.
                if (StorageInfoUtils.getPrimaryExternalStorageFreeSpace() < 10) {
                    resultCode = 41005;
                    CommonLogger.log("jpegCallBack : 10" + StorageInfoUtils.getPrimaryExternalStorageFreeSpace());
                } else {
                    CommonLogger.log("jpegCallBack : " + e.getMessage());
                }
            } catch (Exception e) {
                CommonLogger.log("jpegCallBack : " + e.getMessage());
                e.printStackTrace();
            } finally {
                // The stream is closed whether or not the write succeeded.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The preview stays stopped after takePicture; this thread waits rePreviewDelay ms
            // (2000 by default) before restarting it off the main thread.
            new Thread() {
                @Override
                public void run() {
                    try {
                        this.sleep(rePreviewDelay);
                        startCameraPreview();
                        Handler mainHandler = ((CameraActivity) context)
                                .getMainThreadHandler();
                        // Message what is 60001, arg1 carries resultCode and arg2 is 0.
                        mainHandler.sendMessage(mainHandler.obtainMessage(
                                60001,
                                resultCode, 0));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        // Cleared even when the sleep is interrupted, so captures are not blocked
                        // for good.
                        isRunCameraProcess = false;
                    }
                }
            }.start();
        }
    };
}
