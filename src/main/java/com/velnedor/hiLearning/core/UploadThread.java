/*
 * Runs one upload job on its own thread: workbook pages composited with their text boxes and
 * bundled with a pack file, a demo page with its pack file, or a single copied file, each followed
 * by a server notification. Callers configure it with setupInputData and, for pages, one of the
 * extra setup methods before starting it. run repeats the chosen job under an UploadTimerHandler
 * timeout until it succeeds, is shut down or runs out of retries, then reports the result to
 * mainThreadHandler. The task methods and shutdown, which the timer also calls, write the same
 * messageID and exceptionMessage fields.
 */
package com.velnedor.hiLearning.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.velnedor.commonInterface.BaseThread;
import com.velnedor.commonUI.ViewGraphicProcess;
import com.velnedor.file.FileProcess;
import com.velnedor.graphic.interfaceDef.GraphicInterface;
import com.velnedor.hiLearning.metadata.PageContentSynchronizer;
import com.velnedor.hiTeach.EBookFTPClient;
import com.velnedor.hiTeach.EBookHTTPClient;
import com.velnedor.hiTeach.interfaceDef.HiTeachInterface;
import com.velnedor.timer.FakeTimerExecutor;
import com.velnedor.utils.CommonLogger;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * Upload one or multiple pages, demo page, or one file in separate thread
 * 
 */
public class UploadThread extends Thread implements BaseThread, HiTeachInterface, GraphicInterface {
	/**
	 * Task type codes set through setupInputData; run picks the task method by comparing against
	 * them.
	 */
	public static final int MULTIPLEPAGES = 1001;
	public static final int DEMOPAGE = 1003;
	public static final int FILE = 1002;
	/**
	 * Default pause in milliseconds between attempts, replaceable through setUploadRetryDelay.
	 */
	public static final int DEFAULT_UPLOAD_RETRY_DELAY = 2000;
	
