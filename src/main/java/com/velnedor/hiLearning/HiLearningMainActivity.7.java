package com.velnedor.hiLearning;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.velnedor.barCode.interfaceDef.ZxingBarCodeInterface;
import com.velnedor.commonInterface.CommonDefineInterface;
import com.velnedor.commonUI.ViewGraphicProcess;
import com.velnedor.commonUI.dragImage.DragImageView;
import com.velnedor.commonUI.scribbleViewV2.ScribbleViewBuilder;
import com.velnedor.file.FileUtils;
import com.velnedor.graphic.BitmapRecycleUtils;
import com.velnedor.graphic.GraphicUtils;
import com.velnedor.graphic.interfaceDef.GraphicInterface;
import com.velnedor.hiLearning.core.DownloadPageThread;
import com.velnedor.hiLearning.core.UploadThread;
import com.velnedor.hiLearning.interfaceDef.CommonInterface;
import com.velnedor.hiLearning.metadata.Page;
import com.velnedor.hiLearning.metadata.PageContentSynchronizer;
import com.velnedor.hiLearning.metadata.Workbook;
import com.velnedor.hiLearning.metadata.WorkbookSpaceSynchronizer;
import com.velnedor.hiLearning.metadata.WorkbookSynchronizer;
import com.velnedor.hiTeach.EBookFTPClient;
import com.velnedor.hiTeach.EBookHTTPClient;
import com.velnedor.hiTeach.interfaceDef.HiTeachInterface;
import com.velnedor.hiTeachClient.interfaceDef.HiTeachClient;
import com.velnedor.hiTeachClient.interfaceDef.HiTeachClientInterface;
import com.velnedor.network.interfaceDef.UDPInterface;
import com.velnedor.utils.CommonLogger;
import com.velnedor.utils.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Main workbook screen. It keeps the current page index, shows that page's image with scribble,
 * drag-image and text layers, and starts page loads and uploads on worker threads whose results
 * come back through handlers.
 */
