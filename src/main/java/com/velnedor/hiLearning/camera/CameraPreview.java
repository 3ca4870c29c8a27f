/*
 * A SurfaceView that opens an android.hardware.Camera when its surface is created, binds the
 * preview to that surface, and releases the camera when the surface is destroyed. The hosting
 * Context is cast to CameraActivity throughout: the view reads the display rotation and chosen
 * sizes from it and reports results back to it. A capture runs autofocus (or takes the picture
 * directly on the K1 back camera), then jpegCallBack writes the JPEG under photoPath. A background
 * thread then waits rePreviewDelay ms, restarts the preview and posts message 60001 with a result
 * code to the activity's main-thread handler. isRunCameraProcess blocks new captures until that
 * thread ends, and isPreviewDisplayReady gates starting and stopping the preview.
 */
package com.velnedor.hiLearning.camera;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.velnedor.device.StorageInfoUtils;
import com.velnedor.file.FileUtils;
import com.velnedor.hiLearning.HiLearningMainActivity;
import com.velnedor.hiLearning.core.CameraSizeInfoDetector;
import com.velnedor.hiLearning.parcelable.CameraSizeP;
import com.velnedor.utils.CommonLogger;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraPreview extends SurfaceView implements
		SurfaceHolder.Callback {

	/**
	 * Must be a CameraActivity, since callbacks, orientation and size code all cast it.
	 */
	private Context context;
	private SurfaceHolder previewHolder;
	private Camera camera = null;
	private int cameraID = CameraSizeInfoDetector.BACK_CAMERA;
	/**
	 * Milliseconds the post-capture thread sleeps before restarting the preview.
	 */
	private int rePreviewDelay = 2000;
	/**
	 * Starts true and is cleared when opening, configuring or binding the camera fails; only
	 * setPreviewDisplayReady sets it back, and reInitializeCamera does not.
	 */
	private boolean isPreviewDisplayReady = true;
	/**
	 * Joined directly to the file name, so it must end with a path separator.
	 */
	private String photoPath = "/sdcard/";
	private String currentPhotoFileName = null;
	/**
	 * Set when a capture begins and cleared only in the re-preview thread's finally block, so
	 * autoFocusCamera ignores requests in between.
	 */
	private boolean isRunCameraProcess = false;
	/**
	 * Read by adjustPhotoAndPreviewSize to decide whether width and height are swapped.
	 */
	private int currentPhotoDegree;
	private int remedyRotationDegree;
	/**
	 * Written on the camera callback thread and read later by the re-preview thread when it builds
	 * the result message.
	 */
	private int resultCode;
	public static final int DEFAULT_REPREVIEW_DELAY = 2000;

	// Shutter click sound.
	private ShutterCallback shutterCallBack = new ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};

	private PictureCallback rawPictureCallback = new PictureCallback() {
		// Not use.
		public void onPictureTaken(byte[] data, Camera camera) {

		}
	};

	// Trigger after captured photo data.
	private PictureCallback jpegCallBack = new PictureCallback() {
		// Save data as file.
		public void onPictureTaken(byte[] data, Camera camera) {

			FileOutputStream fileOutputStream = null;
			// A new timestamped name is taken for every capture, so getCurrentPhotoFileName
			// returns it even when the write fails.
			currentPhotoFileName = FileUtils.getTimeStampFileName(".jpg");
			// Stays at the failure code unless the photo is written.
			resultCode = 30002;

			((CameraActivity)context).enableAllButton(false);
			((CameraActivity)context).displayResultImageProgesssBar();
			try {
				fileOutputStream = new FileOutputStream(photoPath
						+ currentPhotoFileName);
				if (fileOutputStream != null) {
					fileOutputStream.write(data);
					// Set only after the whole byte array is written without an exception.
					resultCode = 30001;
				}
			} catch (FileNotFoundException fileNotFoundException) {
				CommonLogger.log("jpegCallBack : "
						+ fileNotFoundException.getMessage());
			} catch (IOException IOException) {
				// An IOException with free space below 10 is reported as 41005; any other
				// IOException leaves the failure code 30002.
				if (StorageInfoUtils.getPrimaryExternalStorageFreeSpace() < 10L) {
					resultCode = 41005;
					CommonLogger.log("jpegCallBack : 10"
							+ StorageInfoUtils
									.getPrimaryExternalStorageFreeSpace());
				} else {
					CommonLogger.log("jpegCallBack : " + IOException.getMessage());
				}
			} catch (Exception exception) {
				CommonLogger.log("jpegCallBack : " + exception.getMessage());
				exception.printStackTrace();
			} finally {
				// Closing in finally releases the stream on every path, including after a failed
				// write.
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException iOException) {
						iOException.printStackTrace();
					}
				}
			}

			// Delay x second to restart preview.
			new Thread() {
				@Override
				public void run() {
					// Sleeping on a separate thread keeps the delay off the thread that delivered
					// the picture callback.
					try {
						Thread.sleep(rePreviewDelay);
						startCameraPreview();

						// Notify result handler to update ui-thread.
						Handler mainThreadHandler = ((CameraActivity) context)
								.getMainThreadHandler();

						// The message carries what = 60001, arg1 = resultCode, arg2 = 0, and the
						// handler delivers it on the main thread. It is only sent after
						// startCameraPreview, and is skipped entirely if the sleep is interrupted.
						Message resultCodeMessage = mainThreadHandler
								.obtainMessage(
										60001,
										resultCode, 0);
						mainThreadHandler.sendMessage(resultCodeMessage);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						// Cleared even on interruption, so later captures are never blocked for
						// good.
						isRunCameraProcess = false;
					}
				}
			}.start();
		}
	};

	public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initialize(context);
	}

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);

		initialize(context);
	}

	public CameraPreview(Context context) {
		super(context);

		initialize(context);
	}

	/**
	 * Registers this view as its own holder callback, so the surface lifecycle drives opening,
	 * previewing and releasing the camera.
	 */
	private void initialize(Context context) {
		this.context = context;
		previewHolder = this.getHolder();
		previewHolder.addCallback(this);
	}

	/**
	 * Takes effect only on the next initializeCamera, through reInitializeCamera or a recreated
	 * surface.
	 */
	public void setCameraID(int cameraID) {
		this.cameraID = cameraID;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getCurrentPhotoFileName() {
		return this.currentPhotoFileName;
	}

	public void setPreviewDisplayReady(boolean isPreviewDisplayReady) {
		this.isPreviewDisplayReady = isPreviewDisplayReady;
	}

	private void initializeCamera() {
		try {
			// Camera.open fails while the same camera is still held, so an existing instance is
			// released first.
			if (camera == null) {
				camera = Camera.open(cameraID);
			} else {
				camera.release();
				camera = Camera.open(cameraID);
			}

			CommonLogger.log(this.getClass().getSimpleName(), "Open camera "
					+ cameraID);

			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraID, cameraInfo);

			// Initialize camera focus mode.
			Camera.Parameters cameraParameters = camera.getParameters();

			// Back-facing cameras use auto focus and front-facing ones use fixed focus; any other
			// facing value falls back to auto.
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			} else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				cameraParameters
						.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
			} else {
				cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}

			camera.setParameters(cameraParameters);
			CommonLogger.log(this.getClass().getSimpleName(),
					"Current camera focus mode is "
							+ cameraParameters.getFocusMode());
			// Modify focus mode for K1.
			if (HiLearningMainActivity.DEVICE_MODEL.equals("K1") && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				// This pairs with autoFocusCamera, which skips autoFocus and shoots directly for
				// the K1 back camera.
				cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(cameraParameters);
				CommonLogger.log(this.getClass().getSimpleName(),
						"Change camera focus mode to "
								+ cameraParameters.getFocusMode());
			}
			// Modify focus mode for N1010.
			if (HiLearningMainActivity.DEVICE_MODEL.equals("N1010") && cameraParameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
				cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
				camera.setParameters(cameraParameters);
				CommonLogger.log(this.getClass().getSimpleName(),
						"Change camera focus mode to "
								+ cameraParameters.getFocusMode());
			}

			// Orientation must run first, because the size step reads the currentPhotoDegree it
			// computes.
			adjustCameraOrientation();
			adjustPhotoAndPreviewSize();

		} catch (RuntimeException e) {
			// Any failure here, including Camera.open, clears the ready flag. camera may still be
			// null, which makes the later steps no-ops.
			isPreviewDisplayReady = false;
			CommonLogger.log(this.getClass().getSimpleName(), e.getMessage());
		}
	}

	private void adjustCameraOrientation() {
		int degrees = 0;
		CameraInfo cameraInfo = new CameraInfo();
		Camera.getCameraInfo(cameraID, cameraInfo);
		int rotation = ((CameraActivity) context).getWindowManager().getDefaultDisplay()
				.getRotation();

		// Compatible for different orientation.
		if (rotation == Surface.ROTATION_0) {
			degrees = 0;
		} else if (rotation == Surface.ROTATION_90) {
			degrees = 90;
		} else if (rotation == Surface.ROTATION_180) {
			degrees = 180;
		} else if (rotation == Surface.ROTATION_270) {
			degrees = 270;
		}

		if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
			// For the front camera the lens is mirrored, so the sum is inverted. Example:
			// orientation 270 and rotation 90 give (270+90)%360 = 0, then (360-0)%360 = 0.
			remedyRotationDegree = (cameraInfo.orientation + degrees) % 360;
			remedyRotationDegree = (360 - remedyRotationDegree) % 360;
		} else {
			// Example for a back camera: orientation 90 and display rotation 0 give (90-0+360)%360
			// = 90.
			remedyRotationDegree = (cameraInfo.orientation - degrees + 360) % 360;
		}

		camera.setDisplayOrientation(remedyRotationDegree);
		// Example: back, orientation 90, rotation 0 gives |90-0+90| = 180. Front, orientation 270,
		// rotation 0 gives remedy 90 and |90-0+270| = 360, which matches neither size branch and
		// takes the default.
		currentPhotoDegree = Math.abs(remedyRotationDegree - degrees
				+ cameraInfo.orientation);
	}

	private void adjustPhotoAndPreviewSize() {

		CameraSizeP cameraSizeP = ((CameraActivity) context).getCurrentCameraSizeP();
		Camera.Size photoDefaultSize = null;
		Camera eCamera = camera;

		// Set the same pictuure and preview size.
		try {

			// Without sizes from the activity or an open camera, the current camera sizes are left
			// unchanged.
			if (eCamera != null && cameraSizeP != null) {
				Camera.Parameters cameraParameters = camera.getParameters();
				photoDefaultSize = cameraParameters.getPictureSize();

				// At 0 or 180 the stored sizes are applied as given. At 90 or 270 width and height
				// are swapped. Any other value, such as 360, is applied unswapped.
				if ((currentPhotoDegree == 0) || (currentPhotoDegree == 180)) {
					cameraParameters.setPictureSize(cameraSizeP.photoWidth,
							cameraSizeP.photoHeight);
					cameraParameters.setPreviewSize(cameraSizeP.previewWidth,
							cameraSizeP.previewHeight);
					((CameraActivity) context).displayPhotoDimension(cameraSizeP.photoWidth,
							cameraSizeP.photoHeight);
				} else if ((currentPhotoDegree == 90)
						|| (currentPhotoDegree == 270)) {
					cameraParameters.setPictureSize(cameraSizeP.photoHeight,
							cameraSizeP.photoWidth);
					cameraParameters.setPreviewSize(cameraSizeP.previewHeight,
							cameraSizeP.previewWidth);
					((CameraActivity) context).displayPhotoDimension(cameraSizeP.photoHeight,
							cameraSizeP.photoWidth);
				} else {
					cameraParameters.setPictureSize(cameraSizeP.photoWidth,
							cameraSizeP.photoHeight);
					cameraParameters.setPreviewSize(cameraSizeP.previewWidth,
							cameraSizeP.previewHeight);
					((CameraActivity) context).displayPhotoDimension(cameraSizeP.photoWidth,
							cameraSizeP.photoHeight);
				}

				// Both sizes are applied in one call. If the camera rejects them, the
				// RuntimeException is caught and the earlier default picture size is logged.
				camera.setParameters(cameraParameters);
				CommonLogger.log(this.getClass().getSimpleName(),
						"Adjust photo Width/Height to "
								+ cameraSizeP.photoWidth + "/"
								+ cameraSizeP.photoHeight);
				CommonLogger.log(this.getClass().getSimpleName(),
						"Adjust preview Width/Height to "
								+ cameraSizeP.previewWidth + "/"
								+ cameraSizeP.previewHeight);
			}
		} catch (RuntimeException e) {
			CommonLogger.log(this.getClass().getSimpleName(),
					"Set paramters failed! photo size remain to "
							+ photoDefaultSize.width + "/"
							+ photoDefaultSize.height);
		}
	}

	private void setCameraPreviewDisplay() {
		try {
			// A null camera here means opening failed, so the view is marked not ready.
			if (camera != null) {
				camera.setPreviewDisplay(previewHolder);
			} else {
				isPreviewDisplayReady = false;
			}
		} catch (IOException e) {
			isPreviewDisplayReady = false;
			CommonLogger.log(this.getClass().getSimpleName(), "Preview display is not ready!");
			CommonLogger.log(this.getClass().getSimpleName(), e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			isPreviewDisplayReady = false;
			CommonLogger.log(this.getClass().getSimpleName(), e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * The field is nulled after release so later preview, focus and parameter calls become no-ops.
	 */
	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startCameraPreview() {
		// Errors are logged and not rethrown, because this also runs on the re-preview thread,
		// where an escaping exception would end that thread.
		if ((camera != null) && (isPreviewDisplayReady)) {
			try {
				camera.startPreview();
			} catch (RuntimeException e) {
				CommonLogger.log(this.getClass().getSimpleName(), e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				CommonLogger.log(this.getClass().getSimpleName(), e.getMessage());
				e.printStackTrace();
			}
		}
	}

	public void stopCameraPreview() {
		if ((camera != null) && (isPreviewDisplayReady)) {
			camera.stopPreview();
		}
	}

	public void autoFocusCamera() {
		// The flag is set before autoFocus starts, so a second request during focusing is ignored.
		if (!isRunCameraProcess && camera != null) {
			CameraInfo cameraInfo = new CameraInfo();
			Camera.getCameraInfo(cameraID, cameraInfo);
			camera.getParameters();

			if (HiLearningMainActivity.DEVICE_MODEL.equals("K1") && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				isRunCameraProcess = true;
				camera.takePicture(shutterCallBack, rawPictureCallback,
						jpegCallBack);
			} else {
				isRunCameraProcess = true;
				// The focused result is ignored: the picture is taken whether or not focus
				// succeeded.
				camera.autoFocus(new AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean focused, Camera camera) {
						isRunCameraProcess = true;
						camera.takePicture(shutterCallBack, rawPictureCallback,
								jpegCallBack);
					}
				});
			}

		}
	}

	/**
	 * The order matters: release, reopen and configure, bind to the surface, then start the
	 * preview.
	 */
	public void reInitializeCamera() {
		releaseCamera();
		initializeCamera();
		setCameraPreviewDisplay();
		startCameraPreview();
	}

	public Camera getCamera() {
		if (camera != null) {
			return camera;
		} else {
			return null;
		}
	}

	/**
	 * Returns null when no camera is open.
	 */
	public Camera.Parameters getCameraParameters() {
		if (camera != null) {
			return camera.getParameters();
		} else {
			return null;
		}
	}

	/**
	 * Silently does nothing when no camera is open.
	 */
	public void setCameraParameters(Camera.Parameters parameters) {
		if (camera != null) {
			camera.setParameters(parameters);
		}
	}

	/**
	 * The value from the most recent adjustCameraOrientation, or 0 before any camera has been
	 * opened.
	 */
	public int getRemedyRotationDegree() {
		return remedyRotationDegree;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// Opens and binds the camera here; the preview itself starts in surfaceChanged, which
		// follows creation.
		initializeCamera();
		setCameraPreviewDisplay();
		((CameraActivity)context).setupZoomUI();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		startCameraPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Frees the camera whenever the surface goes away; the next surfaceCreated opens it again.
		releaseCamera();
	}
}
