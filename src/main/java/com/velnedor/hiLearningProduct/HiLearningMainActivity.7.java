package com.velnedor.hiLearningProduct;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.velnedor.barcode.interfacedef.ZxingBarCodeInterface;
import com.velnedor.commonui.ViewGraphicProcess;
import com.velnedor.commonui.dragimage.DragImageView;
import com.velnedor.commonui.scribbleviewv2.ScribbleViewBuilder;
import com.velnedor.commonutils.commoninterface.CommonDefineInterface;
import com.velnedor.commonutils.file.FileUtils;
import com.velnedor.commonutils.utils.DateUtils;
import com.velnedor.graphic.BitmapRecycleUtils;
import com.velnedor.graphic.GraphicUtils;
import com.velnedor.graphic.interfacedef.GraphicInterface;
import com.velnedor.hiLearningProduct.core.DownloadPageThread;
import com.velnedor.hiLearningProduct.core.UploadThread;
import com.velnedor.hiLearningProduct.interfaceDef.CommonInterface;
import com.velnedor.hiLearningProduct.metadata.Page;
import com.velnedor.hiLearningProduct.metadata.PageContentSynchronizer;
import com.velnedor.hiLearningProduct.metadata.Workbook;
import com.velnedor.hiLearningProduct.metadata.WorkbookSpaceSynchronizer;
import com.velnedor.hiLearningProduct.metadata.WorkbookSynchronizer;
import com.velnedor.hiteach.EBookFTPClient;
import com.velnedor.hiteach.EBookHTTPClient;
import com.velnedor.hiteach.interfacedef.HiTeachInterface;
import com.velnedor.hiteachclient.interfacedef.HiTeachClient;
import com.velnedor.hiteachclient.interfacedef.HiTeachClientInterface;
import com.velnedor.network.interfacedef.UDPInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HiLearningMainActivity extends Activity implements HiTeachClient,
                                                                HiTeachClientInterface,
                                                                HiTeachInterface,
                                                                GraphicInterface,
                                                                ZxingBarCodeInterface,
                                                                CommonDefineInterface,
                                                                UDPInterface,
                                                                CommonInterface{

    private int deviceOID = 0;
    private int fixedModeGID = 0;

    private boolean isAlterScribbleDrawMode = false;

    private boolean isOffline = true;
    private int editMode = 71001;

    private String workbookPath;
    private String shrinkedWorkbookPath;
    private Workbook currentWorkbook;
    private WorkbookSpaceSynchronizer workbookSpaceSynchronizer;
    private WorkbookSynchronizer workbookSynchronizer;

    private int currentPageIndex = 0;
    private Bitmap tempImage = null;
    private Page tempPage = null;
    private ImageView pageImageView;
    private boolean loadPageFromFileResult = true;
    private DragPanelBuilder dragPanelBuilder;
    private ScribbleViewBuilder scribbleViewBuilder;
    private TextViewStackHandler textViewStackHandler;
    private PageContentSynchronizer pageContentSynchronizer;
    private int hiTeachMode = 0;

    //--------------------------------------------------------------------------------
    // Component of UIProcess
    //--------------------------------------------------------------------------------
    private SideMenuHandler sideMenuHandler;
    private CommonDialogHandler commonDialogHandler;
    private CommonDialogHandler workbookDialogHandler;
    private DragImageView dragImageCompositeView;
    private Toast toastMessage;

    //--------------------------------------------------------------------------------
    // Components (Button) on main layout
    private ImageButton settingMenuBtn;

    private ImageButton scaleMenuBtn;
    private ImageButton selectBtn;
    private ImageButton paintStyleMenuBtn;
    private ImageButton eraserMenuBtn;
    private ImageButton textBtn;
    private ImageButton polygonMenuBtn;
    private ImageButton paletteMenuBtn;
    private ImageButton addPageBtn;
    private ImageButton prevBtn;
    private ImageButton nextBtn;
    private ImageButton uploadBtn;

    private ImageButton sendTextDialogBtn;
    private ImageButton sendIRSDialogBtn;
    private ImageButton sendNotUnderstandBtn;
    private ImageButton sendUnderstandBtn;
    private ImageButton demoUploadBtn;
    private LinearLayout understandBtnLayout;

    //--------------------------------------------------------------------------------
    private int messageID;
    private String uploadPath;
    private ViewGraphicProcess graphicProcessor;

    private EBookFTPClient uploadFTPClient;
    private EBookHTTPClient ebookClient = new EBookHTTPClient();//for uploading

    private Handler mainThreadHandler;
    private Handler innerUIHandler;
    private UploadThread uploadThread;
    private DownloadPageThread downloadPageThread;

    private int uploadRetryDelay;
    private int uploadTimeout;

    /**
     * Writes the page image to workbookPath + targetFilename and a thumbnail under
     * shrinkedWorkbookPath with the same filename, so "p3.png" becomes workbookPath + "p3.png" and
     * shrinkedWorkbookPath + "p3.png". It returns 51001 on success, 41005 when storage is reported
     * full, and 51002 otherwise. With no graphicProcessor it writes nothing and returns 51002.
     */
    public int savePageImageIntoFile(Bitmap targetBitmap, String targetFilename) {
        int messageID = 51002;
        if (graphicProcessor != null) {
            String imageFilePath = workbookPath + targetFilename;
            graphicProcessor.saveBitmapIntoFile(targetBitmap, imageFilePath, 2);
            messageID = (graphicProcessor != null) ? graphicProcessor.getMessageID() : 51002;
        }
        if (messageID == 51001) {
            String shrinkedImageFilePath = shrinkedWorkbookPath + targetFilename;
            Bitmap thumbnailBitmap = ViewGraphicProcess.shrinkThumbnailBitmap(targetBitmap);
            if (thumbnailBitmap != null) {
                graphicProcessor.saveBitmapIntoFile(thumbnailBitmap, shrinkedImageFilePath, 2);
                messageID = (graphicProcessor != null) ? graphicProcessor.getMessageID() : 51002;
                if ((messageID != 51001) && (messageID == 41005)) {
                    displayHintMessage(R.string.no_storage_space);
                }
                // The thumbnail lives only in this method and is recycled once its file is
                // written; the full-size targetBitmap is left to the caller.
                thumbnailBitmap.recycle();
                thumbnailBitmap = null;
            } else {
                messageID = 51002;
            }
            // Thumbnail could not be written: fall back to a blank thumbnail and mark the image as broken
            if ((messageID != 51001) && (messageID != 41005)) {
                displayOutOfMemoryHintMessage();
                graphicProcessor.createBlankThumbnail(shrinkedImageFilePath);
                if (graphicProcessor.getMessageID() == 51007) {
                    workbookSpaceSynchronizer.addBrokenImageFileToList(targetFilename);
                    messageID = 51001;
                } else {
                    messageID = 51002;
                }
            }
        } else if (messageID == 41005) {
            displayHintMessage(R.string.no_storage_space);
        }
        return messageID;
    }

    /**
     * Direction 1 moves to the next page and 2 to the previous one. The current page is saved and
     * cleared before the index changes, so edits go to the page being left. At either end the
     * index stays put, but gotoPage still runs, so the cleared view is refilled with the same
     * page.
     */
    private void traversePage(int traveseDirection) {
        saveDragImage();
        updateAndSaveModifiedCurrentPage();
        clearCurrentView();
        if (traveseDirection == 1) {
            if ((currentPageIndex + 1) >= currentWorkbook.getPageList().size()) {
                toastMessage.makeText(getApplicationContext(), R.string.already_last_page, Toast.LENGTH_SHORT).show();
            } else {
                currentPageIndex++;
            }
        } else if (traveseDirection == 2) {
            // With an empty page list the index is left unchanged and no toast is shown. gotoPage
            // then does nothing, because it needs at least one page.
            if (currentWorkbook.getPageList().size() > 0) {
                if (currentPageIndex > 0) {
                    currentPageIndex--;
                } else {
                    toastMessage.makeText(getApplicationContext(), R.string.already_fist_page, Toast.LENGTH_SHORT).show();
                }
            }
        }
        gotoPage(currentPageIndex, traveseDirection);
    }

    /**
     * Direction 0 means the caller has not saved or cleared the current page, so the private
     * overload does that itself.
     */
    public boolean gotoPage(int pageIndex) {
        return gotoPage(pageIndex, 0);
    }

    private boolean gotoPage(final int pageIndex, final int direction) {
        // An index at or past the end of the page list is ignored, and the method only returns the
        // current value of loadPageFromFileResult.
        if ((currentWorkbook.getPageList().size() > 0) && (pageIndex < currentWorkbook.getPageList().size())) {
            if (direction == 0) {
                saveDragImage();
                updateAndSaveModifiedCurrentPage();
                clearCurrentView();
            }
            // The button that started the move is disabled until the load message is handled,
            // where it is enabled again.
            if (direction == 1)
                nextBtn.setEnabled(false);
            if (direction == 2)
                prevBtn.setEnabled(false);

            displayLoadPageProgressDialog(R.string.wait_for_load_page, innerUIHandler);
            new Thread() {
                public void run() {
                    // The page file is decoded on a background thread. The previous tempImage is
                    // recycled before tempImage is replaced.
                    tempPage = (Page) currentWorkbook.getPageList().get(pageIndex);
                    if (tempImage != null) {
                        tempImage.recycle();
                    }
                    String pageFilePath = workbookPath + tempPage.getFilename();
                    tempImage = GraphicUtils.loadFileToBitmap(pageFilePath);
                    // arg1 carries the GraphicUtils status, so the handler can tell a memory
                    // failure (54005) from other load failures.
                    Message loadPageMessage = innerUIHandler.obtainMessage(989101);
                    loadPageMessage.arg1 = GraphicUtils.getStaticMessageID();
                    innerUIHandler.sendMessage(loadPageMessage);
                }
            }.start();
            innerUIHandler = new Handler() {
                public void handleMessage(Message loadPageMessage) {
                    closeLoadPageProgressDialog();
                    if (direction == 1)
                        nextBtn.setEnabled(true);
                    if (direction == 2)
                        prevBtn.setEnabled(true);
                    // currentPageIndex and the text boxes change only when the image loaded. On
                    // failure the previous index is kept and only a hint is shown.
                    if (tempImage != null) {
                        if (isAlterScribbleDrawMode)
                            scribbleViewBuilder.recycleBitmap();
                        loadPageFromFileResult = true;
                        BitmapRecycleUtils.recycleBitmapInsideImageView(pageImageView);
                        pageImageView.setImageBitmap(tempImage);
                        currentPageIndex = pageIndex;
                        updateDisplayPageNum(currentPageIndex + 1, currentWorkbook.getPageList().size());
                        // The text boxes of the page being left must be saved before the folder
                        // path switches to the new page. Otherwise they would be written into the
                        // new page's folder.
                        pageContentSynchronizer.saveTextBoxList();
                        pageContentSynchronizer.setPageContentFolderPath(tempPage.getFilename());
                        pageContentSynchronizer.loadTextBoxList();
                        textViewStackHandler.loadAllTextViews();
                    } else {
                        loadPageFromFileResult = false;
                        if (loadPageMessage.arg1 == 54005) {
                            displayHintMessage(R.string.memory_error_suggestion);
                        } else {
                            displayHintMessage(R.string.load_page_failure);
                        }
                    }
                }
            };

            // This runs as soon as the load is started, without waiting for the image.
            changeToClearScribbleEditMode();
        }
        return loadPageFromFileResult;
    }

    /**
     * Each confirmation builds a new dialog handler. The integer code (101 clean, 102 delete page,
     * 103 and 104 workbook pages, 105 exit, 106 logout) selects which dialog is built.
     */
    public void confirmToCleanPage() {
        String confirmText = this.getText(R.string.confirm_to_clean_page).toString();
        commonDialogHandler = new CommonDialogHandler(this);
        commonDialogHandler.createDialog(this, 101, confirmText);
    }

    /**
     * The page image is overwritten with a blank bitmap under the same filename. Text boxes are
     * removed only after that save returns 51001. For 41005 the storage message was already shown
     * by savePageImageIntoFile, so it is not repeated here.
     */
    public void cleanCurrentPage() {
        tempPage = (Page) currentWorkbook.getPageList().get(currentPageIndex);
        tempImage = graphicProcessor.createBlankBitmap();
        if (tempImage != null) {
            int operationStatus = savePageImageIntoFile(tempImage, tempPage.getFilename());
            if (operationStatus == 51001) {
                BitmapRecycleUtils.recycleBitmapInsideImageView(pageImageView);
                pageImageView.setImageBitmap(tempImage);

                pageContentSynchronizer.deletePageContentFolder();
                pageContentSynchronizer.clearTextBoxList();
            } else if (operationStatus != 41005) {
                displayHintMessage(R.string.save_page_failure);
            }
        }
    }

    /**
     * The drag view and the scribble view are cleared only when modified. Text views are always
     * cleared.
     */
    public void clearCurrentView() {
        if (dragImageCompositeView.isModified()) {
            dragImageCompositeView.clearView();
        }
        textViewStackHandler.clearAllTextViews();
        if (scribbleViewBuilder.isModified()) {
            scribbleViewBuilder.clearDraw();
        }
    }

    public void confirmToDeletePage() {
        String confirmText = this.getText(R.string.confirm_to_delete_page).toString();
        commonDialogHandler = new CommonDialogHandler(this);
        commonDialogHandler.createDialog(this, 102, confirmText);
    }

    /**
     * With several pages, the page's image, thumbnail and content folder are deleted, its entry is
     * removed, and the page metadata is saved again. The view then shows the neighbouring page.
     */
    public void deleteCurrentPage() {
        if (currentWorkbook.getPageList().size() > 1) {
            Page brokenImagePage = (Page) currentWorkbook.getPageList().get(currentPageIndex);
            FileUtils.deleteFile(workbookPath + brokenImagePage.getFilename());
            FileUtils.deleteFile(shrinkedWorkbookPath + brokenImagePage.getFilename());

            pageContentSynchronizer.deletePageContentFolder();
            pageContentSynchronizer.clearTextBoxList();

            currentWorkbook.getPageList().remove(currentPageIndex);
            workbookSynchronizer.savePageMetaToFile();
            // If the last page was deleted, the index steps back. For example, with 3 pages and
            // index 2, the size becomes 2, which equals the index, so index 1 is shown. Otherwise
            // the same index now points at the page that followed.
            if (currentWorkbook.getPageList().size() == currentPageIndex) {
                currentPageIndex--;
                tempPage = (Page) currentWorkbook.getPageList().get(currentPageIndex);
            } else if (currentWorkbook.getPageList().size() > 0) {
                tempPage = (Page) currentWorkbook.getPageList().get(currentPageIndex);
            }
            if (tempPage != null) {
                String pageFilePath = workbookPath + tempPage.getFilename();
                tempImage = GraphicUtils.loadFileToBitmap(pageFilePath);
                messageID = GraphicUtils.getStaticMessageID();
                if (tempImage != null) {
                    BitmapRecycleUtils.recycleBitmapInsideImageView(pageImageView);
                    pageImageView.setImageBitmap(tempImage);
                    updateDisplayPageNum(currentPageIndex + 1, currentWorkbook.getPageList().size());
                    pageContentSynchronizer.setPageContentFolderPath(tempPage.getFilename());
                    pageContentSynchronizer.loadTextBoxList();
                    textViewStackHandler.loadAllTextViews();
                } else if (messageID == 54005) {
                    displayHintMessage(R.string.memory_error_suggestion);
                } else {
                    displayHintMessage(R.string.load_page_failure);
                }
            }
        } else if (currentWorkbook.getPageList().size() == 1) {
            cleanCurrentPage();
        }
    }

    public void confirmToDeleteWorkbookPages() {
        String confirmText = this.getText(R.string.confirm_to_delete_workbook_page).toString();
        commonDialogHandler = new CommonDialogHandler(this);
        commonDialogHandler.createDialog(this, 103, confirmText);
    }

    public void deleteWorkbookPages() {
        workbookDialogHandler.deleteworkbookPages();
    }

    public void confirmToDeleteAllWorkbookPages() {
        String confirmText = this.getText(R.string.confirm_to_delete_all_workbook_page).toString();
        commonDialogHandler = new CommonDialogHandler(this);
        commonDialogHandler.createDialog(this, 104, confirmText);
    }

    public void deleteAllWorkbookPages() {
        workbookDialogHandler.deleteAllWorkbookPages();
    }

    public void confirmToLogout() {
        String confirmText = this.getText(R.string.confirm_to_logout).toString();
        commonDialogHandler = new CommonDialogHandler(this);
        commonDialogHandler.createDialog(this, 106, confirmText);
    }

    /**
     * In hiTeachMode 62003 a logout hint (dialog 107) is shown first. In any other mode the exit
     * confirmation is shown directly.
     */
    public void promptToLogout() {
        if (hiTeachMode == 62003) {
            String promptText = this.getText(R.string.hint_to_logout).toString();
            commonDialogHandler = new CommonDialogHandler(this);
            commonDialogHandler.createDialog(this, 107, promptText);
        } else {
            confirmToExit();
        }
    }

    public void confirmToExit() {
        String confirmText = this.getText(R.string.confirm_to_exit_program).toString();
        commonDialogHandler = new CommonDialogHandler(this);
        commonDialogHandler.createDialog(this, 105, confirmText);
    }

    private void displayUploadDialog() {
        // Text boxes are written out first, so the stored page content matches the screen before
        // any upload is chosen.
        pageContentSynchronizer.saveTextBoxList();
        String titleText = this.getText(R.string.upload_page_title).toString();
        commonDialogHandler = new CommonDialogHandler(this);
        commonDialogHandler.createDialog(this, 202, titleText);
    }

    public void confirmToUploadFile() {
        String titleText = this.getText(R.string.upload_file_title).toString();
        commonDialogHandler = new CommonDialogHandler(this);
        commonDialogHandler.createDialog(this, 203, titleText);
    }

    /**
     * Every index in pageIndexList must be a valid position in the page list. The pack is named
     * "<17-digit timestamp>_<deviceOID>_9999_PageCollection.apack", so deviceOID 12 gives
     * "<timestamp>_12_9999_PageCollection.apack".
     */
    public void uploadMultiplePages(int uploadTargetID, List<Integer> pageIndexList) {
        String uploadFilename = DateUtils.getCurrentDateString("yyyyMMddhhmmssSSS") + "_" + deviceOID + "_9999_PageCollection";
        String uploadPackPath = uploadPath + uploadFilename + ".apack";
        uploadThread = new UploadThread(uploadFTPClient, ebookClient, mainThreadHandler, uploadTimeout);
        displayUploadProgressDialog(R.string.wait_for_upload_page, uploadThread.getThreadHandler());
        // Page downloading is switched off before the upload thread starts.
        downloadPageThread.setEnableProcess(false);
        List<String> pageFilenameList = new ArrayList<>();
        for (Integer pageIndex : pageIndexList) {
            pageFilenameList.add(((Page) currentWorkbook.getPageList().get(pageIndex.intValue())).getFilename());
        }
        // Type 1001 passes no source or target file, only the pack path and base name; the page
        // files follow as extra input.
        uploadThread.setupInputData(1001, null, null, uploadPackPath, uploadFilename);
        // -1 means the pages are shared within the fixed mode group
        if (uploadTargetID != -1) {
            uploadThread.setupExtraInputDataForMultiplePageUpload(pageFilenameList, workbookPath, uploadPath, graphicProcessor, uploadTargetID);
        } else {
            uploadThread.setupExtraInputDataForMultiplePageShare(pageFilenameList, workbookPath, uploadPath, graphicProcessor,
                    fixedModeGID);
        }
        uploadThread.setUploadRetryDelay(uploadRetryDelay);
        uploadThread.start();
    }

    /**
     * The remote name keeps the selected file's extension, including its dot. "notes.pdf" gives
     * ".pdf", "a.tar.gz" gives ".gz", and a name with no dot gives no extension.
     */
    public void uploadFile() {
        String selectedFilename = new File(getUploadFilePath()).getName();
        int extensionIndex = selectedFilename.lastIndexOf('.');
        String fileExtension = (extensionIndex >= 0) ? selectedFilename.substring(extensionIndex) : "";
        String uploadFilename = DateUtils.getCurrentDateString("yyyyMMddhhmmssSSS") + "_" + deviceOID + "_9999_File" + fileExtension;
        String uploadFilePath = uploadPath + uploadFilename;
        uploadThread = new UploadThread(uploadFTPClient, ebookClient, mainThreadHandler, uploadTimeout);
        displayUploadProgressDialog(R.string.wait_for_upload_file, uploadThread.getThreadHandler());
        downloadPageThread.setEnableProcess(false);
        // Type 1002 sends the local file path and the renamed upload path, with no pack file.
        uploadThread.setupInputData(1002, getUploadFilePath(), uploadFilePath, null, uploadFilename);
        uploadThread.setUploadRetryDelay(uploadRetryDelay);
        uploadThread.start();
    }

    /**
     * The composed page is saved as "<name>_0.png" and then packed into "<name>.apack". A failure
     * at either step shows a toast and stops before any upload thread is created.
     */
    private void uploadDemoPage() {
            String uploadFilename = DateUtils.getCurrentDateString("yyyyMMddhhmmssSSS");
            uploadFilename += ("_" + deviceOID + "_9999_PageCollection");
            String uploadThumbPath = uploadPath + uploadFilename + "_0.png";
            String uploadPackPath = uploadPath + uploadFilename + ".apack";

            Bitmap demoPageBitmap = compositePageImage();
            if (demoPageBitmap != null){
                graphicProcessor.saveBitmapIntoFile(demoPageBitmap, uploadThumbPath, 2);
                System.gc();
                // 41005 gets the storage-full message; every other failure gets the generic save
                // failure.
                if (graphicProcessor.getMessageID() != 51001) {
                    if (graphicProcessor.getMessageID() == 41005) {
                        toastMessage.setText(this.getText(R.string.no_storage_space));
                    } else {
                        toastMessage.setText(this.getText(R.string.save_page_failure));
                    }
                    toastMessage.show();
                }else{
                    graphicProcessor.savePackFile(uploadPackPath);
                    if (graphicProcessor.getMessageID() != 51001){
                        toastMessage.setText(R.string.save_page_failure);
                        toastMessage.show();
                    }else{
                        // The demo button is disabled and made unclickable only once both files
                        // exist, just before its upload thread starts.
                        demoUploadBtn.setEnabled(false);
                        demoUploadBtn.setClickable(false);
                        uploadThread = new UploadThread(uploadFTPClient, ebookClient, mainThreadHandler, uploadTimeout);
                        displayUploadProgressDialog(R.string.wait_for_upload_demo_page, uploadThread.getThreadHandler());
                        downloadPageThread.setEnableProcess(false);
                        uploadThread.setupInputData(1003, null, uploadThumbPath, uploadPackPath, uploadFilename);
                        uploadThread.setUploadRetryDelay(uploadRetryDelay);
                        uploadThread.start();
                    }
                }
            }else{
                toastMessage.setText(R.string.save_page_failure);
                toastMessage.show();
            }
    }

    /**
     * In mode 71002, undo unloads an open drag panel or else undoes the last drag image, and in
     * both cases removes the selected text view. In mode 71001 it undoes the last stroke, if any.
     */
    private void handleUndo() {
        if (editMode == 71002) {
            if (dragPanelBuilder.dragPanelLoaded()) {
                dragPanelBuilder.unloadDragPanel();
            } else {
                dragPanelBuilder.undoDragImage();
            }
            textViewStackHandler.removeSelectedTextView();
        }
        if (editMode == 71001) {
            sideMenuHandler.changeMenuButtonPressedState(R.id.paintStyleMenuBtn);
            if (scribbleViewBuilder.isModified()) {
                scribbleViewBuilder.undoDraw();
            }
        }
    }

    /**
     * Redo applies only to scribble strokes, whatever the edit mode.
     */
    private void handleRedo() {
        if (scribbleViewBuilder.isModified()) {
            scribbleViewBuilder.redoDraw();
        }
    }
    //--------------------------------------------------------------------------------
    // Update and change UI to offline or online mode
    //--------------------------------------------------------------------------------
    private void updateAndChangeUIToOffline(boolean offlineStatus) {
        // Offline mode gives the editing buttons the offline background and hides the networked
        // controls in the bottom panel.
        isOffline = offlineStatus;
        settingMenuBtn.setBackgroundResource((offlineStatus) ? R.drawable.btn_offline_backgnd : R.drawable.btn_backgnd);
        selectBtn.setBackgroundResource((offlineStatus) ? R.drawable.btn_offline_backgnd : R.drawable.btn_backgnd);
        paintStyleMenuBtn.setBackgroundResource((offlineStatus) ? R.drawable.btn_offline_backgnd : R.drawable.btn_backgnd);
        eraserMenuBtn.setBackgroundResource((offlineStatus) ? R.drawable.btn_offline_backgnd : R.drawable.btn_backgnd);
        textBtn.setBackgroundResource((offlineStatus) ? R.drawable.btn_offline_backgnd : R.drawable.btn_backgnd);
        polygonMenuBtn.setBackgroundResource((offlineStatus) ? R.drawable.btn_offline_backgnd : R.drawable.btn_backgnd);
        paletteMenuBtn.setBackgroundResource((offlineStatus) ? R.drawable.btn_offline_backgnd : R.drawable.btn_backgnd);
        addPageBtn.setBackgroundResource((offlineStatus) ? R.drawable.btn_offline_backgnd : R.drawable.btn_backgnd);
        scaleMenuBtn.setBackgroundResource((offlineStatus) ? R.drawable.btn_offline_backgnd : R.drawable.btn_backgnd);
        changeBottomPanelUIForOfflineMode(offlineStatus);
    }

    private void changeBottomPanelUIForOfflineMode(boolean offlineStatus) {
        // On the image buttons, 100 out of 255 is roughly 39% opacity.
        uploadBtn.setAlpha((offlineStatus) ? 100 : 255);
        sendTextDialogBtn.setAlpha((offlineStatus) ? 100 : 255);
        sendIRSDialogBtn.setAlpha((offlineStatus) ? 100 : 255);
        sendUnderstandBtn.setAlpha((offlineStatus) ? 100 : 255);
        sendNotUnderstandBtn.setAlpha((offlineStatus) ? 100 : 255);
        understandBtnLayout.setAlpha((offlineStatus) ? 100 : 255);
        uploadBtn.setVisibility((offlineStatus) ? View.INVISIBLE : View.VISIBLE);
        sendTextDialogBtn.setVisibility((offlineStatus) ? View.INVISIBLE : View.VISIBLE);
        sendIRSDialogBtn.setVisibility((offlineStatus) ? View.INVISIBLE : View.VISIBLE);
        sendUnderstandBtn.setVisibility((offlineStatus) ? View.INVISIBLE : View.VISIBLE);
        sendNotUnderstandBtn.setVisibility((offlineStatus) ? View.INVISIBLE : View.VISIBLE);
        this.findViewById(R.id.understandLayout).setVisibility((offlineStatus) ? View.INVISIBLE : View.VISIBLE);
    }

}