public class HiLearningMainActivity extends Activity 
	implements HiTeachClient, HiTeachClientInterface, 
			   HiTeachInterface, GraphicInterface, ZxingBarCodeInterface, 
			   CommonDefineInterface, UDPInterface, CommonInterface {
	private ViewGraphicProcess graphicProcessor;	
	private ScribbleViewBuilder scribbleViewBuilder;	
	
	private WorkbookSpaceSynchronizer workbookSpaceSynchronizer;
	private WorkbookSynchronizer workbookSynchronizer;
	private String shrinkedWorkbookPath;
	private PageContentSynchronizer pageContentSynchronizer;
	private DownloadPageThread downloadPageThread;
	private EBookFTPClient uploadFTPClient;
	private UploadThread uploadThread;
	private String uploadPath;
	private int uploadTimeout;
	private int uploadRetryDelay;
	private int deviceOID = 0;
	private ImageButton prevBtn;
	private ImageButton nextBtn;
	private ImageView pageImageView;	
	private CommonDialogHandler commonDialogHandler;
	private CommonDialogHandler workbookDialogHandler;	
	private SideMenuHandler sideMenuHandler;	
	private ImageButton settingMenuBtn;
	private ImageButton selectBtn;
	private ImageButton paintStyleMenuBtn;
	private ImageButton eraserMenuBtn;
	private ImageButton textBtn;
	private ImageButton polygonMenuBtn;
	private ImageButton paletteMenuBtn;
	private ImageButton addPageBtn;
	private ImageButton scaleMenuBtn;
	private ImageButton demoUploadBtn;
	private boolean isAlterScribbleDrawMode = false;	
	
	private Workbook currentWorkbook;
	private boolean isOffline = true;
	/**
	 * 71001 is draw mode and 71002 is drag-image mode (see handleUndo).
	 */
	private int editMode = 71001;
	private int currentPageIndex = 0;
	private Bitmap tempImage = null;	
	private String workbookPath;
	
	private Page tempPage = null;	
	private boolean loadPageFromFileResult = true;
	private Handler innerUIHandler;
	private DragPanelBuilder dragPanelBuilder;
	private DragImageView dragImageCompositeView;	
	private TextViewStackHandler textViewStackHandler;
	
	private Toast toastMessage;
	private int messageID;
	
	private int hiTeachMode = 62001;
	
	private EBookHTTPClient ebookClient = new EBookHTTPClient();
	
	private int fixedModeGID = 0;
	
	/**
	 * Saves the full page image under workbookPath and, only if that works, a shrunk copy under
	 * shrinkedWorkbookPath. Returns 51001 on success, 41005 when there is no storage space (the
	 * user is already told), or 51002 otherwise.
	 */
	public int savePageImageIntoFile(Bitmap image, String fileName){
		String filePath = null;
		int resultCode = 51002;
		
		// Save image into file named fileName
		// Notice the resource file may be fail to open, 
		// the result depends on graphicProcessor class
		if(graphicProcessor != null){
			filePath = workbookPath + fileName;
			graphicProcessor.saveBitmapIntoFile(image, filePath, 2);
			
			if(graphicProcessor != null){
				resultCode = graphicProcessor.getMessageID();				
			}
			else {
				resultCode = 51002;
			}
		}
		
		// On failure log it, otherwise save the shrinked image to file too
		if(resultCode != 51001){			
			CommonLogger.log("savePageImageIntoFile : Failure on save page file " + filePath);
			if(resultCode == 41005) {
				CommonLogger.log("savePageImageIntoFile : " + graphicProcessor.getExceptionMessage());
				displayHintMessage(R.string.no_storage_space);
			}			
		}
		else {
			// Shrink the image and save to a smaller file
			filePath = shrinkedWorkbookPath + fileName;
			
			// Get a shrinked bitmap			
			Bitmap tempBitmap = ViewGraphicProcess.shrinkThumbnailBitmap( image );
			if(tempBitmap != null){
				// Save shrinked image to a smaller image file
				graphicProcessor.saveBitmapIntoFile(tempBitmap, filePath, 2);
				
				if(graphicProcessor != null){
					resultCode = graphicProcessor.getMessageID();				
				}
				else {
					resultCode = 51002;
				}
				
				if(resultCode != 51001){
					CommonLogger.log("savePageImageIntoFile : Failure on save shrinked page file " + filePath);
					if(resultCode == 41005) {
						CommonLogger.log("savePageImageIntoFile : " + graphicProcessor.getExceptionMessage());
						displayHintMessage(R.string.no_storage_space);
					}
				}
				
				// Recycle it to free memory
				tempBitmap.recycle();
			}
			else {				
				CommonLogger.log("savePageImageIntoFile: Failure on shrink page file " + filePath);
				// Set failure result code
				resultCode = 51002;
			}
			
			// Create a blank thumbnail image file
			if(resultCode != 51001 &&
			   resultCode != 41005){
				// Informe user the memory is low 
				displayOutOfMemoryHintMessage();
								
				graphicProcessor.createBlankThumbnail(filePath);
				
				// Get the results
				int result = graphicProcessor.getMessageID();
				if(result == 51007){
					workbookSpaceSynchronizer.addBrokenImageFileToList(fileName);
					
					CommonLogger.log("savePageImageIntoFile: Recover success on shrinked page file " + filePath);
					
					resultCode = 51001;
				}
				else {
					CommonLogger.log("savePageImageIntoFile: Recover Failure on shrinked page file " + filePath);
					
					resultCode = 51002;
				}
			}		
		}	
		
		return resultCode;
	}


	private void traversePage(int direction){
		// Save drag image data into file system if it is existed
		saveDragImage();		
				
		updateAndSaveModifiedCurrentPage();
		
		clearCurrentView();			

		// 1: next page, 2: previous page
		if(direction == 1){	
			// Check the next page needs to load		
			if(currentPageIndex + 1 >= currentWorkbook.getPageList().size()){
				Toast.makeText(getApplicationContext(), R.string.already_last_page, 
						Toast.LENGTH_SHORT).show();
			}
			else {
				// Calculate and change the new page index
				currentPageIndex ++;
			}
		}
		else if(direction == 2){	
			// With no pages the index is left alone, and gotoPage then does nothing.
			if(currentWorkbook.getPageList().size() > 0){
				// Check the previous page needs to load
				if(currentPageIndex <= 0){
					Toast.makeText(getApplicationContext(), R.string.already_fist_page, 
							Toast.LENGTH_SHORT).show();
				}
				else {
					// Calculate and change the new page index
					currentPageIndex --;
				}
			}
		}
		
		// Change current page index
		gotoPage(currentPageIndex, direction);
	}

	/**
	 * Opens page pageIndex on a background thread and shows it when that thread reports back.
	 * Direction 0 is a direct jump, so only then are the drag image, the modified page and the
	 * view saved and cleared here; traversePage has already done that for directions 1 and 2. An
	 * empty list or an index at or past the page count does nothing.
	 */
	private boolean gotoPage(final int pageIndex, final int direction) {
		// Check the pageIndex is valid, it should be less than page count		
		if(currentWorkbook.getPageList().size() > 0 && pageIndex < currentWorkbook.getPageList().size()){
			// Save drag image data into file system if it is existed
			
			// 0: no page move
			if(direction == 0){
				saveDragImage();		

				updateAndSaveModifiedCurrentPage();
				
				clearCurrentView();					
			}			
			
			if(direction == 1){
				// The button stays disabled until the handler below has run, so a second tap
				// cannot start another load while one is pending.
				nextBtn.setEnabled(false);
			}
			
			if(direction == 2){
				prevBtn.setEnabled(false);
			}
			
			// Show the wait for load page progress dialog
			displayLoadPageProgressDialog(R.string.wait_for_load_page, innerUIHandler);
			
			// Load the page image in a background thread
			Thread loadPageThread = new Thread() {
				public void run() {
					// Get the page to load
					tempPage = (Page) currentWorkbook.getPageList().get(pageIndex);
					// The shown bitmap is recycled on the UI thread when the new page is displayed
					tempImage = GraphicUtils.loadFileToBitmap(workbookPath + tempPage.getFilename());
					
					// Send message to inform load page thread is finished
					Message msg = innerUIHandler.obtainMessage(989101);
					msg.arg1 = GraphicUtils.getStaticMessageID();
					
					innerUIHandler.sendMessage(msg);
				}
			};

			// Create a new UI Handler to receive the result of the page loading thread			
			innerUIHandler = new Handler(){		   
				public void handleMessage(Message msg){	
					// Close dialog			
					closeLoadPageProgressDialog();
					
					if(direction == 1){
						nextBtn.setEnabled(true);
					}
					
					if(direction == 2){
						prevBtn.setEnabled(true);
					}
					
					if(tempImage != null){
						// Recycle current original bitmap in scribbleViewBuilder
						if(isAlterScribbleDrawMode){
							scribbleViewBuilder.recycleBitmap();
						}
						
						// Set the result flag
						loadPageFromFileResult = true;
						
						// Load new page from file							
						BitmapRecycleUtils.recycleBitmapInsideImageView(pageImageView);
						pageImageView.setImageBitmap(tempImage);
						
						// Change the page id
						currentPageIndex = pageIndex;
						
						// Set up current page number, add 1 to show correct number of UI 
						updateDisplayPageNum(currentPageIndex + 1, currentWorkbook.getPageList().size());				
						
						// Order matters: the outgoing page's text boxes are saved under the old
						// folder path before the path is switched to the new page and its list
						// loaded. Swapping these would save the old boxes into the new page's
						// folder.
						pageContentSynchronizer.saveTextBoxList();
						pageContentSynchronizer.setPageContentFolderPath(tempPage.getFilename());
						pageContentSynchronizer.loadTextBoxList();
						
						// After load page, recovery the text-view list
						textViewStackHandler.loadAllTextViews();
					}
					else {
						// Set the result flag
						loadPageFromFileResult = false;
						
						// Loading image failure, display hint message
						if( msg.arg1 == 54005){
							displayHintMessage(R.string.memory_error_suggestion);
						}
						else {
							displayHintMessage(R.string.load_page_failure);
						}
					}
				}
			};
			
			// Start loading only once the result handler is in place
			loadPageThread.start();
			
			// To change clean scribble edit mode
			changeToClearScribbleEditMode();
		}		
		
		return loadPageFromFileResult;
	}
	
	public boolean gotoPage(final int pageIndex){
		return gotoPage(pageIndex, 0);
	}	

	/**
	 * Each confirm method builds a new CommonDialogHandler, replacing the one held before, and
	 * passes its own dialog id (101 to 107, 202, 203).
	 */
	public void confirmToCleanPage(){
		// Show dialog to confirm if user want to clean current page
		String title = getText(R.string.confirm_to_clean_page).toString();
		commonDialogHandler = new CommonDialogHandler(this);
		commonDialogHandler.createDialog(this, 101, title);
	}
	
	public void cleanCurrentPage(){
		// change current scribble view image to be blank		
		tempPage = (Page) currentWorkbook.getPageList().get(currentPageIndex);
	
		// Create a blank bitmap
		tempImage = graphicProcessor.createBlankBitmap();
		
		if(tempImage != null){
			// Get the output file name			
			int result = savePageImageIntoFile(tempImage, tempPage.getFilename());
			
			// Text boxes and the content folder are removed only after the blank image is on disk,
			// so a failed save leaves the page as it was.
			if(result == 51001){
				// Recycle the bitmap inside the ImageView to free memory
				BitmapRecycleUtils.recycleBitmapInsideImageView(pageImageView);
				
				// Display the blank bitmap	
				pageImageView.setImageBitmap(tempImage);
				
				// Delete page content folder and clean text box list
				pageContentSynchronizer.deletePageContentFolder();
				pageContentSynchronizer.clearTextBoxList();
			}
			else if(result != 41005){
				CommonLogger.log("failure on clean page " + currentPageIndex);
				
				displayHintMessage(R.string.save_page_failure);
			}
		}	
	}
	
	/**
	 * The drag view and the scribble view are cleared only when they hold changes; the text-view
	 * stack is always cleared.
	 */
	public void clearCurrentView(){
		// Clean drag image instance data
		if(dragImageCompositeView.isModified()){
			dragImageCompositeView.clearView();
		}
		
		// Clear text view stack
		textViewStackHandler.clearAllTextViews();
		
		// Clear scribble view
		if(scribbleViewBuilder.isModified()){
			scribbleViewBuilder.clearDraw();
		}
	}
	
	public void confirmToDeletePage(){
		// Show dialog to confirm if user want to delete current page
		String title = getText(R.string.confirm_to_delete_page).toString();
		commonDialogHandler = new CommonDialogHandler(this);
		commonDialogHandler.createDialog(this, 102, title);
	}
	
	public void deleteCurrentPage(){
		// Check the page list has more than 1 page
		if(currentWorkbook.getPageList().size() > 1){
			// Delete the file which contains page image
			Page page = (Page) currentWorkbook.getPageList().get(currentPageIndex);
			// Both the full image and its thumbnail are removed. The content folder is deleted
			// while the synchronizer still points at this page, before the page leaves the list.
			FileUtils.deleteFile(workbookPath + page.getFilename());
			FileUtils.deleteFile(shrinkedWorkbookPath + page.getFilename());
			
			// After that, delete page content in sdcard
			pageContentSynchronizer.deletePageContentFolder();
			
			// Clear the text box list
			pageContentSynchronizer.clearTextBoxList();
			
			// Delete page data
			currentWorkbook.getPageList().remove(currentPageIndex);
		    
			// Delete done, save the page metadata
			workbookSynchronizer.savePageMetaToFile();
			
			// There were at least two pages before the removal, so at least one remains. If the
			// last page was removed, the index now equals the size and steps back; for example,
			// deleting index 2 of 3 pages leaves size 2 and index 1.
			if(currentWorkbook.getPageList().size() == currentPageIndex){
				currentPageIndex--;
				tempPage = (Page) currentWorkbook.getPageList().get(currentPageIndex);
			}
			else if(currentWorkbook.getPageList().size() > 0){
				tempPage = (Page) currentWorkbook.getPageList().get(currentPageIndex);
			}
			
			// Check need to load next page image
			if(tempPage != null){			
				// Load page image and display
				tempImage = GraphicUtils.loadFileToBitmap(workbookPath + tempPage.getFilename());
				messageID = GraphicUtils.getStaticMessageID();
			
				if(tempImage != null){
					// Recycle the bitmap inside the ImageView to free memory
					BitmapRecycleUtils.recycleBitmapInsideImageView(pageImageView);
					
					// Display it on the page view
					pageImageView.setImageBitmap(tempImage);
				
					updateDisplayPageNum(currentPageIndex+1, currentWorkbook.getPageList().size());
					
					// Setup page content ID for content synchronizer
					pageContentSynchronizer.setPageContentFolderPath(tempPage.getFilename());
					pageContentSynchronizer.loadTextBoxList();
						
					// Refresh all text views
					textViewStackHandler.loadAllTextViews();
				}
				else {
					if( messageID == 54005){
						displayHintMessage(R.string.memory_error_suggestion);
					}
					else {
						// Loading image failure, display hint message
						displayHintMessage(R.string.load_page_failure);
					}
				}
			}
		}
		else if (currentWorkbook.getPageList().size() == 1) {
			// Clean current page
			cleanCurrentPage();
		}
	}
	
	public void confirmToDeleteWorkbookPages(){
		String title = getText(R.string.confirm_to_delete_workbook_page).toString();
		commonDialogHandler = new CommonDialogHandler(this);
		commonDialogHandler.createDialog(this, 103, title);		
	}
	
	public void deleteWorkbookPages(){
		workbookDialogHandler.deleteworkbookPages();
	}
	
	public void confirmToDeleteAllWorkbookPages(){
		String title = getText(R.string.confirm_to_delete_all_workbook_page).toString();
		commonDialogHandler = new CommonDialogHandler(this);
		commonDialogHandler.createDialog(this, 104, title);		
	}
	
	public void deleteAllWorkbookPages() {
		workbookDialogHandler.deleteAllWorkbookPages();
	}
		
	
    public void confirmToLogout(){
		String title = getText(R.string.confirm_to_logout).toString();
		commonDialogHandler = new CommonDialogHandler(this);
		commonDialogHandler.createDialog(this, 106, title);
    }  
    
    public void promptToLogout(){
    	// Only mode 62003 gets the logout hint dialog; every other mode goes straight to the exit
    	// confirmation.
    	if(hiTeachMode == 62003){
    		String title = getText(R.string.hint_to_logout).toString();
    		commonDialogHandler = new CommonDialogHandler(this);
			commonDialogHandler.createDialog(this, 107, title);
    	}
    	else {
    		confirmToExit();
    	}
    }
	
	public void confirmToExit() {
		String title = getText(R.string.confirm_to_exit_program).toString();
		commonDialogHandler = new CommonDialogHandler(this);
		commonDialogHandler.createDialog(this, 105, title);
	}

	/**
	 * Text boxes are saved before the dialog opens, so the upload sees the current text on the
	 * page.
	 */
	private void displayUploadDialog(){
		
		pageContentSynchronizer.saveTextBoxList();
		
		String title = null; 
		
		// Build confirm text and display confirm dialog
		title = getText(R.string.upload_page_title).toString();
		commonDialogHandler = new CommonDialogHandler(this);
		commonDialogHandler.createDialog(this, 202, title);
	}

	public void confirmToUploadFile() {
		// Show dialog to confirm if user want to upload the file
		String title = getText(R.string.upload_file_title).toString();
		commonDialogHandler = new CommonDialogHandler(this);
		commonDialogHandler.createDialog(this, 203, title);
	}

	/**
	 * Packs the pages at selectedIndexes into one upload named
	 * "<timestamp>_<deviceOID>_9999_PageCollection.apack" under uploadPath. Every index must be
	 * valid for the current page list.
	 */
	public void uploadMultiplePages(int workAreaID, List<Integer> selectedIndexes){
		String uploadFileKey = DateUtils.getCurrentDateString("yyyyMMddhhmmssSSS") + "_"
				+ deviceOID + "_" + "9999" + "_" + "PageCollection";			
		String packFilePath = uploadPath + uploadFileKey + ".apack";
		
		// Create an upload thread for multiple page upload
		uploadThread = new UploadThread(uploadFTPClient, ebookClient, mainThreadHandler, uploadTimeout);
		
		// Dark panel	
		displayUploadProgressDialog(R.string.wait_for_upload_page, uploadThread.getThreadHandler());
		
		// Disable the downloadPageThreaad
		downloadPageThread.setEnableProcess(false);		
		
		List<String> selectedFileNames = new ArrayList<String>();
		for(Integer position : selectedIndexes){
			Page page = (Page) currentWorkbook.getPageList().get(position);
			selectedFileNames.add(page.getFilename());
		}
		
		// Setup parameters for upload thread			
		uploadThread.setupInputData(1001, null, null,  
									    	    packFilePath, uploadFileKey);
		
		// A workAreaID of -1 selects sharing with fixedModeGID instead of uploading to a work
		// area.
		if(workAreaID != -1){
			uploadThread.setupExtraInputDataForMultiplePageUpload(selectedFileNames, workbookPath, uploadPath, 
	    				graphicProcessor, workAreaID);
		}
		else {
			uploadThread.setupExtraInputDataForMultiplePageShare(selectedFileNames, workbookPath, uploadPath, 
					graphicProcessor, fixedModeGID);
		}
		
		uploadThread.setUploadRetryDelay(uploadRetryDelay);
		uploadThread.start();
	}
	
	public void uploadFile(){
		File sourceFile = new File( getUploadFilePath() );
		String sourceFileName = sourceFile.getName();
		// Get extension
		int extensionIndex = sourceFileName.lastIndexOf('.');
		String sourceFileExtension = (extensionIndex >= 0) ? sourceFileName.substring( extensionIndex ) : "";
		
		String uploadFileKey = DateUtils.getCurrentDateString("yyyyMMddhhmmssSSS") + "_"
		+ deviceOID + "_" + "9999" + "_" + "File" + sourceFileExtension;			
		
		String uploadFilePath = uploadPath + uploadFileKey;
		
		// Create an upload thread for file upload
		uploadThread = new UploadThread(uploadFTPClient, ebookClient, mainThreadHandler, uploadTimeout);
		
		// Dark panel	
		displayUploadProgressDialog(R.string.wait_for_upload_file, uploadThread.getThreadHandler());
		
		// Disable the downloadPageThreaad
		downloadPageThread.setEnableProcess(false);		
		
		// Setup parameters for upload thread
		uploadThread.setupInputData(1002, getUploadFilePath(), uploadFilePath,  
	    						null, uploadFileKey);
		
		uploadThread.setUploadRetryDelay(uploadRetryDelay);
		uploadThread.start();
	}
	
	private void uploadDemoPage(){
		// Set up upload image file and pack file paths
		String uploadFileKey = DateUtils.getCurrentDateString("yyyyMMddhhmmssSSS") + "_"
								+ deviceOID + "_" + "9999" + "_" + "PageCollection";	
		
		// The demo upload is two files with the same key: the page image "<key>_0.png" and the
		// pack "<key>.apack".
		String imageFilePath = uploadPath + uploadFileKey + "_0.png";			
		String packFilePath = uploadPath + uploadFileKey + ".apack";			

		// Composite two bitmaps into one final bitmap
		Bitmap resultBitmap = compositePageImage();
		
		if(resultBitmap != null){
			graphicProcessor.saveBitmapIntoFile(resultBitmap, imageFilePath, 2);
			
			System.gc();
			// Check the if the bitmap has been saved
			if(graphicProcessor.getMessageID() == 51001){
				// Save the combined bitmap into pack file
				graphicProcessor.savePackFile(packFilePath);
			
				// Check the if the pack file has been saved
				if(graphicProcessor.getMessageID() == 51001){
					// Disable the demo upload button
					demoUploadBtn.setEnabled(false);
					demoUploadBtn.setClickable(false);
					
					// Create an upload thread for single page upload
					uploadThread = new UploadThread(uploadFTPClient, ebookClient, mainThreadHandler, uploadTimeout);
					
					// Dark panel	
					displayUploadProgressDialog(R.string.wait_for_upload_demo_page, uploadThread.getThreadHandler());
					
					// Disable the downloadPageThreaad
					downloadPageThread.setEnableProcess(false);
					
					// Setup parameters for upload thread
					uploadThread.setupInputData(1003, null, imageFilePath, 
												packFilePath, uploadFileKey); 					
					
					uploadThread.setUploadRetryDelay(uploadRetryDelay);					
					// Upload the two files to server
					uploadThread.start();
				}
				else {
					// Display error message
					toastMessage.setText(R.string.save_page_failure);
					toastMessage.show();
				}	
			}
			else if(graphicProcessor.getMessageID() == 41005){
				CommonLogger.log("uploadDemoPage : " + graphicProcessor.getExceptionMessage());
				toastMessage.setText(getText(R.string.no_storage_space));
				toastMessage.show();
			}
			else {
				// Display error message
				toastMessage.setText(getText(R.string.save_page_failure));
				toastMessage.show();
			}
		}
		else {
			// Display error message
			toastMessage.setText(R.string.save_page_failure);
			toastMessage.show();
		}
	}
	
	private void handleUndo(){		
		// 71002: drag image edit mode
		if(editMode == 71002){
			if(dragPanelBuilder.dragPanelLoaded()){
				// Unload drag panel
				dragPanelBuilder.unloadDragPanel();
			}
			else {
				// Undo drag image from delete operation
				dragPanelBuilder.undoDragImage();
			}
			
			// Remove the selected text-view
			textViewStackHandler.removeSelectedTextView();
		}
		
		// 71001: draw edit mode
		if(editMode == 71001){
			// Change menu button pressed state to bring drag panel to screen
			sideMenuHandler.changeMenuButtonPressedState(R.id.paintStyleMenuBtn);
			
			if(scribbleViewBuilder.isModified()){
				scribbleViewBuilder.undoDraw();
			}
		}
	}
	
	/**
	 * Redo only acts on the scribble view, whatever editMode is.
	 */
	private void handleRedo(){
		// Redo scribble draw immediately
		if(scribbleViewBuilder.isModified()){
			scribbleViewBuilder.redoDraw();
		}		
	}
	
	/**
	 * The parameter shadows the field, so this.isOffline is needed to store it. Every tool button
	 * takes the offline background when true and the normal one when false.
	 */
	private void updateAndChangeUIToOffline(boolean isOffline){						 
		// Keep the offline state
		this.isOffline = isOffline;
		
		CommonLogger.log("Change to " + ((isOffline)?"Offline":"Online"));
		
		// Change button background image
		settingMenuBtn.setBackgroundResource((isOffline)?R.drawable.btn_offline_backgnd:R.drawable.btn_backgnd);
		selectBtn.setBackgroundResource((isOffline)?R.drawable.btn_offline_backgnd:R.drawable.btn_backgnd);			
		paintStyleMenuBtn.setBackgroundResource((isOffline)?R.drawable.btn_offline_backgnd:R.drawable.btn_backgnd);			
		eraserMenuBtn.setBackgroundResource((isOffline)?R.drawable.btn_offline_backgnd:R.drawable.btn_backgnd);			
		textBtn.setBackgroundResource((isOffline)?R.drawable.btn_offline_backgnd:R.drawable.btn_backgnd);			
		polygonMenuBtn.setBackgroundResource((isOffline)?R.drawable.btn_offline_backgnd:R.drawable.btn_backgnd);			
		paletteMenuBtn.setBackgroundResource((isOffline)?R.drawable.btn_offline_backgnd:R.drawable.btn_backgnd);			
		
		addPageBtn.setBackgroundResource((isOffline)?R.drawable.btn_offline_backgnd:R.drawable.btn_backgnd);	
		scaleMenuBtn.setBackgroundResource((isOffline)?R.drawable.btn_offline_backgnd:R.drawable.btn_backgnd);				
		
		// Bottom panel UI update
		changeBottomPanelUIForOfflineMode(isOffline);
	}
	
}
