package com.velnedor.hiLearningProduct;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.velnedor.barcode.interfacedef.ZxingBarCodeInterface;
import com.velnedor.commonui.ViewGraphicProcess;
import com.velnedor.commonui.dragimage.DragImageView;
import com.velnedor.commonui.scribbleviewv2.ScribbleViewBuilder;
import com.velnedor.commonutils.commoninterface.CommonDefineInterface;
import com.velnedor.commonutils.device.StorageInfoUtils;
import com.velnedor.commonutils.device.SystemInfoUtils;
import com.velnedor.commonutils.file.FileBrowserDialogBuilder;
import com.velnedor.commonutils.file.FileUtils;
import com.velnedor.gestureinput.gestureconfig.ViewConfigurationGetter;
import com.velnedor.graphic.BitmapRecycleUtils;
import com.velnedor.graphic.GraphicUtils;
import com.velnedor.graphic.interfacedef.GraphicInterface;
import com.velnedor.hiLearningProduct.camera.CameraActivity;
import com.velnedor.hiLearningProduct.core.CameraSizeInfoDetector;
import com.velnedor.hiLearningProduct.interfaceDef.CommonInterface;
import com.velnedor.hiLearningProduct.metadata.Page;
import com.velnedor.hiLearningProduct.metadata.PageContentSynchronizer;
import com.velnedor.hiLearningProduct.metadata.Workbook;
import com.velnedor.hiLearningProduct.metadata.WorkbookSpaceSynchronizer;
import com.velnedor.hiLearningProduct.metadata.WorkbookSynchronizer;
import com.velnedor.hiLearningProduct.parcelable.CameraSizeListP;
import com.velnedor.hiLearningProduct.parcelable.CameraSizeP;
import com.velnedor.hiteach.EBookHTTPClient;
import com.velnedor.hiteach.interfacedef.HiTeachInterface;
import com.velnedor.hiteachclient.interfacedef.HiTeachClient;
import com.velnedor.hiteachclient.interfacedef.HiTeachClientInterface;
import com.velnedor.network.interfacedef.UDPInterface;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class HiLearningMainActivity extends Activity
		implements HiTeachClient, HiTeachClientInterface, HiTeachInterface,
		GraphicInterface, ZxingBarCodeInterface, CommonDefineInterface,
		UDPInterface, CommonInterface {

	private String workbookPath; // no shrinked images
	private String metaPath;
	private String photoPath; // camera photos
	private String shrinkedWorkbookPath; // shrinked images
	private String versionName;

	private String[] defaultWorkbookNameArray;

	private int currentWorkbookNo;
	private Toast toastMessage;
	private int messageID;

	// current page and buffers used when reloading it
	private int currentPageIndex = 0;
	private Bitmap tempImage = null;
	private Page tempPage = null;

	private Handler innerUIHandler;

	private PageContentSynchronizer pageContentSynchronizer;

	private ImageView pageImageView;
	private DragImageView dragImageCompositeView;

	private ScribbleViewBuilder scribbleViewBuilder;
	private DragPanelBuilder dragPanelBuilder;

	private ImageButton addPageBtn;

	// demo upload animation
	private Animation demoUploadFlyIn;
	private Animation demoUploadFlyOut;
	private Animation demoUploadFadeIn;
	private Animation demoUploadFadeOut;
	private ImageButton demoUploadAnimationBtn;
	private ImageButton demoUploadBtn;

	// Params used to display roster information and workbook info
	private TextView sidText;
	private TextView nameText;
	private TextView groupNameText;
	private TextView pageNumText;

	private EBookHTTPClient ebookClient = new EBookHTTPClient();

	private FileBrowserDialogBuilder fileBrowserDialogBuilder;
	private ViewGraphicProcess graphicProcessor;
	private WorkbookSpaceSynchronizer workbookSpaceSynchronizer;
	private WorkbookSynchronizer workbookSynchronizer;
	private CameraSizeInfoDetector cameraSizeInfoDetector;
	private Workbook currentWorkbook;

	private boolean isOpenCamera = false;

	private void loadWorkbookMetaData() {

		// read workbook set and create workbooks
		workbookSpaceSynchronizer.loadWorkbookSet(defaultWorkbookNameArray);

		// Load workbook meta
		workbookSynchronizer.setWorkbookList(workbookSpaceSynchronizer
				.getWorkbookSet());
		workbookSynchronizer.setWorkbookSpaceType(workbookSpaceSynchronizer
				.getSpaceType());
		workbookSynchronizer.setWorkbookPath(metaPath, workbookPath,
				shrinkedWorkbookPath, photoPath);
		workbookSynchronizer.setCurrentWorkbookNo(currentWorkbookNo);
		workbookSynchronizer.setProcessor(graphicProcessor);
		// Page meta is loaded last, after the list, space type, paths, workbook number and
		// processor are set. currentWorkbook is read only after that.
		workbookSynchronizer.loadPageMetaFromFile();

		// get current workbook
		currentWorkbook = workbookSpaceSynchronizer
				.getWorkbook(currentWorkbookNo);
	}

	private void addShortcut() {
		Intent shortcutIntent = new Intent(this, HiLearningMainActivity.class);
		Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource
				.fromContext(this, R.drawable.logo);
		Intent intent = new Intent();
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconResource);
		// The install-shortcut broadcast is sent through the application context.
		getApplicationContext().sendBroadcast(intent);
	}

	private void displayCameraActivity() {
		isOpenCamera = true;

		// Runtime permission checks apply only from API 23. isOpenCamera is set even while the
		// permission request is still pending.
		if (Build.VERSION.SDK_INT >= 23) {
			int status = ActivityCompat.checkSelfPermission(
					HiLearningMainActivity.this, Manifest.permission.CAMERA);
			if (status == PackageManager.PERMISSION_GRANTED) {
				openCamera();
			} else {
				String[] grantPermissions = { Manifest.permission.CAMERA };
				// camera permission request code
				ActivityCompat.requestPermissions(HiLearningMainActivity.this,
						grantPermissions, 10);
			}
		} else {
			openCamera();
		}
	}

	private void openCamera() {
		Intent cameraIntent = new Intent(HiLearningMainActivity.this,
				CameraActivity.class);
		Bundle bundle = new Bundle();

		bundle.putString("PHOTO_PATH", photoPath);
		// Sizes come from static fields of CameraSizeInfoDetector and must be set before the
		// camera opens.
		bundle.putInt("PHOTO_WIDTH", CameraSizeInfoDetector.photoWidth);
		bundle.putInt("PHOTO_HEIGHT", CameraSizeInfoDetector.photoHeight);
		bundle.putInt("PREVIEW_WIDTH", CameraSizeInfoDetector.previewWidth);
		bundle.putInt("PREVIEW_HEIGHT", CameraSizeInfoDetector.previewHeight);

		// put back camera size list
		CameraSizeListP backCameraSizeListP = new CameraSizeListP();
		backCameraSizeListP
				.setSizeList(cameraSizeInfoDetector
						.getCameraSizeList(CameraSizeInfoDetector.BACK_CAMERA));
		bundle.putParcelable("BACK_CAMERA_SIZE_LIST", backCameraSizeListP);

		// put front camera size list
		CameraSizeListP frontCameraSizeListP = new CameraSizeListP();
		frontCameraSizeListP.setSizeList(cameraSizeInfoDetector
				.getCameraSizeList(CameraSizeInfoDetector.FRONT_CAMERA));
		bundle.putParcelable("FRONT_CAMERA_SIZE_LIST", frontCameraSizeListP);

		// put screen info
		bundle.putInt("SCALED_PAGING_TOUCH_SLOP",
				ViewConfigurationGetter.scaledPagingTouchSlop);
		bundle.putInt("SCALED_MIN_FLING_VELOCITY",
				ViewConfigurationGetter.scaledMinimumFlingVelocity);

		cameraIntent.putExtras(bundle);
		// photo capture request code
		startActivityForResult(cameraIntent, 10000);
	}

	private void displayGalleryBrowserDialog() {
		try {
			int status = ActivityCompat.checkSelfPermission(
					HiLearningMainActivity.this,
					Manifest.permission.READ_EXTERNAL_STORAGE);
			if (status != PackageManager.PERMISSION_GRANTED) {
				String[] grantPermissions = {
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE };
				// external storage permission request code
				ActivityCompat.requestPermissions(
						HiLearningMainActivity.this, grantPermissions,
						9000);
			} else {
				// The permission request and the picker share request code 9000, but their results
				// arrive through different callbacks.
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// photo picker request code
				startActivityForResult(photoPickerIntent,
						9000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void displayFileBrowserDialog(int iDialogMode,
			String strGalleryRootPath, TextView view) {
		// The current page is saved before the dialog opens, so edits survive whatever the dialog
		// loads.
		updateAndSaveModifiedCurrentPage();

		File f = new File(strGalleryRootPath);
		fileBrowserDialogBuilder.createFilePathTraverseList(f);

		String strDialogTitle = "";
		// 3101: directory selection mode
		if (iDialogMode == 3101) {
			strDialogTitle = getString(R.string.gallery_dir_selection_title);
		} else {
			strDialogTitle = getString(R.string.gallery_file_selection_title);
		}
		fileBrowserDialogBuilder.setTitleString(strDialogTitle);
		fileBrowserDialogBuilder.setUIInterface(view, toastMessage);
		fileBrowserDialogBuilder.createDialog();
	}

	private void displayAnimatedDemoUploadButton(boolean bDisplay) {
		if (bDisplay) {
			// The flying button is used only when versionName ends in "TR". The fade button is
			// used only if its animation exists.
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

	private void updateDisplayRosterInfo(int iSID, String strName) {
		// format student id
		DecimalFormat formatter = new DecimalFormat("00");
		sidText.setText(formatter.format(iSID));

		// set student name
		if (strName != null) {
			// An empty name shows three full-width spaces (U+3000); a null name leaves the
			// previous text.
			nameText.setText(strName.equals("") ? "\u3000\u3000\u3000" : strName);
		}
		// The group name is cleared here, and updateDisplayGroupName fills it later; that method
		// ignores null or empty names.
		groupNameText.setText("");
	}

	private void updateDisplayGroupName(String gorupName) {
		if (gorupName != null && !gorupName.equals("")) {
			groupNameText.setText("- " + gorupName);
		}
	}

	private void updateDisplayPageNum(int pageNo, int pageCount) {
		DecimalFormat formatter = new DecimalFormat("00");
		// Page 3 of 12 shows as "03/12". Callers pass a 1-based page number.
		StringBuffer pageInfo = new StringBuffer(formatter.format(pageNo));
		pageInfo.append("/").append(formatter.format(pageCount));
		pageNumText.setText(pageInfo);
	}

	private void displayFirstDownloadPage(Message msg, final String strFileKey) {
		// arg2 holds the downloaded image count and arg1 the result code.
		int iDownloadImageCount = msg.arg2; // number of downloaded images

		// recover UI
		hideProgressHintAndEnableButtons();

		if (iDownloadImageCount > 0) {
			updateDisplayPageNum(currentPageIndex + 1, currentWorkbook
					.getPageList().size());

			// show the first of the downloaded pages
			if (gotoPage(currentWorkbook.getPageList().size()
					- iDownloadImageCount)) {
				StorageInfoUtils.reportPrimaryExternalStorageFreeSpace();
				// 41005: no storage space
				if (msg.arg1 == 41005) {
					displayHintMessage(R.string.no_storage_space);
				}
			}

			// The notification runs on its own thread so network I/O stays off the UI thread. It
			// is sent whether or not gotoPage succeeded.
			new Thread() {
				@Override
				public void run() {
					ebookClient.sendDownloadFinishNotification(strFileKey);
				}
			}.start();
		} else {
			// 53001: FTP password error, 41005: no storage space, 51007: connection timeout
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

	private void insertNewPage() {
		// disable button
		addPageBtn.setEnabled(false);

		// The current page must be saved before the view is cleared, or its unsaved edits are
		// lost.
		updateAndSaveModifiedCurrentPage();
		clearCurrentView();

		Bitmap blankBitmap = graphicProcessor.createBlankBitmap();

		int iMessageID = 0;
		if (blankBitmap != null) {
			// The file name is a timestamp with a ".png" extension.
			Page newPage = new Page(FileUtils.getTimeStampFileName(".png"));
			iMessageID = savePageImageIntoFile(blankBitmap, newPage.getFilename());
			// 51001: image saving complete
			if (iMessageID == 51001) {
				/*
				 * Case1 : Adding one new page to the existing pages.
				 * Description : If there are one or more pages inside workbook,
				 * insert the new page right after the current page
				 */
				/*
				 * Case2 : Adding one new page for the empty workbook.
				 * Description : If there are not any pages inside workbook, add
				 * the new page at the current page index
				 */
				List<Page> pageList = currentWorkbook.getPageList();
				// An empty workbook takes the page at currentPageIndex; otherwise the
				// pre-increment inserts it right after the current page and makes it current. For
				// example, index 2 of 5 pages puts the new page at 3, currentPageIndex becomes 3
				// and the display reads "04/06".
				pageList.add(currentWorkbook.getPageList().size() == 0 ? currentPageIndex
						: ++currentPageIndex, newPage);
				workbookSynchronizer.savePageMetaToFile();

				// display new page
				BitmapRecycleUtils.recycleBitmapInsideImageView(pageImageView);
				pageImageView.setImageBitmap(blankBitmap);
				updateDisplayPageNum(currentPageIndex + 1, currentWorkbook
						.getPageList().size());
				// save text boxes info and set content folder path
				pageContentSynchronizer.saveTextBoxList();
				pageContentSynchronizer.setPageContentFolderPath(newPage.getFilename());

				StorageInfoUtils.reportPrimaryExternalStorageFreeSpace();
			} else if (iMessageID != 41005) {
				displayHintMessage(R.string.new_page_failure);
			}
		} else {
			displayOutOfMemoryHintMessage();
		}

		// enable button
		addPageBtn.setEnabled(true);

		changeToClearScribbleEditMode();
	}

	public void insertPhotoPage(String strFileName, int iOrientation,
			CameraSizeP pfSize, int iPhotoOperationMode) {
		Bitmap bitmap = GraphicUtils.loadFileToBitmap(photoPath + strFileName);
		messageID = GraphicUtils.getStaticMessageID();
		if (bitmap == null) {
			// 54005: memory error
			if (messageID == 54005) {
				displayHintMessage(R.string.memory_error_suggestion);
			} else {
				displayHintMessage(R.string.new_photo_page_failure);
			}
			return;
		}

		// shrink bitmap
		if (!(bitmap.getWidth() == pfSize.photoWidth && bitmap.getHeight() == pfSize.photoHeight)) {
			Bitmap shrinkedBitmap = ViewGraphicProcess
					.shrinkBitmap(bitmap, 320, 240);
			if (shrinkedBitmap != null) {
				bitmap = shrinkedBitmap;
			}
		}

		// rotate bitmap
		Bitmap rotatedBitmap = ViewGraphicProcess.rotateBitmap(bitmap,
				iOrientation);
		// If rotation fails, the unrotated bitmap is used and the page is still inserted after the
		// memory hint.
		if (rotatedBitmap == null) {
			rotatedBitmap = bitmap;
			displayHintMessage(R.string.memory_error_suggestion);
		}

		// handle photo page by operation mode
		int resultMessageID = 51002;
		if (iPhotoOperationMode == 25001) {
			// insert drag photo: display drag bar
			changeToImageEditMode();
			dragPanelBuilder.loadImagePreviewFromFileOrBitmap(null,
					rotatedBitmap);
			resultMessageID = 51001;
		} else if (iPhotoOperationMode == 25002) {
			// insert drag photo in new page: display drag bar
			changeToImageEditMode();
			dragPanelBuilder.loadImagePreviewFromFileOrBitmap(null,
					rotatedBitmap);

			updateAndSaveModifiedCurrentPage();
			clearCurrentView();

			Bitmap blankBitmap = graphicProcessor.createBlankBitmap();

			if (blankBitmap != null) {
				// String.replace changes every ".jpg" occurrence, so "p.jpg" becomes "p.png". A
				// name without ".jpg" is used unchanged.
				String strCompositeFileName = strFileName.replace(".jpg", ".png");
				resultMessageID = savePageImageIntoFile(blankBitmap,
									strCompositeFileName);
				if (resultMessageID == 51001) {
					// display page
					BitmapRecycleUtils
							.recycleBitmapInsideImageView(pageImageView);
					pageImageView.setImageBitmap(blankBitmap);
					currentWorkbook.getPageList().add(++currentPageIndex,
							new Page(strCompositeFileName));
					updateDisplayPageNum(currentPageIndex + 1, currentWorkbook
							.getPageList().size());

					// save text box use to create folder
					pageContentSynchronizer.saveTextBoxList();
					pageContentSynchronizer
							.setPageContentFolderPath(strCompositeFileName);
					StorageInfoUtils.reportPrimaryExternalStorageFreeSpace();
				}
			}
		} else if (iPhotoOperationMode == 25003) {
			// insert composite photo in new page
			updateAndSaveModifiedCurrentPage();
			clearCurrentView();

			graphicProcessor.createBlankBitmap();

			// compose two bitmap
			Bitmap compositeBitmap = graphicProcessor.getCompositeBitmap(
					rotatedBitmap, 6802, -1f);

			if (compositeBitmap != null) {
				String strCompositeFileName = strFileName.replace(".jpg", ".png");
				resultMessageID = savePageImageIntoFile(compositeBitmap,
						strCompositeFileName);
				if (resultMessageID == 51001) {
					// display page
					BitmapRecycleUtils
							.recycleBitmapInsideImageView(pageImageView);
					pageImageView.setImageBitmap(compositeBitmap);
					currentWorkbook.getPageList().add(++currentPageIndex,
							new Page(strCompositeFileName));
					updateDisplayPageNum(currentPageIndex + 1,
							currentWorkbook.getPageList().size());

					StorageInfoUtils
							.reportPrimaryExternalStorageFreeSpace();
				}
			}
		} else {
			// An unknown operation mode counts as success and shows no message.
			resultMessageID = 51001;
		}

		// A no-storage result (41005) gets no failure hint here.
		if (resultMessageID != 51001
				&& resultMessageID != 41005) {
			displayHintMessage(R.string.new_photo_page_failure);
		}
	}

	public void appendPageMeta(String newPageFileName) {
		// The page is appended at the end without saving page meta.
		currentWorkbook.getPageList().add(new Page(newPageFileName));
	}

	public Bitmap compositePageImage() {
		Bitmap currentPageBitmap = null, compositeBitmap = null;
		try {
			if ((dragPanelBuilder.dragPanelLoaded()
					|| dragImageCompositeView.isModified()
					|| pageContentSynchronizer.hasTextBox() || scribbleViewBuilder
					.isModified()) && currentWorkbook.getPageList().size() > 0) {
				currentPageBitmap = getCurrentPageBitmap();
				if (currentPageBitmap == null) {
					if (messageID == 54005) {
						displayHintMessage(R.string.memory_error_suggestion);
					} else {
						displayHintMessage(R.string.save_page_failure);
					}
				} else {
					graphicProcessor.createExistedBitmap(currentPageBitmap,
							6802);
					graphicProcessor
							.setPageContentFolderPath(pageContentSynchronizer
									.getPageContentFolderPath());
					compositeBitmap = graphicProcessor.getCompositeBitmap(
							dragImageCompositeView.getViewBitmap(),
							dragPanelBuilder.getCurrentDragImage(),
							pageContentSynchronizer.getTextBoxList(),
							scribbleViewBuilder.getDrawingBitmap());
				}
			} else {
				// With nothing to compose, the bitmap still shown in pageImageView is returned.
				// The caller must not recycle it while the view displays it.
				compositeBitmap = ((BitmapDrawable) pageImageView.getDrawable())
						.getBitmap();
			}
		} catch (Exception e) {
			displayHintMessage(R.string.save_page_failure);
			e.printStackTrace();
		}

		// Only the loaded page bitmap is recycled here; the composite goes to the caller. On an
		// exception the result is null, or the displayed bitmap if it was already taken.
		if (currentPageBitmap != null) {
			currentPageBitmap.recycle();
		}
		System.gc();

		SystemInfoUtils
				.reportMemoryUsage("compositePageImage : after clean bitmap");

		return compositeBitmap;
	}

	/**
	 * Update current page and save it into file. The page bitmap is composed
	 * into a newly allocated bitmap.
	 */
	public void updateAndSaveModifiedCurrentPage() {
		Bitmap currentPageBitmap = null;
		try {
			if (currentWorkbook.getPageList().size() > 0) {
				currentPageBitmap = getCurrentPageBitmap();
				if (currentPageBitmap == null) {
					if (messageID == 54005) {
						displayHintMessage(R.string.memory_error_suggestion);
					} else {
						displayHintMessage(R.string.save_page_failure);
					}
				} else {
					graphicProcessor.createExistedBitmap(currentPageBitmap,
							6802);
					saveCurrentPage(graphicProcessor.getCompositeBitmap(
							dragImageCompositeView.getViewBitmap(),
							scribbleViewBuilder.getDrawingBitmap()));
				}
			}
		} catch (Exception e) {
			displayHintMessage(R.string.save_page_failure);
			e.printStackTrace();
		}
		if (currentPageBitmap != null) {
			currentPageBitmap.recycle();
		}
		// Processor resources are released on every path, including failures.
		graphicProcessor.cleanResources();
		System.gc();
	}

	/**
	 * Save modified current page into file
	 * 
	 * @param saveBitmap the page image to save; it is recycled afterwards
	 */
	public void saveCurrentPage(Bitmap saveBitmap) {
		if (saveBitmap != null) {
			// This local shadows the messageID field, so the field keeps its previous value.
			// currentPageIndex must be a valid index into the page list.
			int messageID = savePageImageIntoFile(
					saveBitmap, currentWorkbook
							.getPageList().get(currentPageIndex).getFilename());
			if (messageID != 51001
					&& messageID != 41005) {
				displayHintMessage(R.string.save_page_failure);
			}
			// The bitmap is recycled whether or not saving succeeded, so callers must not use it
			// after this call.
			saveBitmap.recycle();
		} else {
			displayOutOfMemoryHintMessage();
		}
	}

	public void reloadCurrentPage() {
		// Nothing is reloaded unless the composite view or the scribble layer changed. Saving and
		// reloading run off the UI thread.
		if (dragImageCompositeView.isModified() || scribbleViewBuilder.isModified()) {
			new Thread() {
				@Override
				public void run() {
					updateAndSaveModifiedCurrentPage();
					tempPage = currentWorkbook.getPageList().get(
							currentPageIndex);
					tempImage = GraphicUtils.loadFileToBitmap(workbookPath
							+ tempPage.getFilename());
					// The message is sent through innerUIHandler, which becomes its target. It
					// carries what 0, and arg1 holds the load result from GraphicUtils. tempPage
					// and tempImage pass the reloaded page from this worker thread to that
					// handler.
					Message msg = new ReloadCurrentPageUIHandler().obtainMessage(0);
					msg.arg1 = GraphicUtils.getStaticMessageID();
					innerUIHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	private boolean savePageThumbnailToFile(String strFileName) {
		String imagePathName = workbookPath + strFileName;
		Bitmap webImage = GraphicUtils.loadFileToBitmap(imagePathName);
		String strSaveFileName;
		Bitmap saveBitmap;
		boolean bResult = false;

		if (webImage != null) {
			strSaveFileName = shrinkedWorkbookPath + strFileName;
			// The full-size page image is shrunk into the thumbnail path. The method returns true
			// only for result 51001.
			saveBitmap = ViewGraphicProcess
					.shrinkThumbnailBitmap(webImage);
			if (saveBitmap != null) {
				graphicProcessor.saveBitmapIntoFile(saveBitmap,
						strSaveFileName, 2);
				if (graphicProcessor.getMessageID() == 51001) {
					bResult = true;
				} else if (graphicProcessor.getMessageID() == 41005) {
					displayHintMessage(R.string.no_storage_space);
				}
				saveBitmap.recycle();
			}
		}

		return bResult;
	}
}
