package com.velnedor.hiLearning.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.velnedor.commonUI.ViewGraphicProcess;
import com.velnedor.file.FileUtils;
import com.velnedor.graphic.interfaceDef.GraphicInterface;
import com.velnedor.hiTeach.EBookFTPClient;
import com.velnedor.hiTeach.EBookHTTPClient;
import com.velnedor.hiTeach.metadata.EBookServerMessage;
import com.velnedor.utils.CommonLogger;
import com.velnedor.utils.DateUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
* Send screen shot in a separate thread to minimize the impact of EBook client system
* 
*/
public class SendScreenShotThread extends Thread implements GraphicInterface {

	/**
	 * Status values held in activityStatus; the MSG_ values are the Message.what codes that
	 * handleMessage maps onto them.
	 */
	public static final int ACTIVITY_IN_FOREGROUND = 71001;
	public static final int ACTIVITY_IN_BACKGROUND = 71002;
	public static final int ACTIVITY_EXIT = 71003;
	public static final int MSG_ACTIVITY_IN_FOREGROUND = 61001;
	public static final int MSG_ACTIVITY_IN_BACKGROUND = 61002;
	public static final int MSG_ACTIVITY_EXIT = 61003;
	
	/**
	 * Bounds passed to shrinkBitmap for thumbnail requests, and reported as the size of every
	 * thumbnail upload, e.g. "640X480".
	 */
	public static final int DEFAULT_THUMBNAIL_SCREEN_SHOT_WIDTH = 640;
	public static final int DEFAULT_THUMBNAIL_SCREEN_SHOT_HEIGHT = 480;
	/**
	 * Solid colour uploaded in place of a capture when the activity is not in the foreground.
	 */
	public static final int ACTIVITY_IN_BACKGROUND_BITMAP_COLOR = Color.BLUE;
	public static final int ACTIVITY_EXIT_BITMAP_COLOR = Color.LTGRAY;
	
	private int activityStatus;
	private BlockingQueue<EBookServerMessage> requestScreenShotMsgQueue;
	/**
	 * Used only as a logging threshold: the queue size is logged once it exceeds half of this
	 * value.
	 */
	private int serverMessageQueueLength;	
	private volatile boolean stop = false;
	private Activity activity;
	private ViewGraphicProcess graphicProcessor;
	/**
	 * Type of the last request taken from the queue; it picks full size or thumbnail when saving
	 * and the type and size sent in the notification.
	 */
	private int messageType;
	private String uploadPath;
	private EBookHTTPClient ebookClient;
	private EBookFTPClient uploadFTPClient;
	private int screenShotWidth;
	private int screenShotHeight;
	/**
	 * Temp file written by saveScreenShotFile and moved by uploadScreenShot, so for each request
	 * the save must come before the upload.
	 */
	private String uploadScreenShotFilePath;
	/**
	 * The thread will process the taken screen shot dynamically according to the activity's status
	 */
	private Handler threadHandler = new Handler() {
		// Runs on the looper of the thread that constructed this object, because Handler() binds
		// to the creating thread, not to this worker thread. Unknown what codes leave the status
		// unchanged.
		public void handleMessage(Message msg) {
			if (msg.what == MSG_ACTIVITY_IN_FOREGROUND)
				activityStatus = ACTIVITY_IN_FOREGROUND;
			else if (msg.what == MSG_ACTIVITY_IN_BACKGROUND)
				activityStatus = ACTIVITY_IN_BACKGROUND;
			else if (msg.what == MSG_ACTIVITY_EXIT)
				activityStatus = ACTIVITY_EXIT;
		}
	};
		
	/**
	 * Starts in the foreground state so the first request captures the real window;
	 * initializeThread still sets the HTTP client's server, device OID and timeouts.
	 */
	public SendScreenShotThread(BlockingQueue<EBookServerMessage> requestScreenShotMsgQueue, int serverMessageQueueLength, Activity activity) {
		this.requestScreenShotMsgQueue = requestScreenShotMsgQueue;
		this.serverMessageQueueLength = serverMessageQueueLength;
		this.activity = activity;
		activityStatus = ACTIVITY_IN_FOREGROUND;
		graphicProcessor = new ViewGraphicProcess(activity, -1);
		ebookClient = new EBookHTTPClient();
	}
	
	public void setFTPClient(EBookFTPClient uploadFTPClient) {
		this.uploadFTPClient = uploadFTPClient;
	}
	
	public void setUploadPath(String uploadPath) {
		this.uploadPath = uploadPath;
	}	
	
	/**
	 * Set up essential parameters to create a EBookHTTPClient for sending upload screen notification
	 * @param serverIP represents the server IP address of EBook server
	 * @param deviceOID represents the OID of EBook client 
	 * @param httpTimeout represents the timeout parameter to create a EBookHTTPClient object
	 * @param isDebugMode represents the messages from EBookHTTPClient will be output to Console if it is true
	 */
	public void initializeThread(String serverIP, int deviceOID, int httpTimeout, boolean isDebugMode) {
		ebookClient.setServerIP(serverIP);
		ebookClient.setDeviceOID(deviceOID);
		ebookClient.setConnectionTimeout(httpTimeout);		
		// Read timeout is the connect timeout plus 5000, e.g. 10000 gives 15000.
		ebookClient.setReadTimeout(httpTimeout + 5000);
		ebookClient.setDebugMode(isDebugMode);
	}
	
