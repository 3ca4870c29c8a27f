/*
 * Runs a full-screen camera screen that previews, shoots and returns a photo to the activity that
 * launched it. Launch extras supply the save path, the requested photo and preview sizes, a size
 * list per camera and touch thresholds. initializeUI then wires the views to a CameraPreview and
 * to listeners that switch cameras, cycle sizes by horizontal fling and zoom by seek bar or
 * vertical fling. The shot button calls the preview's autoFocusCamera; when a MSG_SHOT_FINISH
 * message reaches mainThreadHandler, the saved file is decoded, shrunk if needed, rotated and
 * shown. Clicking the result puts file name, rotation, size and an action code into the result
 * intent and closes the screen.
 */
package com.velnedor.hiLearningProduct.camera;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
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
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velnedor.commonclient.interfacedef.CommonClientInterface;
import com.velnedor.commonui.VerticalSeekBar;
import com.velnedor.commonui.ViewGraphicProcess;
import com.velnedor.commonutils.device.DeviceInfo;
import com.velnedor.commonutils.device.SystemInfoUtils;
import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.commonutils.utils.UIHelper;
import com.velnedor.gestureinput.CommonGestureHandler;
import com.velnedor.gestureinput.TapGestureHandler;
import com.velnedor.graphic.BitmapRecycleUtils;
import com.velnedor.graphic.GraphicUtils;
import com.velnedor.graphic.interfacedef.GraphicInterface;
import com.velnedor.hiLearningProduct.HiLearningPreferenceActivity;
import com.velnedor.hiLearningProduct.R;
import com.velnedor.hiLearningProduct.core.CameraSizeInfoDetector;
import com.velnedor.hiLearningProduct.parcelable.CameraSizeListP;
import com.velnedor.hiLearningProduct.parcelable.CameraSizeP;

import java.util.List;

