/*
 * Runs a full-screen camera screen for a calling activity. The caller's extras (save folder,
 * starting photo and preview size, size lists for each camera, touch metrics) are read first,
 * before the UI is built. The user can pick back or front camera, fling across the size panel to
 * cycle photo sizes, zoom with the seek bar or vertical flings on the right panel, and shoot
 * through the preview. The preview reports each shot to mainThreadHandler, which loads, shrinks
 * and rotates the saved file into a thumbnail. Tapping the thumbnail returns the file name,
 * rotation, chosen size and an action code with setResult, then finishes.
 */
package com.velnedor.hiLearning.camera;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.velnedor.commonClient.interfaceDef.CommonClientInterface;
import com.velnedor.commonUI.VerticalSeekBar;
import com.velnedor.commonUI.ViewGraphicProcess;
import com.velnedor.device.DeviceInfo;
import com.velnedor.device.SystemInfoUtils;
import com.velnedor.gestureInput.CommonGestureHandler;
import com.velnedor.gestureInput.TapGestureHandler;
import com.velnedor.graphic.BitmapRecycleUtils;
import com.velnedor.graphic.GraphicUtils;
import com.velnedor.graphic.interfaceDef.GraphicInterface;
import com.velnedor.hiLearning.HiLearningPreferenceActivity;
import com.velnedor.hiLearning.R;
import com.velnedor.hiLearning.core.CameraSizeInfoDetector;
import com.velnedor.hiLearning.parcelable.CameraSizeListP;
import com.velnedor.hiLearning.parcelable.CameraSizeP;
import com.velnedor.utils.CommonLogger;
import com.velnedor.utils.UIHelper;

import java.util.List;