	public void setEbookHTTPClientDeviceOID(int deviceOID) {
		ebookClient.setDeviceOID(deviceOID);
	}	
	
	public Handler getThreadHandler() {
		return threadHandler;
	}	
	
	/**
	 * Loops until shutdown sets stop; with an empty queue each pass waits at most 5 seconds, so
	 * stop is seen after about that long plus any capture and upload in progress.
	 */
	public void run() {
		boolean result;
		int skipMsgNum = 0;
		
		CommonLogger.log(getClass().getSimpleName(), "Start Send screen shot thread!");
		while (!stop) {
			if (activityStatus == ACTIVITY_IN_BACKGROUND) {
			}	
			
			if (activityStatus == ACTIVITY_IN_FOREGROUND) {
				
			}	
			else if (activityStatus == ACTIVITY_EXIT) {
			}	
			
			// Integer division sets the threshold, e.g. a length of 11 logs once more than 5
			// requests are waiting.
			if (requestScreenShotMsgQueue.size() > (serverMessageQueueLength / 2))
				CommonLogger.log(getClass().getSimpleName(), "requestScreenShotMsgQueue size = " + requestScreenShotMsgQueue.size());
			//Get the screen shot request message
			try {
				// The timed poll returns null on timeout, so the loop can re-check stop instead of
				// blocking.
				EBookServerMessage serverMessage = requestScreenShotMsgQueue.poll(5, TimeUnit.SECONDS);
				
				if (serverMessage == null)
					continue;
					
				//Only handle the latest request, skip the queued older ones
				if (requestScreenShotMsgQueue.size() > 0) {
					// A newer request is already waiting, so this one is dropped. Only the last
					// request of a burst gets a capture.
					skipMsgNum++;
					continue;
				}
				else {
					if (skipMsgNum != 0)
						CommonLogger.log(getClass().getSimpleName(), "Skip number of message = " + skipMsgNum);						
					skipMsgNum = 0;	
				}
				
				messageType = serverMessage.getMessageType();
			} catch (InterruptedException error) {
				error.printStackTrace();
				// An interrupt only skips this pass; the loop runs on until stop is set.
				continue;
			}
			
				// The upload happens only when a file was written for this request.
				result = getActivityScreenShotAndSaveFile();
				if (result == true)
					uploadScreenShot();
			}
		
			// Runs once after the loop ends; the FTP client and graphic processor cannot be used
			// afterwards.
			cleanResources();
			CommonLogger.log(getClass().getSimpleName(), "Stop Send screen shot thread!");			
	}
	
	public void shutdown() {
		stop = true;
	}	
	
	/**
	 * Get the screen shot of the associated activity and save it as a temp file in the upload folder 
	 * @return true represents the screen shot is successful and false otherwise
	 */
	private boolean getActivityScreenShotAndSaveFile() {
		boolean result = false;
		Bitmap screenShotBitmap = null;
		
		if (activityStatus == ACTIVITY_IN_FOREGROUND) {
			//Get the view reference of the activity
			try {
				// The decor view covers the whole window; the drawing cache has to be enabled
				// before getDrawingCache returns its bitmap. The UI thread draws the same views,
				// so the cache is built, copied and disabled there, and this thread saves the copy.
				final View view = activity.getWindow().getDecorView();
				FutureTask<Bitmap> capture = new FutureTask<Bitmap>(new Callable<Bitmap>() {
					public Bitmap call() {
						view.setDrawingCacheEnabled(true);
						Bitmap cache = view.getDrawingCache();
						Bitmap copy = (cache == null) ? null : cache.copy(cache.getConfig(), false);
						//Disable the drawing cache
						view.setDrawingCacheEnabled(false);
						return copy;
					}
				});
				activity.runOnUiThread(capture);
				screenShotBitmap = capture.get();
			}
			catch(Exception error){
				screenShotBitmap = null;
				CommonLogger.log("getActivityScreenShotAndSaveFile : error = " + error.getMessage());
				error.printStackTrace();
			}
		}
		else if (activityStatus == ACTIVITY_IN_BACKGROUND) {
			// Placeholder bitmaps are not recycled after saving, unlike the foreground capture.
			screenShotBitmap = graphicProcessor.createColorBitmap(ACTIVITY_IN_BACKGROUND_BITMAP_COLOR);
		}
		else if (activityStatus == ACTIVITY_EXIT) {
			screenShotBitmap = graphicProcessor.createColorBitmap(ACTIVITY_EXIT_BITMAP_COLOR);
		}		
		
		if (screenShotBitmap != null) {
			//Save the captured screen shot into a temp file in the upload folder
			result = saveScreenShotFile(screenShotBitmap);
			
			//Free resource and prevent from memory leak
			if (activityStatus == ACTIVITY_IN_FOREGROUND)
				screenShotBitmap.recycle();
		}
		
		return result;
	}
	
