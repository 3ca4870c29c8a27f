/*
 * Drives a page-based workbook screen: it shows one page image at a time, layers scribbles,
 * dragged images and text boxes onto it, and writes the result back to the page's file. It also
 * inserts blank or photo pages, starts the camera and file browser, and reports download results.
 * The pieces share currentWorkbook's page list and the zero-based currentPageIndex. Before
 * clearing the view or moving the index, most flows call updateAndSaveModifiedCurrentPage, so
 * pending edits are flattened into the page being left. Slow loads run on worker threads and
 * report back through innerUIHandler.
 */
package com.velnedor.hiLearning;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnedor.barCode.interfaceDef.ZxingBarCodeInterface;
import com.velnedor.commonInterface.CommonDefineInterface;
import com.velnedor.commonUI.ViewGraphicProcess;
import com.velnedor.commonUI.dragImage.DragImageView;
import com.velnedor.commonUI.scribbleViewV2.ScribbleViewBuilder;
import com.velnedor.device.StorageInfoUtils;
import com.velnedor.device.SystemInfoUtils;
import com.velnedor.file.FileBrowserDialogBuilder;
import com.velnedor.file.FileUtils;
import com.velnedor.gestureConfig.ViewConfigurationGetter;
import com.velnedor.graphic.BitmapRecycleUtils;
import com.velnedor.graphic.GraphicUtils;
import com.velnedor.graphic.interfaceDef.GraphicInterface;
import com.velnedor.hiLearning.core.CameraSizeInfoDetector;
import com.velnedor.hiLearning.interfaceDef.CommonInterface;
import com.velnedor.hiLearning.metadata.Page;
import com.velnedor.hiLearning.metadata.PageContentSynchronizer;
import com.velnedor.hiLearning.metadata.Workbook;
import com.velnedor.hiLearning.metadata.WorkbookSynchronizer;
import com.velnedor.hiLearning.parcelable.CameraSizeListP;
import com.velnedor.hiLearning.parcelable.CameraSizeP;
import com.velnedor.hiTeach.EBookHTTPClient;
import com.velnedor.hiTeach.interfaceDef.HiTeachInterface;
import com.velnedor.hiTeachClient.interfaceDef.HiTeachClient;
import com.velnedor.hiTeachClient.interfaceDef.HiTeachClientInterface;
import com.velnedor.network.interfaceDef.UDPInterface;
import com.velnedor.utils.CommonLogger;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class HiLearningMainActivity extends Activity implements
    HiTeachClient,
    HiTeachClientInterface,
    HiTeachInterface,
    GraphicInterface,
    ZxingBarCodeInterface,
    CommonDefineInterface,
    UDPInterface,
    CommonInterface {
  /**
   * Read once at class load; reloadCurrentPage uses it to recycle the old bitmap and force a
   * collection only below API 21.
   */
  public static final int SDK_LEVEL = android.os.Build.VERSION.SDK_INT;

  private String versionName;

  private Workbook currentWorkbook;
  private WorkbookSynchronizer workbookSynchronizer;
  private PageContentSynchronizer pageContentSynchronizer;

  /**
   * Zero-based index into currentWorkbook's page list; the page counter shows it plus one. The
   * insert paths pre-increment it, so a new page lands right after the current one.
   */
  private int currentPageIndex = 0;
  /**
   * Replaced on each reloadCurrentPage call that finds edits; that call's loader thread posts its
   * result here.
   */
  private Handler innerUIHandler;
  private ProgressDialog progressDialog;

  private String workbookPath;
  private String shrinkedWorkbookPath;
  private ImageView pageImageView;
  private TextView pageNumText;
  private TextView nameText;
  private TextView groupNameText;
  private TextView sidText;
  private TextView galleryPathText;
  private DragImageView dragImageCompositeView;

  private ImageButton addPageBtn;
  private ImageButton demoUploadAnimationBtn;
  private ImageButton demoUploadBtn;

  /**
   * tempImage and tempPage carry a loaded page from the loader thread to the handler;
   * loadPageFromFileResult records whether that load produced a bitmap.
   */
  private Bitmap tempImage = null;
  private Page tempPage = null;
  private boolean loadPageFromFileResult = true;

  private Animation demoUploadFadeIn;
  private Animation demoUploadFadeOut;
  private Animation demoUploadFlyIn;
  private Animation demoUploadFlyOut;

  private String photoPath;
  private String galleryPath;

  private CameraSizeInfoDetector cameraSizeInfoDetector;

  private ScribbleViewBuilder scribbleViewBuilder;

  private DragPanelBuilder dragPanelBuilder;

  private ViewGraphicProcess graphicProcessor;

  private FileBrowserDialogBuilder fileBrowserDialogBuilder;

  private Toast toastMessage;

  /**
   * Set from GraphicUtils.getStaticMessageID() after a photo load. The failure paths compare it
   * with 54005 to choose the memory hint over the generic one.
   */
  private int messageID;

  /**
   * Used from a background thread in displayFirstDownloadPage to send the download-finished
   * notice.
   */
  private EBookHTTPClient ebookClient = new EBookHTTPClient();

  /**
   * Sets the low-profile flag, which dims the system bar; hideSystemBarForV13 does the same under
   * a lower target API annotation.
   */
  @TargetApi(14)
  private void hideSystemBar() {
    getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_LOW_PROFILE);
  }
  
  @TargetApi(13)
  private void hideSystemBarForV13() {
    getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_LOW_PROFILE);
  }
  
  /**
   * Packs everything the camera screen needs into one Bundle: the photo folder, default photo and
   * preview sizes from CameraSizeInfoDetector's static fields, the size lists of both cameras, and
   * the touch configuration values.
   */
  private void displayCameraActivity() {
    // Display the camera activity
    Intent intent = new Intent(this, com.velnedor.hiLearning.camera.CameraActivity.class);
    Bundle bundle = new Bundle();
    
    bundle.putString("PHOTO_PATH", photoPath);
    bundle.putInt("PHOTO_WIDTH", CameraSizeInfoDetector.photoWidth);
    bundle.putInt("PHOTO_HEIGHT", CameraSizeInfoDetector.photoHeight);
    bundle.putInt("PREVIEW_WIDTH", CameraSizeInfoDetector.previewWidth);
    bundle.putInt("PREVIEW_HEIGHT", CameraSizeInfoDetector.previewHeight);
    
    CommonLogger.log(
        getClass().getSimpleName(), 
        "send default Photo Width/Height = " +
        CameraSizeInfoDetector.photoWidth + "/" + CameraSizeInfoDetector.photoHeight);
    
    CommonLogger.log(
        getClass().getSimpleName(), 
        "send default Preview Width/Height = " +
        CameraSizeInfoDetector.previewWidth + "/" + CameraSizeInfoDetector.previewHeight);
    
    // The size lists are wrapped in CameraSizeListP so they can travel in the Bundle as
    // Parcelables.
    CameraSizeListP backCameraSizeListP = new CameraSizeListP();
    backCameraSizeListP.setSizeList(
        cameraSizeInfoDetector.getCameraSizeList(CameraSizeInfoDetector.BACK_CAMERA));
    bundle.putParcelable("BACK_CAMERA_SIZE_LIST", backCameraSizeListP);
    
    CameraSizeListP frontCameraSizeListP = new CameraSizeListP();
    frontCameraSizeListP.setSizeList(
        cameraSizeInfoDetector.getCameraSizeList(CameraSizeInfoDetector.FRONT_CAMERA));
    bundle.putParcelable("FRONT_CAMERA_SIZE_LIST", frontCameraSizeListP);
    
    bundle.putInt("SCALED_PAGING_TOUCH_SLOP", ViewConfigurationGetter.scaledPagingTouchSlop);
    bundle.putInt("SCALED_MIN_FLING_VELOCITY", ViewConfigurationGetter.scaledMinimumFlingVelocity);
    
    intent.putExtras(bundle);
    
    // The result comes back through onActivityResult with request code 10000.
    startActivityForResult(intent, 10000);
  }
  
  private void displayGalleryBrowserDialog() {
    // Passes 3102, which is not 3101, so the dialog gets the file-selection title and reports the
    // chosen path into galleryPathText.
    displayFileBrowserDialog(
        3102, 
        galleryPath, 
        galleryPathText);
  }

  public void displayFileBrowserDialog(
      int dialogType, 
      String currentRootPathStr, 
      TextView selectedPathText) {
    int titleID;

    // Writes pending scribble and drag edits to the current page file before the dialog opens.
    updateAndSaveModifiedCurrentPage();

    File currentRootPath = new File(currentRootPathStr);
    fileBrowserDialogBuilder.createFilePathTraverseList(currentRootPath);

    // Only 3101 picks the directory title; every other dialog type gets the file-selection title.
    titleID = (dialogType == 3101) ?
        R.string.gallery_dir_selection_title :
        R.string.gallery_file_selection_title;

    String titleString = getString(titleID);
    fileBrowserDialogBuilder.setTitleString(titleString);
    fileBrowserDialogBuilder.setUIInterface(selectedPathText, toastMessage);
    fileBrowserDialogBuilder.createDialog();
  }

  /**
   * The animated button is touched only when versionName ends in "TR". The plain button is touched
   * only when its fade animation exists. In each case visibility and clickability are switched
   * right after the animation starts.
   */
  private void displayAnimatedDemoUploadButton(boolean isVisible) {
    if (isVisible) {
      if (versionName.endsWith("TR")) {
        demoUploadAnimationBtn.startAnimation(demoUploadFlyIn);
        demoUploadAnimationBtn.setVisibility(View.VISIBLE);
      }
      if (demoUploadFadeIn != null) {
        demoUploadBtn.startAnimation(demoUploadFadeIn);
        demoUploadBtn.setVisibility(View.VISIBLE);
        demoUploadBtn.setClickable(true);
      }
    } else {
      if (versionName.endsWith("TR")) {
        demoUploadAnimationBtn.startAnimation(demoUploadFlyOut);
        demoUploadAnimationBtn.setVisibility(View.GONE);
      }
      if (demoUploadFadeOut != null) {
        demoUploadBtn.startAnimation(demoUploadFadeOut);
        demoUploadBtn.setVisibility(View.GONE);
        demoUploadBtn.setClickable(false);
      }
    }
  }

  /**
   * Pads the ID to two digits, so 7 shows as "07" while 123 stays "123". An empty name shows three
   * ideographic spaces (U+3000) instead; a null name leaves the old text and is only logged. The
   * group line is cleared each time, ready for updateDisplayGroupName.
   */
  private void updateDisplayRosterInfo(int rosterID, String rosterName) {
    DecimalFormat formater = new DecimalFormat("00");
    sidText.setText(formater.format(rosterID));

    if (rosterName != null) {
      nameText.setText(rosterName.equals("") ? "\u3000\u3000\u3000" : rosterName);
    } else {
      CommonLogger.log("roster name is null");
    }
    groupNameText.setText("");
  }

  private void updateDisplayGroupName(String groupName) {
    // Only a non-empty group name is written, prefixed with "- "; otherwise the text cleared by
    // updateDisplayRosterInfo stays empty.
    if (groupName != null && !groupName.equals("")) {
      groupNameText.setText("- " + groupName);
    }
  }

  /**
   * Formats both numbers to at least two digits; page 3 of 12 shows "03/12".
   */
  private void updateDisplayPageNum(int pageNumber, int totalPageNumber) {
    DecimalFormat format = new DecimalFormat("00");
    StringBuffer pageStr = new StringBuffer(format.format(pageNumber));
    pageStr.append("/");
    pageStr.append(format.format(totalPageNumber));
    pageNumText.setText(pageStr);
  }

  /**
   * msg.arg2 holds the number of appended pages and msg.arg1 a status code. Success and failure
   * both re-enable the UI first.
   */
  private void displayFirstDownloadPage(Message msg, final String fileKey) {
    int appendPageCount = msg.arg2;

    hideProgressHintAndEnableButtons();

    if (appendPageCount > 0) {
      updateDisplayPageNum(currentPageIndex + 1, currentWorkbook.getPageList().size());

      // Index of the first appended page.
      int tempPageCount = currentWorkbook.getPageList().size() - (appendPageCount - 1) - 1;

      boolean result = gotoPage(tempPageCount);
      if (result) {
        CommonLogger.log("displayFirstDownloadPage : Display no " + 
                         (currentPageIndex + 1) + " page");
        StorageInfoUtils.reportPrimaryExternalStorageFreeSpace();

        // A status of 41005 still shows the no-storage hint even when the pages were appended.
        if (msg.arg1 == 41005) {
          displayHintMessage(R.string.no_storage_space);
        }
      }

      // Send feedback to uploader
      new Thread()
      {
        public void run()
        {
          ebookClient.sendDownloadFinishNotification( fileKey );
        }
      }.start();
    } 
    else {
      // Maps the status to a hint when nothing was appended; any unrecognized code falls back to
      // the generic connect-failure text.
      if (msg.arg1 == 53001) {
        displayHintMessage(R.string.ftp_password_error);
      } else if (msg.arg1 == 41005) {
        displayHintMessage(R.string.no_storage_space);
      } else if (msg.arg1 == 51007) {
        displayHintMessage(R.string.connection_timeout);
      } else {
        displayHintMessage(R.string.connect_failure);
      }
    }
  }

  /**
   * Disables and dims the add button during the insert; both are restored on every path that
   * returns normally. Pending edits are saved and the view cleared before a blank bitmap is
   * written to a new time-stamped png.
   */
  private void insertNewPage() {
    int resultCode;
    Bitmap image;

    addPageBtn.setEnabled(false);
    addPageBtn.setAlpha(100);
    updateAndSaveModifiedCurrentPage();

    clearCurrentView();

    image = graphicProcessor.createBlankBitmap();
    if (image != null) {
      Page page = new Page(FileUtils.getTimeStampFileName(".png"));
      resultCode = savePageImageIntoFile(image, page.getFilename());
      if (resultCode == 51001) {
        List<Page> pageList = currentWorkbook.getPageList();
        // This local variable shadows the field. With an empty list the page goes in at the
        // field's current value without advancing. Otherwise the field is pre-incremented: on
        // index 2 of 5 pages it becomes 3, the page is inserted at 3, and the counter shows
        // "04/06".
        int currentPageIndex =
            currentWorkbook.getPageList().size() == 0 ?
                this.currentPageIndex : ++this.currentPageIndex;

        pageList.add(currentPageIndex, page);
        // Page metadata is written right after the list changes, so the list and its file stay in
        // step.
        workbookSynchronizer.savePageMetaToFile();
        BitmapRecycleUtils.recycleBitmapInsideImageView(pageImageView);

        pageImageView.setImageBitmap(image);

        updateDisplayPageNum(this.currentPageIndex + 1, currentWorkbook.getPageList().size());
        CommonLogger.log("Insert new blank page " + this.currentPageIndex);

        // Text boxes are saved before the content folder switches to the new page's name, so they
        // go to the folder of the page being left.
        pageContentSynchronizer.saveTextBoxList();
        pageContentSynchronizer.setPageContentFolderPath(page.getFilename());

        StorageInfoUtils.reportPrimaryExternalStorageFreeSpace();
      } else if (resultCode != 41005) { // no storage has hint, here exclude it
        CommonLogger.log("failure on insert new page " + this.currentPageIndex);
        displayHintMessage(R.string.new_page_failure);
      }
    } else {
      displayOutOfMemoryHintMessage();
    }

    addPageBtn.setEnabled(true);
    addPageBtn.setAlpha(255);

    // Scribble mode is reset whether or not the insert worked.
    changeToClearScribbleEditMode();
  }

  /**
   * Loads photoPath + fileName, resizes it when its size differs from requestSize, then rotates
   * it. Action 25001 only shows the photo in the drag panel. 25002 also inserts a blank page after
   * the current one. 25003 draws the photo onto a new page and inserts it. Any other action stops
   * after loading and rotating.
   */
  public void insertPhotoPage(
      String fileName, 
      int rotationDegree,
      CameraSizeP requestSize,
      int actionCode) {
    Bitmap photoImage;
    Bitmap tempImage;
    String pngFileName;
    int resultCode;

    photoImage = GraphicUtils.loadFileToBitmap(photoPath + fileName);
    // The message ID is captured right after the load so the failure branch can tell a memory
    // error from other failures.
    messageID = GraphicUtils.getStaticMessageID();

    if (photoImage != null) {
      CommonLogger.log(
          "Insert photo Width/Height = " + photoImage.getWidth() + "/" + photoImage.getHeight());
      // Resizes only on a size mismatch; if shrinking returns null, the full-size photo is kept.
      if (photoImage.getWidth() != requestSize.photoWidth ||
          photoImage.getHeight() != requestSize.photoHeight) {
        tempImage = ViewGraphicProcess.shrinkBitmap(
            photoImage, requestSize.photoWidth, requestSize.photoHeight);
        if (tempImage != null) {
          photoImage = tempImage;
        }
      }
      
      // A failed rotation keeps the unrotated photo and shows the memory hint, and processing goes
      // on.
      tempImage = ViewGraphicProcess.rotateBitmap(photoImage, rotationDegree);
      if (tempImage != null) {
        photoImage = tempImage;
      } else {
        displayHintMessage(R.string.memory_error_suggestion);
      }

      // Starts as the success value, so 25001 and unknown actions never reach the failure hint
      // below.
      resultCode = 51001;

      if (actionCode == 25001) {
        changeToImageEditMode();
        dragPanelBuilder.loadImagePreviewFromFileOrBitmap(null, photoImage);
      }
      else if (actionCode == 25002) {
        changeToImageEditMode();
        // update preview panel
        dragPanelBuilder.loadImagePreviewFromFileOrBitmap(null, photoImage);

        updateAndSaveModifiedCurrentPage();

        clearCurrentView();

        // create new blank bitmap for displaying
        photoImage = graphicProcessor.createBlankBitmap();
        if (photoImage != null) {
          // A name without ".jpg" is used unchanged.
          pngFileName = fileName.replace(".jpg", ".png");

          resultCode = savePageImageIntoFile(photoImage, pngFileName);
          if (resultCode == 51001) {
            BitmapRecycleUtils.recycleBitmapInsideImageView(pageImageView);

            pageImageView.setImageBitmap(photoImage);

            // record new photo page position and also page content folder
            currentWorkbook.getPageList().add(++currentPageIndex, new Page(pngFileName));
            updateDisplayPageNum(currentPageIndex + 1, currentWorkbook.getPageList().size());

            pageContentSynchronizer.saveTextBoxList();
            pageContentSynchronizer.setPageContentFolderPath(pngFileName);

            StorageInfoUtils.reportPrimaryExternalStorageFreeSpace();
          }
        } else {
          resultCode = 51002;
        }
      }
      else if (actionCode == 25003) {
        updateAndSaveModifiedCurrentPage();

        clearCurrentView();

        // create new blank bitmap for displaying
        graphicProcessor.createBlankBitmap();
        photoImage = graphicProcessor.getCompositeBitmap(
            photoImage,
            6802,
            -1.0f);

        if (photoImage != null) {
          pngFileName = fileName.replace(".jpg", ".png");

          resultCode = savePageImageIntoFile(photoImage, pngFileName);
          if (resultCode == 51001) {
            BitmapRecycleUtils.recycleBitmapInsideImageView(pageImageView);

            pageImageView.setImageBitmap(photoImage);

            // record new photo page position
            currentWorkbook.getPageList().add(++currentPageIndex, new Page(pngFileName));
            updateDisplayPageNum(currentPageIndex + 1, currentWorkbook.getPageList().size());

            StorageInfoUtils.reportPrimaryExternalStorageFreeSpace();
          }
        }
        else {
          resultCode = 51002;
        }
      }
      
      // One check covers both insert branches; 51002 marks a null blank or composite bitmap.
      if (resultCode != 51001 &&
          resultCode != 41005){   // no storage has hint, here exclude it
        displayHintMessage(R.string.new_photo_page_failure);
        CommonLogger.log("Failure on insert photo page!");
      }
    }
    else {
      // 54005 from the load selects the memory hint; any other load failure gets the generic
      // photo-page hint.
      if (messageID == 54005) {
        displayHintMessage(R.string.memory_error_suggestion);
      } else {
        displayHintMessage(R.string.new_photo_page_failure);
      }
      CommonLogger.log("Load photo file fail!");
    }
  }

  /**
   * Appends to the end of the list without saving metadata or moving currentPageIndex.
   */
  public void appendPageMeta(String fileName) {
    currentWorkbook.getPageList().add(new Page(fileName));
  }

  /**
   * Builds the full page image, including the drag-panel image and text boxes, which
   * updateAndSaveModifiedCurrentPage leaves out. If nothing changed or the workbook has no pages,
   * it returns the bitmap already shown in pageImageView. It returns null when loading or
   * compositing fails or throws.
   */
  public Bitmap compositePageImage() {
    Bitmap currentBitmap = null;
    Bitmap resultBitmap = null;

    try {
      if ( (dragPanelBuilder.dragPanelLoaded() || dragImageCompositeView.isModified() ||
          pageContentSynchronizer.hasTextBox() || scribbleViewBuilder.isModified()) &&
          currentWorkbook.getPageList().size() > 0) {
        currentBitmap = getCurrentPageBitmap();
        if (currentBitmap == null) {
          if (messageID == 54005) {
            displayHintMessage(R.string.memory_error_suggestion);
          } else {
            displayHintMessage(R.string.save_page_failure);
          }
        } else {
          // The freshly loaded page bitmap becomes the base layer that the overlays are drawn
          // onto.
          graphicProcessor.createExistedBitmap(currentBitmap, 6802);
          
          graphicProcessor.setPageContentFolderPath(
              pageContentSynchronizer.getPageContentFolderPath());
          
          resultBitmap = graphicProcessor.getCompositeBitmap(dragImageCompositeView.getViewBitmap(),
              dragPanelBuilder.getCurrentDragImage(),
              pageContentSynchronizer.getTextBoxList(),
              scribbleViewBuilder.getDrawingBitmap());
        }
      } else {
        resultBitmap = ((BitmapDrawable) pageImageView.getDrawable()).getBitmap();
      }
    } catch (Exception e) {
      resultBitmap = null;
      displayHintMessage(R.string.save_page_failure);
      CommonLogger.log("compositePageImage : exception = " + e.getMessage());
      e.printStackTrace();
    }

    // The loaded base bitmap is recycled once compositing finishes, whichever branch ran.
    if (currentBitmap != null) currentBitmap.recycle();
    System.gc();
    SystemInfoUtils.reportMemoryUsage("compositePageImage : after clean bitmap");

    return resultBitmap;
  }

  /**
   * Flattens only the drag view and the scribble layer into the current page file, and only when
   * one of them changed and the workbook has pages. Failures are caught and shown as a
   * save-failure hint. graphicProcessor's resources are cleaned on every path.
   */
  public void updateAndSaveModifiedCurrentPage() {
    Bitmap currentBitmap = null;

    try {
      if ( (dragImageCompositeView.isModified() || scribbleViewBuilder.isModified()) &&
          currentWorkbook.getPageList().size() > 0) {
        currentBitmap = getCurrentPageBitmap();
        if (currentBitmap == null) {
          if (messageID == 54005) {
            displayHintMessage(R.string.memory_error_suggestion);
          } else {
            displayHintMessage(R.string.save_page_failure);
          }
        } else {
          graphicProcessor.createExistedBitmap(currentBitmap, 6802);
          
          Bitmap resultBitmap = graphicProcessor.getCompositeBitmap(
              dragImageCompositeView.getViewBitmap(),
              scribbleViewBuilder.getDrawingBitmap());
          saveCurrentPage(resultBitmap);
        }
      }
    } catch (Exception e) {
      displayHintMessage(R.string.save_page_failure);
      CommonLogger.log("failure on update page " + currentPageIndex);
      e.printStackTrace();
    }

    if (currentBitmap != null)
      currentBitmap.recycle();

    graphicProcessor.cleanResources();
    System.gc();
  }

  /**
   * Writes to the file of the page at currentPageIndex, so it must run before the index moves. It
   * recycles pageBitmap after saving, so the caller must not use that bitmap again. A null bitmap
   * is treated as out of memory.
   */
  public void saveCurrentPage(Bitmap pageBitmap) {
    int resultCode;

    if (pageBitmap != null) {
      Page currentPage = currentWorkbook.getPageList().get(currentPageIndex);
      resultCode = savePageImageIntoFile(pageBitmap, currentPage.getFilename());
      if (resultCode != 51001 && resultCode != 41005) {
      CommonLogger.log("failure on save page " + currentPageIndex);
        displayHintMessage(R.string.save_page_failure);
      }
      pageBitmap.recycle();
    } else {
      displayOutOfMemoryHintMessage();
      CommonLogger.log("failure on save page " + currentPageIndex);
    }
  }

  /**
   * Runs only when the drag view or the scribble layer changed. The worker thread saves those
   * edits, then reloads the page file. The handler is assigned before loader.start(), so
   * innerUIHandler is set by the time the thread posts. new Handler() binds to the looper of the
   * thread that calls this method.
   */
  public void reloadCurrentPage() {
    if (dragImageCompositeView.isModified() || scribbleViewBuilder.isModified()) {
      displayProgressDialogHint(R.string.wait_for_load_page);

      Thread loader = new Thread() {
        public void run() {
          updateAndSaveModifiedCurrentPage();

          tempPage = currentWorkbook.getPageList().get(currentPageIndex);
          tempImage = GraphicUtils.loadFileToBitmap(workbookPath + tempPage.getFilename());

          // arg1 carries GraphicUtils' message ID so the handler can show the memory hint when the
          // load failed.
          Message msg = innerUIHandler.obtainMessage(0);
          msg.arg1 = GraphicUtils.getStaticMessageID();
          innerUIHandler.sendMessage(msg);
        }
      };

      innerUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          if (progressDialog != null) {
            progressDialog.dismiss();
          }
          progressDialog = null;

          if (tempImage != null) {
            loadPageFromFileResult = true;
            // Below API 21 the old bitmap is recycled and a collection forced; on newer levels the
            // old bitmap is left to the garbage collector.
            if (SDK_LEVEL < 21){
              BitmapRecycleUtils.recycleBitmapInsideImageView(pageImageView);
            }
            pageImageView.setImageBitmap(tempImage);
            pageImageView.invalidate();
            if (SDK_LEVEL < 21) {
              System.gc();
            }
          } else {
            loadPageFromFileResult = false;
            if (msg.arg1 == 54005) {
              displayHintMessage(R.string.memory_error_suggestion);
            } else {
              displayHintMessage(R.string.load_page_failure);
            }
          }
        }
      };
      loader.start();
    }
  }

  /**
   * Loads the full page from workbookPath, shrinks it, and saves it under the same file name in
   * shrinkedWorkbookPath. It returns false if the load, the shrink or the save fails, and a 41005
   * save result also shows the no-storage hint.
   */
  private boolean savePageThumbnailToFile(String fileName) {
    boolean result = true;
    Bitmap image;
    String filePath = null;

    image = GraphicUtils.loadFileToBitmap(workbookPath + fileName);
    if (image != null) {
      filePath = shrinkedWorkbookPath + fileName;
      Bitmap tempBitmap = ViewGraphicProcess.shrinkThumbnailBitmap(image);

      if (tempBitmap != null) {
        graphicProcessor.saveBitmapIntoFile(tempBitmap, filePath, 2);
        if (graphicProcessor.getMessageID() != 51001) {
          if (graphicProcessor.getMessageID() == 41005) {
            CommonLogger.log("savePageThumbnailToFile : " + graphicProcessor.getExceptionMessage());
            displayHintMessage(R.string.no_storage_space);
          } else {
            CommonLogger.log("Failure on save shrinked page file " + filePath);
          }
          result = false;
        }
        // The thumbnail bitmap is recycled after the save attempt, whether or not the save
        // succeeded.
        tempBitmap.recycle();
      } else {
        CommonLogger.log("Failure on shrink page file " + filePath);
        result = false;
      }
    } else {
      CommonLogger.log("Failure on load page file " + workbookPath + fileName);
      result = false;
    }

    return result;
  }

}