public class CameraActivity extends Activity implements GraphicInterface,
		CommonClientInterface {
	/**
	 * Key under which returnParamsToMainActivity stores one of the three action codes below in the
	 * result bundle.
	 */
	public final static String ACTION_CODE_KEY = "ACTION_CODE";
	public final static int ACTION_PASTE_PHOTO = 25001;
	public final static int ACTION_PASTE_AND_INSERT = 25002;
	public final static int ACTION_DRAW_PHOTO = 25003;

	private TextView photoWidthText;
	private TextView photoHeightText;
	private TextView zoomRateText;
	private View floatingPanel;
	private LinearLayout photoSizeLayout;
	private RadioGroup cameraGroup;
	private ImageButton shotBtn;
	private CameraPreview preview;
	private LinearLayout floatingRightPanel;
	private VerticalSeekBar zoomRatioBar;
	private ImageView resultImageView;
	private ProgressBar resultImageProgressBar;
	private Toast toastMessage;

	private String photoPath;

	private CameraSizeListP backCameraSizeListP;
	private CameraSizeListP frontCameraSizeListP;
	private CameraSizeListP currentCameraSizeListP;
	private CameraSizeP currentCameraSizeP;
	/**
	 * Starts as the back camera; the radio listener switches it and passes the new value to
	 * preview.setCameraID.
	 */
	private int currentCameraID = CameraSizeInfoDetector.BACK_CAMERA;
	/**
	 * Zoom steps run from minZoomRatio (fixed at 1) up to maxZoomRatio, which setupZoomUI sets to
	 * the camera's getMaxZoom(); the flings never move outside this range.
	 */
	private int currentZoomRatio = 1;
	private int minZoomRatio = 1;
	private int maxZoomRatio = 1;
	/**
	 * Position of currentCameraSizeP in currentCameraSizeListP's list; it is reset to the last
	 * entry (size - 1), or 0 for an empty list, whenever the list changes.
	 */
	private int currentCameraSizeIndex;
	private int cameraSizeListSize;
	/**
	 * True while the floating panel is shown; each tap on the preview flips it.
	 */
	private boolean floatingPanelUp = true;

	/**
	 * Holds the result of the shrink and rotate steps, so a null result can fall back to the
	 * earlier bitmap.
	 */
	private Bitmap tempPhotoBitmap = null;
	private Bitmap resultPhotoBitmap = null;

	private boolean isDebugMode = false;

	/**
	 * Static, so the values outlive one instance; they come from the intent extras and from
	 * getFlingParameters.
	 */
	private static int scaledMinimumFlingDistance;
	private static int scaledPagingTouchSlop;
	private static int scaledMinimumFlingVelocity;
	private static int flingViewWidth;

	/**
	 * Read from GraphicUtils right after a load; a value of 54005 chooses the memory hint over the
	 * load-failure hint when no bitmap came back.
	 */
	private int messageID;

	private OnClickListener previewOnClickListener = new OnClickListener() {
		public void onClick(View viewObject) {
			floatingPanelUp = !floatingPanelUp;
			displayAnimatedPanel(floatingPanelUp);
		}
	};

	/**
	 * Switching camera selects that camera's list and makes its last entry the current size. For
	 * example, with 4 sizes the index becomes 3. The preview is then re-initialized and resized to
	 * the new preview dimensions.
	 */
	private OnCheckedChangeListener cameraGroupChangedListener = new OnCheckedChangeListener() {

		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.camera0) {
				currentCameraID = CameraSizeInfoDetector.BACK_CAMERA;
				currentCameraSizeListP = backCameraSizeListP;
				int size = backCameraSizeListP.getSizeList().size();
				currentCameraSizeP = backCameraSizeListP.getSizeList().get(
						size - 1);
			} else if (checkedId == R.id.camera1) {
				currentCameraID = CameraSizeInfoDetector.FRONT_CAMERA;
				currentCameraSizeListP = frontCameraSizeListP;
				int size = frontCameraSizeListP.getSizeList().size();
				currentCameraSizeP = frontCameraSizeListP.getSizeList().get(
						size - 1);
			}
			cameraSizeListSize = currentCameraSizeListP.getSizeList().size();
			currentCameraSizeIndex = (cameraSizeListSize > 0) ? cameraSizeListSize - 1
					: 0;
			preview.setCameraID(currentCameraID);
			preview.reInitializeCamera();
			resizePreview();
		}

	};

	/**
	 * Both taps lock the controls and show the spinner; a single tap returns ACTION_PASTE_PHOTO, a
	 * double tap returns ACTION_PASTE_AND_INSERT.
	 */
	private TapGestureHandler.SimpleTapListener resultImageTapGestureListener = new TapGestureHandler.SimpleTapListener() {
		public boolean handleSingleTap() {
			enableAllButton(false);
			resultImageProgressBar.setVisibility(View.VISIBLE);
			returnParamsToMainActivity(ACTION_PASTE_PHOTO);
			return true;
		}

		public boolean handleDoubleTap() {
			enableAllButton(false);
			resultImageProgressBar.setVisibility(View.VISIBLE);
			returnParamsToMainActivity(ACTION_PASTE_AND_INSERT);
			return true;
		}
	};

	/**
	 * Horizontal flings on the size panel step through the current camera's size list with
	 * wrap-around. After each step the camera is re-initialized and the preview is resized to the
	 * newly chosen size.
	 */
	private CommonGestureHandler.CommonGestureListener photoSizeFlingGestureListener = new CommonGestureHandler.CommonGestureListener(
			CameraActivity.this, scaledMinimumFlingDistance,
			scaledMinimumFlingVelocity) {

		@Override
		public boolean handleLeftToRight() {
			// Forward step modulo the list size: with 4 sizes, index 3 becomes 4 % 4 = 0.
			currentCameraSizeIndex = (++currentCameraSizeIndex)
					% cameraSizeListSize;
			currentCameraSizeP = currentCameraSizeListP.getSizeList().get(
					currentCameraSizeIndex);
			preview.reInitializeCamera();
			resizePreview();
			return true;
		}

		@Override
		public boolean handleRightToLeft() {
			// Backward step that wraps: with 4 sizes, index 0 becomes -1 and then -1 + 4 = 3.
			currentCameraSizeIndex = (--currentCameraSizeIndex) < 0 ? currentCameraSizeIndex
					+ cameraSizeListSize
					: currentCameraSizeIndex;
			currentCameraSizeP = currentCameraSizeListP.getSizeList().get(
					currentCameraSizeIndex);
			preview.reInitializeCamera();
			resizePreview();
			return true;
		}
	};

	/**
	 * On the right panel, a right-to-left fling closes the screen without setting a result here;
	 * vertical flings zoom by one step.
	 */
	private CommonGestureHandler.CommonGestureListener rightPanelFlingGestureListener = new CommonGestureHandler.CommonGestureListener(
			CameraActivity.this, scaledMinimumFlingDistance,
			scaledMinimumFlingVelocity) {

		@Override
		public boolean handleRightToLeft() {
			finish();
			return true;
		}

		@Override
		public boolean handleTopToBottom() {
			// At the lower bound nothing changes, but the gesture is still reported as handled.
			if (currentZoomRatio > minZoomRatio) {
				currentZoomRatio--;
				StringBuffer zoomeRateStr = new StringBuffer("X");
				zoomeRateStr.insert(0, Integer.toString(currentZoomRatio));
				zoomCamera(currentZoomRatio);
			}
			return true;
		}

		@Override
		public boolean handleBottomToTop() {
			if (currentZoomRatio < maxZoomRatio) {
				currentZoomRatio++;
				StringBuffer zoomeRateStr = new StringBuffer("X");
				zoomeRateStr.insert(0, Integer.toString(currentZoomRatio));
				zoomCamera(currentZoomRatio);
			}
			return true;
		}
	};

	private OnSeekBarChangeListener zoomRatioBarListener = new OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Progress 0 maps to zoom value 1, matching the setMax() offset in setupZoomUI().
			// Flings step on from the bar's value.
			currentZoomRatio = progress + 1;
			StringBuffer zoomeRateStr = new StringBuffer("X");
			zoomeRateStr.insert(0, Integer.toString(progress + 1));
			zoomCamera(progress + 1);
		}

	};

	/**
	 * The handler is created during construction on the main thread, so it handles messages there;
	 * only MSG_SHOT_FINISH is acted on, and arg1 carries the outcome.
	 */
	private Handler mainThreadHandler = new Handler() {
		public void handleMessage(Message message) {

			if (message.what == MSG_SHOT_FINISH) {
				if (message.arg1 == TAKE_PHOTO_SUCCESS) {
					// The path is plain concatenation, so photoPath is expected to end with a
					// separator.
					String filePath = photoPath
							+ preview.getCurrentPhotoFileName();
					resultPhotoBitmap = GraphicUtils
							.loadFileToBitmap(filePath);
					messageID = GraphicUtils.getStaticMessageID();
					if (resultPhotoBitmap != null) {

						// The old thumbnail's bitmap is released before a new rotated copy is
						// allocated.
						BitmapRecycleUtils
								.recycleBitmapInsideImageView(resultImageView);
						System.gc();

						// If the decoded size differs from the requested size (for example
						// 1024x768 decoded against a 2048x1536 request), the bitmap is shrunk to
						// 320x240. If the shrink returns null, the unshrunk bitmap is kept.
						if ((resultPhotoBitmap.getWidth() != currentCameraSizeP.photoWidth)
								|| (resultPhotoBitmap.getHeight() != currentCameraSizeP.photoHeight)) {
							tempPhotoBitmap = ViewGraphicProcess
									.shrinkBitmap(resultPhotoBitmap, 320, 240);
							if (tempPhotoBitmap != null) {
								resultPhotoBitmap = tempPhotoBitmap;
							}
						}

						if (isDebugMode) {
							SystemInfoUtils.reportMemoryUsage(getClass()
									.getSimpleName(), "before rotate bitmap ");
						}

						tempPhotoBitmap = ViewGraphicProcess.rotateBitmap(
								resultPhotoBitmap,
								preview.getRemedyRotationDegree());
						if (tempPhotoBitmap != null) {
							resultImageView.setImageBitmap(tempPhotoBitmap);
						} else {
							displayHintMessage(R.string.memory_error_suggestion);
						}
					} else if (messageID == 54005) {
						displayHintMessage(R.string.memory_error_suggestion);
					} else {
						displayHintMessage(R.string.load_file_failure);
					}
				} else if (message.arg1 == 41005) {
					displayHintMessage(R.string.no_storage_space);
				} else {
					displayHintMessage(R.string.system_error);
				}
				// Reached for every MSG_SHOT_FINISH outcome, so the spinner is always hidden and
				// the controls are always unlocked after a shot.
				resultImageProgressBar.setVisibility(View.INVISIBLE);
				enableAllButton(true);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isDebugMode = HiLearningPreferenceActivity
				.getDebugMode(getApplicationContext());

		if (isDebugMode) {
			CommonLogger.log(getClass().getSimpleName(),
					"CameraActivity is created!");
		}
		// The static flag makes a second instance call finish() while one is alive. finish() only
		// schedules the close, so the setup below still runs.
		if (isCreated) {
			finish();
		} else {
			isCreated = true;
		}

		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must come before initializeUI, because displayCameraOptions, resizePreview and
		// preview.setPhotoPath read the fields it fills.
		receiveExternalData();
		setContentView(R.layout.camera_preview);
		initializeUI();
		// Runs after initializeUI() because it reads photoSizeLayout, which is only assigned
		// there, and after the first layout pass, which measures the panel.
		photoSizeLayout.post(new Runnable() {
			public void run() {
				getFlingParameters();
			}
		});
	}

	@Override
	protected void onResume() {
		if (isDebugMode) {
			CommonLogger.log(getClass().getSimpleName(),
					"CameraActivity is resumed!");
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (isDebugMode) {
			CommonLogger.log(getClass().getSimpleName(),
					"CameraActivity is paused!");
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (isDebugMode) {
			CommonLogger.log(getClass().getSimpleName(),
					"CameraActivity is destroyed!");
		}
		// Tells the preview its display is gone and clears the static flag, so the next launch is
		// not finished at once.
		preview.setPreviewDisplayReady(false);
		isCreated = false;
		if (isDebugMode) {
			SystemInfoUtils.reportMemoryUsage(getClass().getSimpleName(),
					"After CameraActivity destroyed ");
		}
		super.onDestroy();
	}

	/**
	 * Missing int extras read as 0 under Bundle.getInt, which would give resizePreview a
	 * zero-sized preview.
	 */
	private void receiveExternalData() {
		Bundle bundle = this.getIntent().getExtras();

		photoPath = bundle.getString("PHOTO_PATH");

		// The starting size comes from explicit extras rather than from either size list, so it
		// need not match any list entry.
		currentCameraSizeP = new CameraSizeP();
		currentCameraSizeP.photoWidth = bundle.getInt("PHOTO_WIDTH");
		currentCameraSizeP.photoHeight = bundle.getInt("PHOTO_HEIGHT");
		currentCameraSizeP.previewWidth = bundle.getInt("PREVIEW_WIDTH");
		currentCameraSizeP.previewHeight = bundle.getInt("PREVIEW_HEIGHT");

		backCameraSizeListP = (CameraSizeListP) bundle
				.getParcelable("BACK_CAMERA_SIZE_LIST");
		frontCameraSizeListP = (CameraSizeListP) bundle
				.getParcelable("FRONT_CAMERA_SIZE_LIST");

		// Doubled in getFlingParameters to set the minimum fling distance on the size panel.
		scaledPagingTouchSlop = bundle.getInt("SCALED_PAGING_TOUCH_SLOP");

		scaledMinimumFlingVelocity = bundle.getInt("SCALED_MIN_FLING_VELOCITY");
	}

	private void initializeUI() {
		photoWidthText = (TextView) findViewById(R.id.photoWidthText);
		photoHeightText = (TextView) findViewById(R.id.photoHeightText);
		zoomRateText = (TextView) findViewById(R.id.zoomRateText);

		floatingPanel = findViewById(R.id.floatingPanel);

		cameraGroup = (RadioGroup) findViewById(R.id.cameraGroup);
		shotBtn = (ImageButton) findViewById(R.id.shotBtn);

		toastMessage = Toast.makeText(this, null, Toast.LENGTH_SHORT);
		toastMessage.setGravity(Gravity.BOTTOM, 0, 0);

		// Only the first two characters of the dimension string are parsed, so a value such as
		// "18sp" gives 18.
		float toastTextSize = Integer.parseInt(getString(R.dimen.toastTextSize)
				.substring(0, 2));
		UIHelper.adjustToastTextSize(toastMessage, toastTextSize);

		// Sets currentCameraSizeListP and the size index before any fling on the size panel can
		// read them.
		displayCameraOptions();

		preview = (CameraPreview) findViewById(R.id.cameraPreview);
		preview.setPhotoPath(photoPath);
		preview.setOnClickListener(previewOnClickListener);
		resizePreview();

		photoSizeLayout = (LinearLayout) findViewById(R.id.photoSizeLayout);
		photoSizeLayout.setOnTouchListener(photoSizeFlingGestureListener);

		zoomRatioBar = (VerticalSeekBar) findViewById(R.id.zoomSeekBar);
		zoomRatioBar.setOnSeekBarChangeListener(zoomRatioBarListener);

		// Attached only after displayCameraOptions, so the setChecked calls made there do not
		// trigger a camera switch.
		cameraGroup
				.setOnCheckedChangeListener(cameraGroupChangedListener);

		// The shot begins with autofocus in the preview; nothing is locked here.
		shotBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View viewObject) {
				preview.autoFocusCamera();
			}
		});

		resultImageView = (ImageView) findViewById(R.id.resultImageView);
		// A plain click returns ACTION_PASTE_PHOTO, the same as a single tap.
		resultImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View viewObject) {
				enableAllButton(false);
				resultImageProgressBar.setVisibility(View.VISIBLE);
				returnParamsToMainActivity(ACTION_PASTE_PHOTO);
			}
		});

		resultImageProgressBar = (ProgressBar) findViewById(R.id.resultImageProgressBar);
		resultImageProgressBar.setVisibility(View.INVISIBLE);

		floatingRightPanel = (LinearLayout) findViewById(R.id.floatingRightPanel);
		floatingRightPanel.setOnTouchListener(rightPanelFlingGestureListener);
		// A close needs a long horizontal fling (120), while each zoom step needs only a short
		// vertical one (20).
		rightPanelFlingGestureListener.setMinLeftRightFlingDistance(120);
		rightPanelFlingGestureListener.setMinTopBottomFlingDistance(20);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		zoomRateText.setText("");

		ViewGroup.LayoutParams lp = zoomRatioBar.getLayoutParams();
		// The zoom bar takes 80% of the screen height; for example, 1280 gives 1024.
		lp.height = (int) ((double) metrics.heightPixels * 0.8);
		zoomRatioBar.setLayoutParams(lp);
	}

	/**
	 * Both camera buttons are hidden, and each facing found in the camera info is shown again.
	 * With exactly one camera, its button is checked and its list is used. With several cameras,
	 * no button is checked and the back list is used; the front list is chosen only when the front
	 * camera is the sole one.
	 */
	private void displayCameraOptions() {
		List<Camera.CameraInfo> infoList = DeviceInfo.getCameraInfo();
		int numOfCamera = DeviceInfo.getNumberOfCamera();
		CommonLogger.log(getClass().getSimpleName(), "numOfCamera = "
				+ numOfCamera);
		RadioButton backCameraBtn = (RadioButton) findViewById(R.id.camera0);
		RadioButton frontCameraBtn = (RadioButton) findViewById(R.id.camera1);
		backCameraBtn.setVisibility(View.GONE);
		frontCameraBtn.setVisibility(View.GONE);
		for (CameraInfo info : infoList) {
			if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
				backCameraBtn.setVisibility(View.VISIBLE);
				if (numOfCamera == 1) {
					backCameraBtn.setChecked(true);
				}
				currentCameraSizeListP = backCameraSizeListP;
			}
			if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
				frontCameraBtn.setVisibility(View.VISIBLE);
				if (numOfCamera == 1) {
					frontCameraBtn.setChecked(true);
					currentCameraSizeListP = frontCameraSizeListP;
				}
			}
		}

		cameraSizeListSize = currentCameraSizeListP.getSizeList().size();
		currentCameraSizeIndex = (cameraSizeListSize > 0) ? cameraSizeListSize - 1
				: 0;
	}

	/**
	 * The animation starts before the visibility is set, so the view fades and then rests in the
	 * target state.
	 */
	private void displayAnimatedPanel(boolean isVisible) {
		if (isVisible) {
			Animation panelFadeIn = AnimationUtils.loadAnimation(this,
					R.anim.panel_fade_in);
			floatingPanel.startAnimation(panelFadeIn);
			floatingPanel.setVisibility(View.VISIBLE);
		} else {
			Animation panelFadeOut = AnimationUtils.loadAnimation(this,
					R.anim.panel_fade_out);
			floatingPanel.startAnimation(panelFadeOut);
			floatingPanel.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The preview's on-screen size is taken from currentCameraSizeP, so call this after any change
	 * to that size.
	 */
	private void resizePreview() {
		ViewGroup.LayoutParams params = preview.getLayoutParams();
		params.width = currentCameraSizeP.previewWidth;
		params.height = currentCameraSizeP.previewHeight;
		preview.setLayoutParams(params);
	}

	/**
	 * The minimum distance is the smaller of twice the touch slop and the panel width. For
	 * example, slop 16 and width 300 give 32, and a 20-wide panel gives 20, so a fling can still
	 * fit a narrow panel.
	 */
	private void getFlingParameters() {
		flingViewWidth = photoSizeLayout.getMeasuredWidth();
		scaledMinimumFlingDistance = Math.min(scaledPagingTouchSlop * 2,
				flingViewWidth);
		// The fling listeners were built before these values were known.
		photoSizeFlingGestureListener
				.setMinLeftRightFlingDistance(scaledMinimumFlingDistance);
		photoSizeFlingGestureListener
				.setMinFlingVelocity(scaledMinimumFlingVelocity);

		if (isDebugMode) {
			CommonLogger.log(getClass().getSimpleName(),
					"Device min Fling distance = "
							+ scaledMinimumFlingDistance);
		}
	}

	/**
	 * Smooth zoom is preferred; otherwise the zoom value is written into the parameters and pushed
	 * back. Nothing happens when parameters are null or zoom is unsupported. Callers pass values
	 * from 1 to getMaxZoom(), so zoom 0 is never requested.
	 */
	private void zoomCamera(int ratio) {
		Camera.Parameters parameters = preview.getCameraParameters();
		if ((parameters != null) && parameters.isSmoothZoomSupported()) {
			preview.getCamera().startSmoothZoom(ratio);
		} else if ((parameters != null) && parameters.isZoomSupported()) {
			parameters.setZoom(ratio);
			preview.setCameraParameters(parameters);
		}

	}

	/**
	 * The result is written into the launching intent's extras and set with SHOT_PHOTO_RESULT_CODE
	 * before finish(), so the caller receives it in onActivityResult.
	 */
	private void returnParamsToMainActivity(int actionCode) {
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		bundle.putString("PHOTO_FILE_NAME",
				preview.getCurrentPhotoFileName());
		bundle.putInt("PHOTO_ROTATION_DEGREE",
				preview.getRemedyRotationDegree());

		bundle.putParcelable("REQUEST_PHOTO_SIZE", currentCameraSizeP);
		bundle.putInt(ACTION_CODE_KEY, actionCode);

		intent.putExtras(bundle);
		setResult(SHOT_PHOTO_RESULT_CODE, intent);

		ActivityManager magr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		magr.getLargeMemoryClass();
		magr.getMemoryClass();
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		magr.getMemoryInfo(info);

		CameraActivity.this.finish();
	}

	private void cleanResources() {
		if (isDebugMode) {
			SystemInfoUtils.reportMemoryUsage(getClass().getSimpleName(),
					"After CameraActivity clean resources ");
		}
	}

	public Handler getMainThreadHandler() {
		return mainThreadHandler;
	}

	public CameraSizeP getCurrentCameraSizeP() {
		return currentCameraSizeP;
	}

	public void displayPhotoDimension(int width, int height) {
		photoWidthText.setText(Integer.toString(width));
		photoHeightText.setText(Integer.toString(height));
	}

	public void displayResultImageProgesssBar() {
		resultImageProgressBar.setVisibility(View.VISIBLE);
	}

	public void displayHintMessage(int messageResourceID) {
		toastMessage.setText(messageResourceID);
		toastMessage.show();
	}

	/**
	 * Disabling also removes the size-panel touch listener, so the size cannot change while a shot
	 * or a return is in progress.
	 */
	public void enableAllButton(boolean enable) {
		shotBtn.setEnabled(enable);
		cameraGroup.setEnabled(enable);
		photoSizeLayout.setOnTouchListener(enable ? photoSizeFlingGestureListener
				: null);
	}

	/**
	 * The bar's range is offset by one: with getMaxZoom() 30, the bar runs 0..29, which maps to
	 * zoom 1..30. Cameras without zoom lose the left panel and the bar.
	 */
	public void setupZoomUI() {
		Camera.Parameters parameters = preview.getCameraParameters();
		if ((parameters != null)
				&& (parameters.isZoomSupported() || parameters
						.isSmoothZoomSupported())) {
			zoomRatioBar.setMax(parameters.getMaxZoom() - 1);
			zoomRatioBar.setKeyProgressIncrement(1);
			maxZoomRatio = parameters.getMaxZoom();
		} else {
			View leftPanel = findViewById(R.id.leftPanel);
			leftPanel.setVisibility(View.GONE);
			zoomRatioBar.setEnabled(false);
			zoomRatioBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Shared by all instances; it is set in onCreate and cleared in onDestroy.
	 */
	private static boolean isCreated = false;

	/**
	 * Request code for launching this screen and result code sent back with the photo data.
	 */
	public static final int SHOT_PHOTO_REQUEST_CODE = 10000;
	public static final int SHOT_PHOTO_RESULT_CODE = 10001;

	/**
	 * The what value of the preview's shot message; TAKE_PHOTO_SUCCESS and TAKE_PHOTO_FAILURE are
	 * its arg1 values.
	 */
	public static final int MSG_SHOT_FINISH = 60001;

	public static final int TAKE_PHOTO_SUCCESS = 30001;
	public static final int TAKE_PHOTO_FAILURE = 30002;

	/**
	 * Result-bundle keys; they match the literal strings written in returnParamsToMainActivity.
	 */
	public static final String REQUEST_PHOTO_SIZE_KEY = "REQUEST_PHOTO_SIZE";
	public static final String PHOTO_FILE_NAME_KEY = "PHOTO_FILE_NAME";
	public static final String PHOTO_ROTATION_DEGREE_KEY = "PHOTO_ROTATION_DEGREE";
}