	/**
	 * Save the captured screen shot into a temp file in the upload folder
	 * @param screenShotBitmap the captured screen shot
	 * @return true represents the screen shot is successfully saved and false otherwise
	 */
	private boolean saveScreenShotFile(Bitmap screenShotBitmap) {
		// Stays false for any messageType other than 1009 and 1010, so such requests produce no
		// upload.
		boolean result = false;
		Bitmap thumbnailShotBitmap;
		
		// A fresh time-stamped temp name for each request.
		uploadScreenShotFilePath = uploadPath + FileUtils.getTimeStampFileName(".png");
		// Kept for the size string of full-size uploads.
		screenShotWidth = screenShotBitmap.getWidth();
		screenShotHeight = screenShotBitmap.getHeight();
			
		//Full size screen shot request
		if (messageType == 1009) {
			// The save reports its outcome through getMessageID; only 51001 counts as saved, and
			// 41005 carries an exception message.
			graphicProcessor.saveBitmapIntoFile(screenShotBitmap, uploadScreenShotFilePath, 2);
			if (graphicProcessor.getMessageID() == 51001)
				result = true;
			else if (graphicProcessor.getMessageID() == 41005)
				CommonLogger.log("saveScreenShotFile : Failure on save screen shot file " + graphicProcessor.getExceptionMessage());
			else
				CommonLogger.log("saveScreenShotFile : Failure on save screen shot file " + uploadScreenShotFilePath);
		}
		//Thumbnail screen shot request
		if (messageType == 1010) {
			// A null thumbnail leaves result false and writes no file.
			thumbnailShotBitmap = ViewGraphicProcess.shrinkBitmap(screenShotBitmap, DEFAULT_THUMBNAIL_SCREEN_SHOT_WIDTH, DEFAULT_THUMBNAIL_SCREEN_SHOT_HEIGHT);
			
			if (thumbnailShotBitmap != null) {
				graphicProcessor.saveBitmapIntoFile(thumbnailShotBitmap, uploadScreenShotFilePath, 2);
				if (graphicProcessor.getMessageID() == 51001)
					result = true;
				else if (graphicProcessor.getMessageID() == 41005)
					CommonLogger.log("saveScreenShotFile : Failure on save thumbnail shot file " + graphicProcessor.getExceptionMessage());
				else
					CommonLogger.log("saveScreenShotFile : Failure on save thumbnail shot file " + uploadScreenShotFilePath);			
				
				//Free resource and prevent from memory leak
				thumbnailShotBitmap.recycle();
			}
		}		
		
		return result;
	}
	
	/**
	 * Rename the screen shot temp file to the specified file name, upload it and send upload screen shot notification to EBook server
	 */
	private void uploadScreenShot() {
		String screenShotType = "SCREEN_SEND_SMALL";
		// Thumbnail uploads always report the fixed bounds, not the shrunk bitmap's actual size.
		String fileSize = Integer.toString(DEFAULT_THUMBNAIL_SCREEN_SHOT_WIDTH) + "X" + Integer.toString(DEFAULT_THUMBNAIL_SCREEN_SHOT_HEIGHT);
		// Key pattern yyyyMMddhhmmssSSS_<deviceOID>_9999.png; hh gives a 12-hour clock hour.
		String uploadFileKey = DateUtils.getCurrentDateString("yyyyMMddhhmmssSSS") + "_" + ebookClient.getDeviceOID() + "_9999" + ".png";
		String realScreenShotFilePath = uploadPath + uploadFileKey;
		boolean result;
		int messageID;
		String exceptionMessage;
		
		//Rename the screen shot file to the real file path
		FileUtils.moveFile(uploadScreenShotFilePath, realScreenShotFilePath);
				
		if (messageType == 1009)
			screenShotType = "SCREEN_SEND_FULL";
		if (messageType == 1010)
			screenShotType = "SCREEN_SEND_SMALL";		
		if (messageType == 1009)
			fileSize = Integer.toString(screenShotWidth) + "X" + Integer.toString(screenShotHeight);
		
		CommonLogger.startTimeLog();
		// The notification is sent only after accessFile returns true.
		result = uploadFTPClient.accessFile(1001, realScreenShotFilePath);
		//Upload fail
		if (result != true)	{
			messageID = uploadFTPClient.getMessageID();
			exceptionMessage = uploadFTPClient.getExceptionMessage();
			CommonLogger.log(getClass().getSimpleName(), "Upload file fail = " + messageID + " " + exceptionMessage);
		}
		else {							
			ebookClient.sendScreenShotUploadNotification(uploadFileKey, screenShotType, fileSize);
			messageID = ebookClient.getMessageID();
			exceptionMessage = ebookClient.getExceptionMessage();
			// 52000 is the only status treated as success.
			if (messageID != 52000)
				CommonLogger.log(getClass().getSimpleName(), "Send screen shot upload notification error : " + exceptionMessage);
			else
				CommonLogger.log("Upload screen shot success!");			
	    }
	}	
	
	private void cleanResources() {
		uploadFTPClient = null;		
		graphicProcessor.destroy();
		graphicProcessor = null;
	}	
}