public class CameraActivity extends Activity implements GraphicInterface,
                                            CommonClientInterface {
  /**
   * Static, so it is shared by every instance in the process: onCreate sets it and onDestroy
   * clears it, which lets a second launch detect the first.
   */
  private static boolean isCreated = false;
  /** Message code when photo is roughly shot */
  public static final int MSG_SHOT_FINISH = 60001;

  /** Photo taking success message */
  public static final int TAKE_PHOTO_SUCCESS = 30001;
  /**
   * The handler gives no special branch to this code: any arg1 other than TAKE_PHOTO_SUCCESS and
   * the storage-space code falls into the generic system-error hint.
   */
  public static final int TAKE_PHOTO_FAILURE = 30002;

  /** To differentiate the two camera usages */
  public static final int SHOT_PHOTO_REQUEST_CODE = 10000;
  /**
   * Passed to setResult by returnParamsToMainActivity, so the caller receives this value as the
   * result code rather than the usual RESULT_OK.
   */
  public static final int SHOT_PHOTO_RESULT_CODE = 10001;

  /**
   * These three keys and ACTION_CODE_KEY name the extras that returnParamsToMainActivity adds to
   * the intent it hands back.
   */
  public static final String REQUEST_PHOTO_SIZE_KEY = "REQUEST_PHOTO_SIZE";
  public static final String PHOTO_FILE_NAME_KEY = "PHOTO_FILE_NAME";
  public static final String PHOTO_ROTATION_DEGREE_KEY = "PHOTO_ROTATION_DEGREE";

  public static final String ACTION_CODE_KEY = "ACTION_CODE";

  /**
   * Action codes placed under ACTION_CODE_KEY in the result: a single tap on the result image
   * sends ACTION_PASTE_PHOTO, and a double tap or a click sends ACTION_PASTE_AND_INSERT.
   */
  public static final int ACTION_PASTE_PHOTO = 25001;
  public static final int ACTION_PASTE_AND_INSERT = 25002;
  public static final int ACTION_DRAW_PHOTO = 25003;

  /**
   * Holds GraphicUtils' static message ID, read right after each decode attempt, so the handler
   * can choose which failure hint to show.
   */
  private int messageID;
  private CameraPreview preview;

  private String photoPath;
  /**
   * Starts from the launch extras and is replaced by an entry of currentCameraSizeListP whenever
   * the camera or the size changes; resizePreview and the result bundle both read it.
   */
  private CameraSizeP currentCameraSizeP;

  private CameraSizeListP currentCameraSizeListP;
  private CameraSizeListP backCameraSizeListP;
  private CameraSizeListP frontCameraSizeListP;
  /**
   * Position of currentCameraSizeP within currentCameraSizeListP, kept in 0..cameraSizeListSize-1
   * by the fling handlers so that flings wrap around the list.
   */
  private int currentCameraSizeIndex;
  private int cameraSizeListSize;
  private RadioGroup cameraGroup;
  private int currentCameraID = CameraSizeInfoDetector.BACK_CAMERA;
  /**
   * Zoom ratios here are 1-based; maxZoomRatio stays 1 until setupZoomUI reads the camera's
   * maximum, so vertical flings cannot zoom before then.
   */
  private int currentZoomRatio = 1;
  private int minZoomRatio = 1;
  private int maxZoomRatio = 1;

  private View floatingPanel;
  /**
   * Starts true because the floating panel is shown at launch; each preview tap flips it and
   * animates to the new state.
   */
  private boolean floatingPanelUp = true;
  private ImageView resultImageView;
  private ImageButton shotBtn;
  private ProgressBar resultImageProgressBar;

  private LinearLayout photoSizeLayout;
  private LinearLayout floatingRightPanel;

  private TextView photoWidthText, photoHeightText, zoomRateText;
  /**
   * Scratch holder for the outputs of shrinkBitmap and rotateBitmap, which may return null, so
   * resultPhotoBitmap is only replaced when a new bitmap arrives.
   */
  private Bitmap tempPhotoBitmap = null;
  private Bitmap resultPhotoBitmap = null;

  private VerticalSeekBar zoomRatioBar;

  /**
   * These statics are filled from the launch extras and from the first layout pass, and are read
   * by the fling listeners.
   */
  private static int flingViewWidth;
  private static int scaledPagingTouchSlop;
  private static int scaledMinimumFlingDistance;
  private static int scaledMinimumFlingVelocity;

  private Toast toastMessage;
  private boolean isDebugMode = false;

  //////////////////// Main thread handler /////////////////////
  @Override
  public Handler getMainThreadHandler() {
    // The preview and other helpers reach this screen's UI thread through this accessor;
    // handleMessage acts only on MSG_SHOT_FINISH.
    return mainThreadHandler;
  }
  ///////////// end of main thread handler //////////////////


  ///////////// listener objects //////////////////

  // handle user touched on preview screen, toggle the floating panel
  private View.OnClickListener previewOnClickListener = new View.OnClickListener() {
    public void onClick(View v) {
      // Flips the stored state before animating, so consecutive taps alternate between fade in and
      // fade out.
      floatingPanelUp = !floatingPanelUp;
      displayAnimatedPanel(floatingPanelUp);
    }
  };


  private RadioGroup.OnCheckedChangeListener cameraGroupChangedListener = new RadioGroup.OnCheckedChangeListener() {

    public void onCheckedChanged(RadioGroup group, int checkedId) {
      // check which radio button you have clicked
      if (checkedId == R.id.camera0) {
        currentCameraID = CameraSizeInfoDetector.BACK_CAMERA;

        currentCameraSizeListP = backCameraSizeListP;
        int sizeSize = backCameraSizeListP.getSizeList().size();
        // Switching camera always selects the last entry of that camera's list, and the index
        // below points at that same entry, so a following fling steps on from it.
        currentCameraSizeP = (CameraSizeP) backCameraSizeListP.getSizeList().get(sizeSize - 1);

      } else if (checkedId == R.id.camera1) {
        currentCameraID = CameraSizeInfoDetector.FRONT_CAMERA;

        currentCameraSizeListP = frontCameraSizeListP;
        int sizeSize = frontCameraSizeListP.getSizeList().size();
        currentCameraSizeP = (CameraSizeP) frontCameraSizeListP.getSizeList().get(sizeSize - 1);
      }

      cameraSizeListSize = currentCameraSizeListP.getSizeList().size();
      // An empty list leaves the index at 0, and the fling handlers then fail and return false
      // without changing the size.
      currentCameraSizeIndex = (cameraSizeListSize > 0) ? (cameraSizeListSize - 1) : 0;

      preview.setCameraID(currentCameraID);
      // The camera is reopened before the layout is resized, so the preview view takes the new
      // camera's preview dimensions.
      preview.reInitializeCamera();

      resizePreview();
    }
  };


  private TapGestureHandler.SimpleTapListener resultImageTapGestureListener
      = new TapGestureHandler.SimpleTapListener() {

    @Override
    public boolean handleSingleTap() {
      // Buttons and size flings are disabled and the progress bar shown before the activity
      // finishes, so no second shot or size change can start while the result is being handed
      // back.
      enableAllButton(false);
      resultImageProgressBar.setVisibility(View.VISIBLE);
      returnParamsToMainActivity(ACTION_PASTE_PHOTO);
      return true;
    }

    @Override
    public boolean handleDoubleTap() {
      enableAllButton(false);
      resultImageProgressBar.setVisibility(View.VISIBLE);
      returnParamsToMainActivity(ACTION_PASTE_AND_INSERT);
      return true;
    }
  };


  /**
   * The distance and velocity passed here are the static values at construction time;
   * getFlingParameters overwrites them with measured values after the first layout.
   */
  private CommonGestureHandler.CommonGestureListener photoSizeFlingGestureListener
      = new CommonGestureHandler.CommonGestureListener(CameraActivity.this,
                                  scaledMinimumFlingDistance,
                                  scaledMinimumFlingVelocity) {
    @Override
    public boolean handleLeftToRight() {
      boolean result = false;

      try {
        // Prefix increment, then modulo, so the index wraps forward. With a list of 4 sizes, index
        // 3 becomes 4 % 4 = 0; an empty list divides by zero and lands in the ArithmeticException
        // handler, returning false.
        currentCameraSizeIndex =
            ++currentCameraSizeIndex % cameraSizeListSize;
        currentCameraSizeP = (CameraSizeP) currentCameraSizeListP.getSizeList()
                                             .get(currentCameraSizeIndex);
        // Reopening the camera lets it apply the newly chosen currentCameraSizeP before the view
        // is resized to that size's preview dimensions.
        preview.reInitializeCamera();

        resizePreview();
        result = true;

      } catch (NumberFormatException e) {

      } catch (ArithmeticException e) {
      }
      return result;
    }


    @Override
    public boolean handleRightToLeft() {
      boolean result = false;
      try {

        // Wraps backward by adding the list size. With 4 sizes, index 0 becomes -1 and then 3;
        // with an empty list it stays -1, so get throws IndexOutOfBoundsException, which is caught
        // and reported as false.
        currentCameraSizeIndex = (--currentCameraSizeIndex < 0)
                                          ? currentCameraSizeIndex + cameraSizeListSize
                                          : currentCameraSizeIndex;
        currentCameraSizeP = (CameraSizeP) currentCameraSizeListP.getSizeList()
                                              .get(currentCameraSizeIndex);
        preview.reInitializeCamera();
        resizePreview();
        result = true;

      } catch (NumberFormatException e) {

      } catch (IndexOutOfBoundsException e) {

      } catch (ArithmeticException e) {
      }
      return result;
    }
  };


  private CommonGestureHandler.CommonGestureListener rightPanelFlingGestureListener
    = new CommonGestureHandler.CommonGestureListener(CameraActivity.this,
                                scaledMinimumFlingDistance,
                                scaledMinimumFlingVelocity) {
    @Override
    public boolean handleRightToLeft() {
      // A leftward fling of at least 120 pixels on the right panel (set in initializeUI) closes
      // the screen without setting a result.
      finish();
      return true;
    }


    @Override
    public boolean handleTopToBottom() {
      // Downward flings step the ratio down by one and stop at minZoomRatio, which is 1.
      if (currentZoomRatio > minZoomRatio ) {
        --currentZoomRatio;

        StringBuffer sZoomRate = new StringBuffer("X");
        sZoomRate.insert(0, Integer.toString(currentZoomRatio));
        zoomCamera(currentZoomRatio);
      }
      return true;
    }


    @Override
    public boolean handleBottomToTop() {
      // Upward flings step up by one and stop at maxZoomRatio, which setupZoomUI sets from the
      // camera's getMaxZoom.
      if (currentZoomRatio < maxZoomRatio ) {
      ++currentZoomRatio;

      StringBuffer sZoomRate = new StringBuffer("X");
      sZoomRate.insert(0, Integer.toString(currentZoomRatio));
      zoomCamera(currentZoomRatio);
      }
      return true;
    }
  };


  private SeekBar.OnSeekBarChangeListener zoomRatioBarListener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      StringBuffer sZoomRate = new StringBuffer("X");
      sZoomRate.insert(0, Integer.toString(progress + 1));
      // Seek bar progress is 0-based while zoom ratios here start at 1. With getMaxZoom() of 10
      // the bar runs 0..9 and the ratio runs 1..10. Flings step on from the bar's ratio.
      currentZoomRatio = progress + 1;
      zoomCamera(progress+ 1);
    }
  };

  private Handler mainThreadHandler = new Handler() {

    public void handleMessage(Message msg) {

      if (msg.what == MSG_SHOT_FINISH) {
        if (msg.arg1 == TAKE_PHOTO_SUCCESS) {
          // The photo path from the extras is used as a plain prefix, so it must already end with
          // a separator for the full name to be valid.
          String photoFullName = photoPath
              + preview.getCurrentPhotoFileName();
          resultPhotoBitmap = GraphicUtils.loadFileToBitmap(photoFullName);
          messageID = GraphicUtils.getStaticMessageID();

          if (resultPhotoBitmap != null) {
            // The bitmap previously shown in the result view is recycled and a collection
            // requested before new bitmaps are made, to free memory for the shrink and rotate
            // steps.
            BitmapRecycleUtils.recycleBitmapInsideImageView(resultImageView);
            System.gc();

            // The decoded bitmap size may not match the requested size
            if (resultPhotoBitmap.getWidth() != currentCameraSizeP.photoWidth
                || resultPhotoBitmap.getHeight() != currentCameraSizeP.photoHeight ) {

              // When the decoded size differs from the requested one, the image is reduced with a
              // 320 and 240 target; if shrinking returns null, the full decoded bitmap is kept and
              // rotated instead.
              tempPhotoBitmap = ViewGraphicProcess.shrinkBitmap(resultPhotoBitmap, 320, 240);
              if (tempPhotoBitmap != null) {
                resultPhotoBitmap = tempPhotoBitmap;
              }
            }
            if (isDebugMode) {
              SystemInfoUtils.reportMemoryUsage(getClass().getSimpleName(),
                                                "before rotate bitmap ");
            }

            // Rotates by the preview's remedy degree, the same value sent back under
            // PHOTO_ROTATION_DEGREE_KEY, so the thumbnail matches what the caller receives.
            tempPhotoBitmap =
                ViewGraphicProcess.rotateBitmap(resultPhotoBitmap,
                                                preview.getRemedyRotationDegree());

            if (tempPhotoBitmap != null) {
              resultImageView.setImageBitmap(tempPhotoBitmap);
            } else { // No bitmap returned
              displayHintMessage(R.string.memory_error_suggestion);
            }

          } else {
            // Cannot get re-sampled back from caller, normally there is not much memory left.
            if (messageID == 54005) {
              displayHintMessage(R.string.memory_error_suggestion);

              // Cannot load file to bitmap for other reasons
            } else {
              displayHintMessage(R.string.load_file_failure);
            }
          }

          // No storage space left
        } else if (msg.arg1 == 41005) {
          displayHintMessage(R.string.no_storage_space);

          // Other failure
        } else {
          displayHintMessage(R.string.system_error);
        }

        // Every MSG_SHOT_FINISH outcome, success or failure, hides the progress bar and re-enables
        // the controls, so the user can shoot again after an error.
        resultImageProgressBar.setVisibility(View.INVISIBLE);
        enableAllButton(true);
      }
    }
  };


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    isDebugMode = HiLearningPreferenceActivity.getDebugMode(getApplicationContext());

    if (isDebugMode) {
      CommonLogger.log(getClass().getSimpleName(), "CameraActivity is created!");
    }

    // Prevent camera selected activity to launch twice
    if (isCreated) {
      // finish only schedules the close; the rest of onCreate still runs for this instance.
      finish();
    } else {
      isCreated = true;
    }

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Extras must be read before the layout is set up, because initializeUI uses the size lists,
    // the requested preview size and the photo path.
    receiveExternalData();
    setContentView(R.layout.camera_preview);
    initializeUI();
    // The panel is measured only by the first layout pass, so the fling parameters wait for it.
    photoSizeLayout.post(new Runnable() {
      public void run() {
        // The minimum fling distance depends on the measured width of the size panel, which is
        // zero until this posted runnable runs after the first layout.
        getFlingParameters();
      }
    });
  }


  @Override
  protected void onResume() {
    if (isDebugMode) {
      CommonLogger.log(getClass().getSimpleName(), "CameraActivity is resumed!");
    }
    super.onResume();
  }


  @Override
  protected void onPause() {
    if (isDebugMode) {
      CommonLogger.log(getClass().getSimpleName(), "CameraActivity is paused!");
    }
    super.onPause();
  }


  @Override
  protected void onDestroy() {
    if (isDebugMode) {
      CommonLogger.log(getClass().getSimpleName(), "CameraActivity is destroyed!");
    }
    // The preview is told its display is no longer ready before the shared isCreated flag is
    // cleared for the next launch.
    preview.setPreviewDisplayReady(false);

    isCreated = false;
    if (isDebugMode) {
      SystemInfoUtils.reportMemoryUsage(getClass().getSimpleName(),
                                        "After CameraActivity destroyed ");
    }
    super.onDestroy();
  }


  private void receiveExternalData() {

    // The launching intent must carry extras; getExtras returns null otherwise, and the getString
    // call would then throw.
    Bundle bundle = this.getIntent().getExtras();
    this.photoPath = bundle.getString("PHOTO_PATH");

    this.currentCameraSizeP = new CameraSizeP();
    this.currentCameraSizeP.photoWidth = bundle.getInt("PHOTO_WIDTH");
    this.currentCameraSizeP.photoHeight = bundle.getInt("PHOTO_HEIGHT");
    this.currentCameraSizeP.previewWidth = bundle.getInt("PREVIEW_WIDTH");
    this.currentCameraSizeP.previewHeight = bundle.getInt("PREVIEW_HEIGHT");

    this.backCameraSizeListP = (CameraSizeListP) bundle
                            .getParcelable("BACK_CAMERA_SIZE_LIST");
    this.frontCameraSizeListP = (CameraSizeListP) bundle
                            .getParcelable("FRONT_CAMERA_SIZE_LIST");

    // The touch slop and fling velocity land in static fields, and getFlingParameters later turns
    // them into the photo-size fling thresholds.
    scaledPagingTouchSlop = bundle
                          .getInt("SCALED_PAGING_TOUCH_SLOP");

    scaledMinimumFlingVelocity = bundle
                               .getInt("SCALED_MIN_FLING_VELOCITY");
  }


  private void initializeUI() {
    this.photoWidthText = (TextView) this.findViewById(R.id.photoWidthText);
    this.photoHeightText = (TextView) this.findViewById(R.id.photoHeightText);
    this.zoomRateText = (TextView) this.findViewById(R.id.zoomRateText);

    this.floatingPanel = findViewById(R.id.floatingPanel);
    this.cameraGroup = (RadioGroup) findViewById(R.id.cameraGroup);
    this.shotBtn = (ImageButton) findViewById(R.id.shotBtn);

    this.toastMessage = Toast.makeText(CameraActivity.this, "", Toast.LENGTH_SHORT);
    this.toastMessage.setGravity(Gravity.BOTTOM, 0, 0);
    // The toast size is converted from pixels to density-independent units and truncated. For
    // example, 24 px at density 1.5 gives 16.
    float toastTextSize = (int) (getResources().getDimension(R.dimen.toastTextSize)/getResources().getDisplayMetrics().density);
    UIHelper.adjustToastTextSize(this.toastMessage, toastTextSize);

    // Camera options must be set before the preview is found and resized, because this sets
    // currentCameraSizeListP and the size index that the listeners rely on.
    displayCameraOptions();

    this.preview = (CameraPreview) findViewById(R.id.cameraPreview);
    this.preview.setPhotoPath(this.photoPath);
    this.preview.setOnClickListener(this.previewOnClickListener);
    resizePreview();

    this.photoSizeLayout = (LinearLayout) findViewById(R.id.photoSizeLayout);
    this.photoSizeLayout.setOnTouchListener(this.photoSizeFlingGestureListener);

    this.zoomRatioBar = (VerticalSeekBar) findViewById(R.id.zoomSeekBar);
    this.zoomRatioBar.setOnSeekBarChangeListener(this.zoomRatioBarListener);

    this.cameraGroup.setOnCheckedChangeListener(this.cameraGroupChangedListener);

    this.shotBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Focus first to produce clear preview to user
        preview.autoFocusCamera();
      }
    });

    this.resultImageView = (ImageView) findViewById(R.id.resultImageView);
    this.resultImageView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        enableAllButton(false);
        resultImageProgressBar.setVisibility(View.VISIBLE);
        // A plain click returns with ACTION_PASTE_AND_INSERT, the same action that the double-tap
        // listener sends.
        returnParamsToMainActivity(ACTION_PASTE_AND_INSERT);
      }
    });

    this.resultImageProgressBar = (ProgressBar) findViewById(R.id.resultImageProgressBar);
    this.resultImageProgressBar.setVisibility(View.INVISIBLE);

    this.floatingRightPanel = (LinearLayout) findViewById(R.id.floatingRightPanel);
    floatingRightPanel.setOnTouchListener(this.rightPanelFlingGestureListener);
    // The right panel needs a long horizontal fling (120) to close the screen but only a short
    // vertical one (20) to change zoom.
    this.rightPanelFlingGestureListener.setMinLeftRightFlingDistance(120);
    this.rightPanelFlingGestureListener.setMinTopBottomFlingDistance(20);

    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);

    this.zoomRateText.setText("");
    ViewGroup.LayoutParams layout = this.zoomRatioBar.getLayoutParams();

    // The vertical zoom bar spans 80 percent of the screen height. For example, on a
    // 1280-pixel-high display it is 1024 pixels tall.
    layout.height = (int) (dm.heightPixels * 0.8);
    this.zoomRatioBar.setLayoutParams(layout);
  }


  private void displayCameraOptions() {
    List<Camera.CameraInfo> cameraInfoList = DeviceInfo.getCameraInfo();
    int numOfCamera = DeviceInfo.getNumberOfCamera();
    CommonLogger.log(getClass().getSimpleName(), "numOfCamera = " + numOfCamera);
    RadioButton camera0 = (RadioButton) findViewById(R.id.camera0);
    RadioButton camera1 = (RadioButton) findViewById(R.id.camera1);

    // Both buttons start hidden, and only cameras that DeviceInfo reports are shown again.
    camera0.setVisibility(View.GONE);
    camera1.setVisibility(View.GONE);

    for (Camera.CameraInfo camInfo : cameraInfoList) {
      if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
        camera0.setVisibility(View.VISIBLE);
        // A button is pre-checked only when the device has a single camera; otherwise neither is
        // checked until the user picks one.
        if (numOfCamera == 1) {
          camera0.setChecked(true);
        }

        // The back list is chosen whenever a back camera exists; the front list replaces it only
        // when the front camera is the sole camera.
        this.currentCameraSizeListP = backCameraSizeListP;
      }

      if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        camera1.setVisibility(View.VISIBLE);
        if (numOfCamera == 1) {
          camera1.setChecked(true);
          this.currentCameraSizeListP = frontCameraSizeListP;
        }
      }
    }

    this.cameraSizeListSize = currentCameraSizeListP.getSizeList().size();
    // Starts at the last entry. For example, with 5 back sizes the index is 4, so the first
    // forward fling wraps to 0.
    this.currentCameraSizeIndex = (cameraSizeListSize > 0) ? (cameraSizeListSize - 1) : 0;
  }


  private void displayAnimatedPanel(boolean display) {
    if (display) {
      Animation panelAnimation = AnimationUtils.loadAnimation(this,
                                                              R.anim.panel_fade_in);
      floatingPanel.startAnimation(panelAnimation);
      // Visibility is set right after the animation starts, so the fade-out plays and the panel
      // then stays invisible.
      floatingPanel.setVisibility(View.VISIBLE);
    } else {
      Animation panelAnimation = AnimationUtils.loadAnimation(this,
                                                              R.anim.panel_fade_out);
      floatingPanel.startAnimation(panelAnimation);
      floatingPanel.setVisibility(View.INVISIBLE);
    }
  }


  private void resizePreview() {
    ViewGroup.LayoutParams cameraPreviewLayout;

    cameraPreviewLayout = preview.getLayoutParams();
    // The preview view is sized to the selected entry's preview dimensions, in pixels.
    cameraPreviewLayout.width = this.currentCameraSizeP.previewWidth;
    cameraPreviewLayout.height = this.currentCameraSizeP.previewHeight;
    preview.setLayoutParams(cameraPreviewLayout);

  }


  private void getFlingParameters() {
    flingViewWidth = photoSizeLayout.getMeasuredWidth();
    // Takes twice the touch slop, capped at the panel width. For example, a slop of 16 and a width
    // of 300 give min(32, 300) = 32.
    scaledMinimumFlingDistance = Math.min(
        scaledPagingTouchSlop * 2, flingViewWidth);
    // The fling listeners were built before these values were known.
    photoSizeFlingGestureListener.setMinLeftRightFlingDistance(scaledMinimumFlingDistance);
    photoSizeFlingGestureListener.setMinFlingVelocity(scaledMinimumFlingVelocity);

    if (isDebugMode) {
      CommonLogger.log(getClass().getSimpleName(),
                   "Device min Fling distance = "
                   + scaledMinimumFlingDistance);
    }
  }

  /**
   * Zoom the camera to the given ratio, smoothly if the camera supports it.
   */
  private void zoomCamera(int ratio) {
    Camera.Parameters parameters = this.preview.getCameraParameters();
    // Smooth zoom is preferred; otherwise the zoom is written through the parameters. When neither
    // is supported, or the parameters are null, the call does nothing.
    if (parameters != null && parameters.isSmoothZoomSupported()) {
      try {
        // Errors from startSmoothZoom are printed and dropped, so a failed zoom leaves the screen
        // running at its previous ratio.
        this.preview.getCamera().startSmoothZoom(ratio);

      } catch (Exception e) {
        e.printStackTrace();
      }

    } else if (parameters != null && parameters.isZoomSupported()) {
      parameters.setZoom(ratio);
      this.preview.setCameraParameters(parameters);
    }
  }


  /**
   * Return camera result to main activity.
   *
   */
  private void returnParamsToMainActivity(int actionCode) {
    // The launching intent is reused as the result intent, so the returned extras are added on top
    // of the original launch extras.
    Intent intentReturn = this.getIntent();
    Bundle returnBundle = new Bundle();
    returnBundle.putString(PHOTO_FILE_NAME_KEY,
                           preview.getCurrentPhotoFileName());
    returnBundle.putInt(PHOTO_ROTATION_DEGREE_KEY,
                        preview.getRemedyRotationDegree());
    returnBundle.putParcelable(REQUEST_PHOTO_SIZE_KEY,
                               currentCameraSizeP);
    returnBundle.putInt(ACTION_CODE_KEY, actionCode);

    intentReturn.putExtras(returnBundle);
    // The result is set before finish, so the caller receives these extras together with
    // SHOT_PHOTO_RESULT_CODE.
    setResult(SHOT_PHOTO_RESULT_CODE, intentReturn);

    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    am.getLargeMemoryClass();
    am.getMemoryClass();

    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    am.getMemoryInfo(mi);

    finish();
  }


  /**
   * Only reports memory usage, and only in debug mode.
   */
  private void cleanResources() {
    if (isDebugMode) {
      SystemInfoUtils.reportMemoryUsage(getClass().getSimpleName(),
                                        "After CameraActivity clean resources ");
    }
  }


  /**
   * Exposes the currently selected size entry, the same object that is sent back under
   * REQUEST_PHOTO_SIZE_KEY.
   */
  public CameraSizeP getCurrentCameraSizeP() {
    return this.currentCameraSizeP;
  }


  /**
   * Shows the given width and height as plain numbers in the panel's two text views.
   */
  public void displayPhotoDimension(int width, int height) {
    this.photoWidthText.setText(Integer.toString(width));
    this.photoHeightText.setText(Integer.toString(height));
  }


  public void displayResultImageProgesssBar() {
    this.resultImageProgressBar.setVisibility(View.VISIBLE);
  }


  public void displayHintMessage(int resID) {
    toastMessage.setText(resID);
    this.toastMessage.show();
  }


  /**
   * Disabling detaches the size-panel touch listener so that flings cannot change size; the zoom
   * bar and the right panel stay active.
   */
  public void enableAllButton(boolean enabled) {
    shotBtn.setEnabled(enabled);
    cameraGroup.setEnabled(enabled);
    photoSizeLayout.setOnTouchListener(enabled ? photoSizeFlingGestureListener
                                           : null);
  }


  public void setupZoomUI() {
    Camera.Parameters parameters = this.preview.getCameraParameters();
    if (parameters == null
       || (!parameters.isZoomSupported()
          && !parameters.isSmoothZoomSupported())) {
      // With no zoom support at all, the left panel and the zoom bar are removed from the layout,
      // which leaves the zoom-fling bounds at 1 so flings do nothing.
      findViewById(R.id.leftPanel).setVisibility(View.GONE);
      zoomRatioBar.setEnabled(false);
      zoomRatioBar.setVisibility(View.GONE);
    } else {
    // The bar is 0-based and the ratio is 1-based. For example, a getMaxZoom of 30 gives a bar
    // range of 0..29 and lets flings reach 30.
    zoomRatioBar.setMax(parameters.getMaxZoom()-1);
    zoomRatioBar.setKeyProgressIncrement(1);
    maxZoomRatio = parameters.getMaxZoom();
    }
  }
}    //  end of class CameraActivity