	private volatile boolean stop = false;
	//For upload and share image task
	private List<String> selectedPageKeyList;
	private String workbookPath;
	private int workAreaID;
	private int groupID;
	private String uploadPath;
	private ViewGraphicProcess graphicProcessor;
	private Bitmap pageImage;
	private Bitmap compositedImage;
	private EBookFTPClient uploadFTPClient;
	private String packFilePath;
	private EBookHTTPClient ebookClient;
	private Handler mainThreadHandler;
	private int taskType;
	private String filePath;
	/**
	 * Outcome code of the last step; run treats 52000 as success and sends this value to the main
	 * thread in the final message.
	 */
	private int messageID;	
	private String exceptionMessage;	
	private String sourceFilePath;
	private UploadTimerHandler uploadTimerHandler;
	private int uploadTimeout;
	private PageContentSynchronizer pageContentSynchronizer;
	private int uploadRetryDelay;
	private int uploadNumOfRetry;
	private String uploadFileKey;
	/**
	 * Code passed to shutdown; once stop is set, a value of 82101 or 82102 overrides messageID in
	 * run.
	 */
	private int shutdownReason;
	/**
	 * Message 62001 creates a FakeTimerExecutor for this thread; other messages are ignored.
	 */
	private Handler threadHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 62001)
				new FakeTimerExecutor(UploadThread.this);
		}
	};
	
	public UploadThread(EBookFTPClient uploadFTPClient, EBookHTTPClient ebookClient, 
			Handler mainThreadHandler, int uploadTimeout) {
		taskType = MULTIPLEPAGES;
		// Stays the reported result if the task type matches none of the three task methods, since
		// none then overwrites it.
		messageID = 41002;
		exceptionMessage = null;
		workAreaID = -1;
		groupID = -1;
		compositedImage = null;
		uploadRetryDelay = DEFAULT_UPLOAD_RETRY_DELAY;
		// Three retries after the first attempt, so at most four attempts in total.
		uploadNumOfRetry = 3;
		
		this.uploadFTPClient = uploadFTPClient;
		this.ebookClient = ebookClient;
		this.mainThreadHandler = mainThreadHandler;
		this.uploadTimeout = uploadTimeout;
		pageContentSynchronizer = new PageContentSynchronizer();
		pageContentSynchronizer.setDebugMode(true);
	}	
	
	/**
	 * Keeps only the paths the given type uses: sourceFilePath for FILE, filePath for DEMOPAGE and
	 * FILE, packFilePath for MULTIPLEPAGES and DEMOPAGE; uploadFileKey is kept for every type and
	 * prefixes image names and notification keys.
	 */
	public void setupInputData(int taskType, String sourceFilePath, String filePath, String packFilePath, 
			String uploadFileKey) {
		this.taskType = taskType;
		if (taskType == FILE)
			this.sourceFilePath = sourceFilePath;
		if (taskType != MULTIPLEPAGES)
			this.filePath = filePath;
		if (taskType == MULTIPLEPAGES || taskType == DEMOPAGE)
			this.packFilePath = packFilePath;
		this.uploadFileKey = uploadFileKey;
	}	
	
	/**
	 * Page upload setup; a workAreaID other than -1 makes uploadMultiplePages send a work area
	 * notification instead of a group one.
	 */
	public void setupExtraInputDataForMultiplePageUpload(List<String> selectedPageKeyList, String workbookPath, 
			String uploadPath, ViewGraphicProcess graphicProcessor, int workAreaID) {
		this.selectedPageKeyList = selectedPageKeyList;
		this.workbookPath = workbookPath;
		this.uploadPath = uploadPath;
		this.graphicProcessor = graphicProcessor;
		this.workAreaID = workAreaID;
		pageContentSynchronizer.setWorkbookPath(workbookPath);
	}
	
	/**
	 * Page share setup; with workAreaID left at -1, the group share notification is sent with this
	 * groupID.
	 */
	public void setupExtraInputDataForMultiplePageShare(List<String> selectedPageKeyList, String workbookPath, 
			String uploadPath, ViewGraphicProcess graphicProcessor, int groupID) {
		this.selectedPageKeyList = selectedPageKeyList;
		this.workbookPath = workbookPath;
		this.uploadPath = uploadPath;
		this.graphicProcessor = graphicProcessor;
		this.groupID = groupID;
		pageContentSynchronizer.setWorkbookPath(workbookPath);
	}	
	
	/**
	 * Set the following upload retry delay to the specified value
	 * @param uploadRetryDelay the delay in milliseconds before each retry
	 */
	public void setUploadRetryDelay(int uploadRetryDelay) {
		this.uploadRetryDelay = uploadRetryDelay;
	}	
	
	public void run() {
		int uploadRetryCount = 0;
		Message msg;
		
		// Each pass is one attempt with its own timer. With three retries the break test sees
		// counts 0, 1 and 2 and continues, then sees 3 and stops, so a job that always fails runs
		// four times.
		while (true) {
			//If the upload fail, still sleep and retry
			if (uploadRetryCount != 0) {
				try {
					Thread.sleep(uploadRetryDelay);
				} catch (InterruptedException error) {
					error.printStackTrace();
				}
				
				CommonLogger.log(getClass().getSimpleName(), "Upload retry " + uploadRetryCount);
				// Tells the main thread which retry is starting, with the count in arg1.
				msg = mainThreadHandler.obtainMessage(63002, uploadRetryCount, 0);
				mainThreadHandler.sendMessage(msg);				
			}
			// A fresh timer for each attempt; on expiry it calls shutdown(82102), which sets stop
			// and aborts the FTP transfer.
			uploadTimerHandler = new UploadTimerHandler(this);
			//Set upload timeout in timer
			uploadTimerHandler.setTimer(uploadTimeout);
			//Reset the start time log in CommonLogger
			CommonLogger.startTimeLog();
			
			if (taskType == MULTIPLEPAGES)
				uploadMultiplePages();
			if (taskType == DEMOPAGE)
				uploadDemoPage();
			if (taskType == FILE)
				uploadFile();
			
			
			//Reset the timer before another upload retry
			uploadTimerHandler.cancelTimer();
			
			
			// A task method may still overwrite messageID after shutdown has set it, so the
			// shutdown code is restored here before the break test.
			if (stop == true && (shutdownReason == 82102 || shutdownReason == 82101)) {
				//Shutdown the upload thread due to timeout or shutdown from user, messageID maybe set to 52000 illegally
				messageID = shutdownReason;
			}				
			
			//Only retry when the upload fails other than shutdown the upload thread
			if (messageID == 52000 || stop == true || (uploadRetryCount++) >= uploadNumOfRetry)
				break;
		}
		
		// Final result: messageID in arg1 and the exception text, or an empty string, as obj.
		msg = mainThreadHandler.obtainMessage(63001, messageID, 0, exceptionMessage == null ? "" : exceptionMessage);
		mainThreadHandler.sendMessage(msg);
	}
	
	/**
	 * Sets the stop flag and result code that run checks after the current task method returns,
	 * then aborts and closes the FTP client.
	 */
	public void shutdown(int messageID) {
		stop = true;
		this.messageID = messageID;
		exceptionMessage = "";
		shutdownReason = messageID;
		uploadFTPClient.abortTransfer();
		uploadFTPClient.close();
		CommonLogger.log(getClass().getSimpleName(), "Abort ftp transfer!");
	}
	
	public Handler getThreadHandler() {
		return threadHandler;
	}	
	
	/**
	 * For each selected page key, loads the page image from workbookPath, composites it with the
	 * page's text boxes, saves it as a PNG under uploadPath and uploads it; then saves and uploads
	 * the pack file and sends one notification carrying the number of pages kept.
	 */
	private void uploadMultiplePages() {
		EBookFTPClient targetUploadFTPClient;
		String pageKey;
		String imageFilePath;
		// Counts pages kept so far and doubles as the index in the next image file name.
		int uploadedPageNum;
		
		uploadedPageNum = 0;
		CommonLogger.log(getClass().getSimpleName(), "Start upload multiple pages!");
		try {
			//Upload management
			targetUploadFTPClient = uploadFTPClient;
			 
			for (Iterator<String> iterator = selectedPageKeyList.iterator(); iterator.hasNext();) {
				pageKey = iterator.next();
				// With key K and pages A, B, C where B fails to load: A becomes K_0.png, B takes
				// index 1 and the counter drops back to 1, C reuses K_1.png, leaving a count of 2.
				imageFilePath = uploadPath + uploadFileKey + "_" + uploadedPageNum++ + ".png";
				
				pageImage = ViewGraphicProcess.loadFileIntoBitmap(workbookPath + pageKey);				
				if (pageImage == null) {
					CommonLogger.log(getClass().getSimpleName(), "uploadMultiplePages : get page image fail!");
					uploadedPageNum--;
					continue;
				}				
				
				pageContentSynchronizer.setPageContentFolderPath(pageKey);
				pageContentSynchronizer.clearTextBoxList();
				// Clearing first keeps the previous page's text boxes out of this composite.
				pageContentSynchronizer.loadTextBoxList();
				
				//Create bitmap for maximum image composite
				graphicProcessor.createExistedBitmap(pageImage, 6802);
				
				graphicProcessor.setPageContentFolderPath(pageContentSynchronizer.getPageContentFolderPath());
				compositedImage = graphicProcessor.getCompositeBitmap(pageImage, null, pageContentSynchronizer.getTextBoxList(), null);												
				//Save the composited image into the page image file
				graphicProcessor.saveBitmapIntoFile(compositedImage, imageFilePath, 2);
				messageID = graphicProcessor.getMessageID();
				exceptionMessage = graphicProcessor.getExceptionMessage();
				
				//Free resource and prevent from memory leak before starting upload
				if (pageImage != null) {
					// Bitmaps and processor state are freed before the network transfer, so only
					// one page's images are held at a time.
					pageImage.recycle();
					pageImage = null;
				}
				
				//Free resource and prevent from memory leak before starting upload
				if (compositedImage != null) {					
					compositedImage.recycle();
					compositedImage = null;
				}				
				//Reset resources and prevent from memory leak before starting upload
				graphicProcessor.cleanResources();
				//Call garbage collector immediately
				System.gc();
				
				// Only a save result of 51001 leads to an upload; a failed upload drops the page
				// from the count and keeps the FTP client's code as the result.
				if (messageID == 51001) {
					//Upload the composited image unless the thread is stopped
					if (stop == false && 
							targetUploadFTPClient.accessFile(1001, imageFilePath) != true) {
						uploadedPageNum--;						
						messageID = targetUploadFTPClient.getMessageID();
						exceptionMessage = targetUploadFTPClient.getExceptionMessage();
						CommonLogger.log(getClass().getSimpleName(), "uploadMultiplePages : upload fail on page " + (selectedPageKeyList.indexOf(pageKey) + 1));
					}
				}
				else {
					if (messageID == 41005) {
						// Code 41005 abandons the whole batch: the count is zeroed so no pack file
						// or notification follows.
						uploadedPageNum = 0;
						CommonLogger.log(getClass().getSimpleName(), "uploadMultiplePages : save file fail " + exceptionMessage);
						break;
					}
					else {
						// Any other save result skips only this page.
						uploadedPageNum--;
						CommonLogger.log(getClass().getSimpleName(), "uploadMultiplePages : save file fail on page " + (selectedPageKeyList.indexOf(pageKey) + 1));
					}
				}
				
				// Checked after each page so a shutdown ends the batch without uploading the pack
				// file.
				if (stop == true) {
					uploadedPageNum = 0;
					CommonLogger.log(getClass().getSimpleName(), "Stop upload multiple pages!");
					break;
				}
			}

			// When no page counts, nothing more is sent and messageID keeps the last page's code,
			// which run treats as a failure unless it is 52000.
			if (uploadedPageNum > 0) {
				//Save the pack file
				graphicProcessor.savePackFile(packFilePath);
				
				//Start uploading the pack file
				if (targetUploadFTPClient.accessFile(1001, packFilePath) != true) {
					messageID = targetUploadFTPClient.getMessageID();
					exceptionMessage = targetUploadFTPClient.getExceptionMessage();
					CommonLogger.log(getClass().getSimpleName(), "Upload pack file fail : " + exceptionMessage);
					// Returns before the notification so the FTP code stays the result.
					return;
				}
				
				if (workAreaID != -1)
					//Call send upload notification
					ebookClient.sendUploadNotification(uploadFileKey + ".apack", uploadedPageNum, workAreaID);
				else
					ebookClient.sendGroupUploadNotification(uploadFileKey + ".apack", uploadedPageNum, groupID, 9999);
				messageID = ebookClient.getMessageID();
				exceptionMessage = ebookClient.getExceptionMessage();
				if (messageID != 52000)
					CommonLogger.log(getClass().getSimpleName(), "Send upload/group share notification error : " + exceptionMessage);
				else
					CommonLogger.log(getClass().getSimpleName(), "Upload success, " + uploadedPageNum + " pages!");
			}
		} catch (Exception error) {
			// An exception leaves messageID as the last step set it, so run may retry.
			CommonLogger.log(getClass().getSimpleName(), "uploadMultiplePages fail : " + error.getMessage());				
		}		
	}	
	
	/**
	 * Uploads the demo page file, then the pack file, and sends the demo notification only when
	 * both succeed; the result comes from the first failing step or from the notification.
	 */
	private void uploadDemoPage() {
		EBookFTPClient targetUploadFTPClient;

		CommonLogger.log(getClass().getSimpleName(), "Start upload demo page!");		
		//Upload management
		targetUploadFTPClient = uploadFTPClient;
		
		if (targetUploadFTPClient.accessFile(1001, filePath) != true) {
			messageID = targetUploadFTPClient.getMessageID();
			exceptionMessage = targetUploadFTPClient.getExceptionMessage();
		}
		else {
			if (targetUploadFTPClient.accessFile(1001, packFilePath) != true) {
				messageID = targetUploadFTPClient.getMessageID();
				exceptionMessage = targetUploadFTPClient.getExceptionMessage();
			}
			else {
				//Call send demo upload notification
				ebookClient.sendDemoUploadNotification(uploadFileKey + ".apack");
				messageID = ebookClient.getMessageID();
				exceptionMessage = ebookClient.getExceptionMessage();
				if (messageID != 52000)
					CommonLogger.log(getClass().getSimpleName(), "Send demo Upload notification error : " + exceptionMessage);
				else
					CommonLogger.log(getClass().getSimpleName(), "Upload file success, 1 demo page!");
			}
		}				
	}
	
	/**
	 * Copies sourceFilePath to filePath, uploads the copy and notifies the server with
	 * uploadFileKey and the source's file name.
	 */
	private void uploadFile() {
		EBookFTPClient targetUploadFTPClient;
		FileProcess fileProcessor;
		
		fileProcessor = FileProcess.getInstance();
		
		CommonLogger.log(getClass().getSimpleName(), "Start upload file!");
		
		//Copy the source file to the upload file path
		fileProcessor.copyFile(sourceFilePath, filePath);
		messageID = fileProcessor.getMessageID();
		exceptionMessage = fileProcessor.getExceptionMessage();
		
		// 51007 from the copy is the only code that continues to the upload; any other code and
		// its message become the result.
		if (messageID == 51007) {
			//Upload management
			targetUploadFTPClient = uploadFTPClient;			
			if (targetUploadFTPClient.accessFile(1001, filePath) != true) {
				messageID = targetUploadFTPClient.getMessageID();
				exceptionMessage = targetUploadFTPClient.getExceptionMessage();
			}
			else {
				//Call send file upload notification
				ebookClient.sendFileUploadNotification(uploadFileKey, new File(sourceFilePath).getName());
				messageID = ebookClient.getMessageID();
				exceptionMessage = ebookClient.getExceptionMessage();
				if (messageID != 52000)
					CommonLogger.log(getClass().getSimpleName(), "Send file Upload notification error : " + exceptionMessage);
				else
					CommonLogger.log(getClass().getSimpleName(), "Upload file success, 1 file!");
			}			
		}
		else {
			if (messageID == 41005)
				CommonLogger.log(getClass().getSimpleName(), "uploadFile : " + exceptionMessage);
			else
				CommonLogger.log(getClass().getSimpleName(), "uploadFile : " + exceptionMessage);
		}

	}	
}
