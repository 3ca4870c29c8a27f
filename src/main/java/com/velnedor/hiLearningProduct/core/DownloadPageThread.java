/*
 * Runs as a background worker that takes download requests from a blocking queue, fetches page
 * images through the FTP client with delayed retries, resizes or composites them into the
 * workbook, and reports progress and results to the main thread as handler messages. Message type
 * 1102 goes through processPartialPage for one named file; any other type downloads fileKey_0.png
 * through fileKey_(fileCount-1).png and then appends them in order through appendDownloadPage. The
 * queue, main activity and workbook paths must be set before start, as run and its helpers use
 * them unchecked. Per-request fields such as fileKey and messageType are written by run and read
 * by the helpers.
 */
package com.velnedor.hiLearningProduct.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;

import com.velnedor.commonui.ViewGraphicProcess;
import com.velnedor.commonutils.device.SystemInfoUtils;
import com.velnedor.commonutils.file.FileProcess;
import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.graphic.interfacedef.GraphicInterface;
import com.velnedor.hiLearningProduct.HiLearningMainActivity;
import com.velnedor.hiLearningProduct.R;
import com.velnedor.hiteach.EBookFTPClient;
import com.velnedor.hiteach.interfacedef.HiTeachInterface;
import com.velnedor.hiteach.metadata.EBookServerMessage;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

public class DownloadPageThread extends Thread implements HiTeachInterface, GraphicInterface {
	/**
	 * Written by shutdown and setEnableProcess from other threads and read by the worker between
	 * steps, hence volatile; neither flag interrupts a transfer or sleep already in progress.
	 */
	private volatile boolean					stop					= false;
	private volatile boolean					enableProcess			= true;
	/**
	 * Delays in milliseconds: the initial delay is this base times the roster ID modulo 5, and the
	 * retry delay is slept after each failed transfer.
	 */
	private int									downloadInitialDelayBase	= 120;
	private int									downloadRetryDelay		= 480;
	/**
	 * Both stay zero until setOOMRetryParameters is called, which gives one decode attempt and no
	 * sleep in appendDownloadPage.
	 */
	private int									oomNumOfRetry;
	private int									oomRetryDelay;
	/**
	 * Result code of the last savePageImageIntoFile call; run puts it in the reply when an append
	 * fails, and appendDownloadPage skips its recovery copy when it equals 41005.
	 */
	private int									saveFileResultCode;
	/**
	 * Reused for every handler message this thread sends; only the worker thread writes it.
	 */
	private Message								msg;
	private float								aspectRatio				= -1.0F;
	private float								tabletToIWBRatio		= 1.0F;
	private boolean								isResizeDownloadPage	= true;
	private EBookFTPClient						ftpClient;
	private FileProcess							fileProcessor;
	private Point								displayDimension;
	private BlockingQueue<EBookServerMessage>	serverMsgQueue;
	private SynchronousQueue<Boolean>			synchronousQueue;
	private HiLearningMainActivity				mainActivity;
	private Handler								mainThreadHandler;
	private ViewGraphicProcess					graphicProcessor;
	/**
	 * Per-request state set by run for each queued message: fileKey loses its extension,
	 * partialPageFileName keeps the full name, and messageType selects the resize path in
	 * appendDownloadPage.
	 */
	private String								fileKey;
	private int									fileCount;
	private String								partialPageFileName;
	private int									messageType;
	private int									senderID;
	private String								workbookPath;
	private String								shrinkedWorkbookPath;
	private String								downloadPath;
	
	public DownloadPageThread(EBookFTPClient ftpClient) {
		this.ftpClient = ftpClient;
		fileProcessor = FileProcess.getInstance();
	}
	
	public void setServerMsgQueue(BlockingQueue<EBookServerMessage> serverMsgQueue) {
		this.serverMsgQueue = serverMsgQueue;
	}
	
	public void setSynchronousQueue(SynchronousQueue<Boolean> synchronousQueue) {
		this.synchronousQueue = synchronousQueue;
	}
	
	public void setDownloadInitialDelayBase(int downloadInitialDelayBase) {
		this.downloadInitialDelayBase = downloadInitialDelayBase;
	}
	
	public void setDownloadRetryDelay(int downloadRetryDelay) {
		this.downloadRetryDelay = downloadRetryDelay;
	}
	
	public void setOOMRetryParameters(int numOfRetry, int delayTime) {
		this.oomNumOfRetry = numOfRetry;
		this.oomRetryDelay = delayTime;
	}
	
	/**
	 * Must be called before start: it caches the handler, display size and IWB ratio, and builds
	 * the graphic processor that the append helpers and cleanResources use without null checks.
	 */
	public void setMainActivity(HiLearningMainActivity mainActivity) {
		this.mainActivity = mainActivity;
		this.mainThreadHandler = mainActivity.getMainThreadHandler();
		this.displayDimension = mainActivity.getDisplayDimension();
		this.tabletToIWBRatio = mainActivity.getTabletToIWBRatio();
		this.isResizeDownloadPage = mainActivity.isResizeDownloadPage();
		// Construct the class to process image
		this.graphicProcessor = new ViewGraphicProcess(displayDimension.x, displayDimension.y, 
				mainActivity, R.drawable.blank_thumbnail);
	}
	
	/**
	 * Each path is joined to a file name by plain concatenation, so each must end with a
	 * separator.
	 */
	public void setWorkbookSpacePath(String workbookPath, String shrinkedWorkbookPath, String downloadPath) {
		this.workbookPath = workbookPath;
		this.shrinkedWorkbookPath = shrinkedWorkbookPath;
		this.downloadPath = downloadPath;
	}
	
	/**
	 * While disabled, run skips queue polling, and any retry or page loop in progress stops at its
	 * next check.
	 */
	public void setEnableProcess(boolean enable) {
		enableProcess = enable;
		CommonLogger.log(getClass().getSimpleName(), "Download page process is " + 
				(enableProcess ? "enabled" : "disabled"));
	}
	
	public void run() {
		EBookServerMessage serverMsg = null;
		boolean returnStatus = false;
		int retryCount;
		
		CommonLogger.log(getClass().getSimpleName(), "Start Download page thread!");
		while (! stop) {
			if (! enableProcess)
				continue;
			try {
				// Wait for a message
				serverMsg = serverMsgQueue.poll(5, TimeUnit.SECONDS);
				if (serverMsg == null)
					continue;
				fileKey = serverMsg.getFileKey();
				// Rejected keys are dropped here because the key is later appended to directory
				// paths.
				if (! isPlainFileName(fileKey)) {
					CommonLogger.log(getClass().getSimpleName(), 
							"DownloadThread : Ignore invalid fileKey = " + fileKey);
					continue;
				}
				fileCount = serverMsg.getFileCount();
				messageType = serverMsg.getMessageType();
				senderID = serverMsg.getSenderID();
				// Example: key "lesson.v2.png" keeps that full name for the partial path while
				// fileKey becomes "lesson", cut at the first dot.
				partialPageFileName = fileKey;
				int dotIndex = fileKey.indexOf('.');
				if (dotIndex >= 0)
					fileKey = fileKey.substring(0, dotIndex);
				CommonLogger.log(getClass().getSimpleName(), 
						"DownloadThread : Get fileCount/fileKey = " + fileCount + "/" + fileKey);
			} 
			catch (InterruptedException e) {
				e.printStackTrace();
				continue;
			}
			// Show "downloading" hint
			sendMessageToShowHint(messageType, fileCount, senderID);
			// Stagger the initial delay by roster ID
			if (downloadInitialDelayBase > 0) {
				// Example: roster ID 7 with base 120 gives 7 % 5 * 120 = 240 ms, so devices spread
				// over five slots from 0 to 480 ms.
				long delayTime = mainActivity.getRosterID() % 5 * downloadInitialDelayBase;
				CommonLogger.log(getClass().getSimpleName(), 
						"Initial delay/retry delay = " + delayTime + "/" + downloadRetryDelay);
				try {
					Thread.sleep(delayTime);
				} 
				catch (InterruptedException e) { }
			}
			// Partial requests skip the page loop entirely; the hint and initial delay above still
			// apply.
			if (messageType == 1102) {
				// Run download/append partial page process
				processPartialPage();
				continue;
			}
			
			// Start download all pages
			SystemInfoUtils.reportMemoryUsage(getClass().getSimpleName(), "");
			CommonLogger.log(getClass().getSimpleName(), "Start page download...");
			CommonLogger.startTimeLog();
			int pageNum = 0;
			int appendPageCount = 0;
			int messageID = 0;
			String exceptionMessage = "";
			// Walks page numbers from 0 and ends only through the break below, once a page fails,
			// processing is disabled, stop is set or fileCount pages are done; even a fileCount of
			// 0 tries page 0 once.
			while (true) {
				retryCount = 0;
				// Retry loop for one page: with downloadNumOfRetry 3, a page that keeps failing is
				// tried 4 times, sleeping downloadRetryDelay after each failure.
				while (true) {
					if (retryCount > 0)
						CommonLogger.log(getClass().getSimpleName(), "Download page " + pageNum + " retry " + retryCount);
					try {
						returnStatus = ftpClient.accessFile(1002, 
								fileKey + "_" + pageNum + ".png");
						messageID = ftpClient.getMessageID();
						exceptionMessage = ftpClient.getExceptionMessage();
					}
					catch (Exception e) {
						returnStatus = false;
						messageID = 41003;
						exceptionMessage = e.getMessage();
					}
					// A failure with messageID 41005 is neither slept on nor counted, and the
					// check below ends the retries at once.
					if ((! returnStatus) && (messageID != 41005)) {
						try {
							Thread.sleep(downloadRetryDelay);
						}
						catch (InterruptedException e) { }
						retryCount++;
					}
					// A cancelled transfer is not retried
					if (stop || returnStatus || (! enableProcess) || (messageID == 41005) || 
							retryCount > mainActivity.downloadNumOfRetry)
						break;
				}
				pageNum++;
				if (stop || (! returnStatus) || (! enableProcess) || pageNum >= fileCount) {
					// Append downloaded page to workbook
					CommonLogger.endTimeLog(getClass().getSimpleName(), "Download pages");
					// The append phase depends only on the message ID from the last transfer
					// attempt; any other value sends a failure reply instead.
					if (messageID == 53006) {
						sendMessageToShowHint(51001);
						CommonLogger.startTimeLog();
						returnStatus = true;
						// Appends pages in order and stops at the first failure, so
						// appendPageCount is the number appended; with fileCount 3 and page 1
						// failing it ends at 1.
						while ((! stop) && returnStatus && appendPageCount < fileCount) {
							returnStatus = appendDownloadPage(fileKey + "_" + appendPageCount + ".png");
							if (returnStatus)
								appendPageCount++;
						}
						CommonLogger.log(getClass().getSimpleName(), "appendPageCount = " + appendPageCount);
						// The reply then carries the save result code rather than the transfer's
						// message ID.
						if (! returnStatus) {
							messageID = saveFileResultCode;
						}
						if (! stop)
							mainActivity.getWorkbookSynchronizer().savePageMetaToFile();
						CommonLogger.endTimeLog(getClass().getSimpleName(), "Append pages");
						// Add downloaded file key to a set
						mainActivity.getWorkbookSpaceSynchronizer().addDownloadFileKey(fileKey);
						mainActivity.getWorkbookSpaceSynchronizer().saveDownloadFileKeySetToFile();
						// The reply gives the appended page count in arg1 and fileKey in obj; it
						// is built even after stop but sent only while running.
						msg = mainThreadHandler.obtainMessage(51002, messageID, appendPageCount, fileKey);
						if (! stop)
							mainThreadHandler.sendMessage(msg);
					}
					else {
						// Failure reply: arg1 is 0 and obj is the exception text, or an empty
						// string when the client gave none.
						msg = mainThreadHandler.obtainMessage(51002, 
								messageID, 0, (exceptionMessage != null) ? exceptionMessage : "");
						if (! stop) {
							mainThreadHandler.sendMessage(msg);
							CommonLogger.log(getClass().getSimpleName(), "Download failure : " + exceptionMessage);
						}
						else
							CommonLogger.log(getClass().getSimpleName(), "Download failure : interrupted!");
					}
					break;
				}
			}
		}
		// Reached only after shutdown; closes the FTP client and releases the graphic processor.
		cleanResources();
		CommonLogger.log(getClass().getSimpleName(), "Stop Download page thread!");
	}
	
	/**
	 * Only sets the flag; run notices it at its next check, after any current transfer, sleep or
	 * poll of up to five seconds.
	 */
	public void shutdown() {
		stop = true;
	}
	
	/**
	 * Accepts a name only if it is non-null, non-empty, not "." or "..", and contains no slash,
	 * backslash or NUL character.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0 && ! name.equals(".") && ! name.equals("..") && 
				name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
	}
	
	/**
	 * Downloads the single file named in the message with the same retry delay. Here every
	 * failure, 41005 included, counts as a retry; the reply's page count is 1, or 0 on a failed download.
	 */
	private void processPartialPage() {
		boolean returnStatus = false;
		int messageID = 0;
		String exceptionMessage = "";
		int retryCount = 0;
		
		CommonLogger.startTimeLog();
		while (true) {
			if (retryCount > 0)
				CommonLogger.log(getClass().getSimpleName(), "Download partial page  retry " + retryCount);
			try {
				returnStatus = ftpClient.accessFile(1002, partialPageFileName);
				messageID = ftpClient.getMessageID();
				exceptionMessage = ftpClient.getExceptionMessage();
			}
			catch (Exception e) {
				returnStatus = false;
				messageID = 41003;
				exceptionMessage = e.getMessage();
			}
			if (! returnStatus) {
				try {
					Thread.sleep(downloadRetryDelay);
				}
				catch (InterruptedException e) { }
				retryCount++;
			}
			// Unlike run, this loop does not check stop, so it ends only when the download
			// succeeds, processing is disabled or downloadNumOfRetry + 1 attempts have failed.
			if (returnStatus || (! enableProcess) || retryCount > mainActivity.downloadNumOfRetry)
				break;
		}
		CommonLogger.endTimeLog(getClass().getSimpleName(), "Download partial page");
		
		// Append downloaded page to workbook
		if (messageID == 53006) {
			sendMessageToShowHint(51001);
			CommonLogger.startTimeLog();
			returnStatus = appendDownloadPage(partialPageFileName);
			if (returnStatus) {
				mainActivity.getWorkbookSynchronizer().savePageMetaToFile();
				CommonLogger.endTimeLog(getClass().getSimpleName(), "Append pages");
				
				// Add downloaded file key to a set
				mainActivity.getWorkbookSpaceSynchronizer().addDownloadFileKey(partialPageFileName);
				mainActivity.getWorkbookSpaceSynchronizer().saveDownloadFileKeySetToFile();
				
				msg = mainThreadHandler.obtainMessage(51002, messageID, 1, partialPageFileName);
				mainThreadHandler.sendMessage(msg);
			}
			else
				CommonLogger.endTimeLog(getClass().getSimpleName(), "Append pages");
		}
		else {
			CommonLogger.log(getClass().getSimpleName(), "Download failure : " + exceptionMessage);
			msg = mainThreadHandler.obtainMessage(51002, 
					messageID, 0, (exceptionMessage != null) ? exceptionMessage : "");
			mainThreadHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Decodes one downloaded file, saves it through the resize path chosen by messageType, and on
	 * failure falls back to copying the raw file plus a blank thumbnail; page metadata is appended
	 * only when one of these succeeds.
	 */
	private boolean appendDownloadPage(String pageFileName) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		boolean success = false;
		Bitmap bitmap;
		int retryCount = 0;
		
		options.inPurgeable = true;
		options.inInputShareable = true;
		// Up to oomNumOfRetry + 1 decode attempts, sleeping oomRetryDelay before each retry; a
		// null decode result, a missing file or any other exception is retried like an
		// out-of-memory error, which also shows hint 61001 and requests garbage collection.
		do {
			// Retry loading if OOM error occurred...
			if (retryCount > 0) {
				try {
					Thread.sleep(oomRetryDelay);
				}
				catch (InterruptedException e) { }
				CommonLogger.log(getClass().getSimpleName(), "appendDownloadPage : load image retry = " + retryCount);
			}
			bitmap = null;
			// Get source file from downloaded directory
			try {
				FileInputStream input = new FileInputStream(downloadPath + pageFileName);
				bitmap = BitmapFactory.decodeStream(input, null, options);
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			catch (OutOfMemoryError e) {
				sendMessageToShowHint(61001);
				CommonLogger.log(getClass().getSimpleName(), "appendDownloadPage : Out of memory error on load image");
				System.gc();
			} 
			catch (Exception e1 ){
				CommonLogger.log(getClass().getSimpleName(), e1.getMessage());
			}
			if (bitmap != null)
				break;
			retryCount++;
		} while (retryCount <= oomNumOfRetry);
		// Message type 1101 resizes to a full page, 1102 composites onto a base page, and any
		// other type counts as success without saving.
		if (! stop && bitmap != null) {
			// Process next step according to message types
			if (messageType == 1101)
				success = resizeAndSaveFullPage(bitmap, pageFileName);
			else if (messageType == 1102)
				success = resizeAndSavePartialPage(bitmap, pageFileName);
			else
				success = true;
			bitmap.recycle();
			graphicProcessor.cleanResources();
			System.gc();
		}
		// Recovery needs both the copy and the blank thumbnail to report 51007 before success is
		// set; it is skipped when the last save code is 41005, and hint 61001 with the file name
		// is sent either way.
		if (! stop && (! success) && saveFileResultCode != 41005) {
			// Job failed, copy the downloaded image and create a blank thumbnail to prevent missing page 
			fileProcessor.copyFile(downloadPath + pageFileName, workbookPath + pageFileName);  // full size image
			if (fileProcessor.getMessageID() == 51007) {
				graphicProcessor.createBlankThumbnail(shrinkedWorkbookPath + pageFileName);  // shrinked image
				if (graphicProcessor.getMessageID() == 51007)
					success = true;
			}
			sendMessageToShowHint(61001, pageFileName);
			CommonLogger.log(getClass().getSimpleName(), 
					"appendDownloadPage : recover on append page image " + (success ? "success" : "fail"));
		}
		if (! stop && success)
			mainActivity.appendPageMeta(pageFileName);
		return success;
	}
	
	/**
	 * Records the page's aspect ratio in the field, resizes through the graphic processor, and
	 * succeeds only when the save returns 51001; a null resize or a stop gives false without
	 * saving.
	 */
	private boolean resizeAndSaveFullPage(Bitmap bitmap, String pageFileName) {
		boolean success = false;
		
		aspectRatio = calculatePageAspectRatio(new Point(bitmap.getWidth(), bitmap.getHeight()));
		Bitmap resizedBitmap = graphicProcessor.resizeBitmapByAspectRatio(bitmap);
		if (! stop && resizedBitmap != null) {
			CommonLogger.log(getClass().getSimpleName(), 
					"resized image width/height = " + resizedBitmap.getWidth() + "/" + resizedBitmap.getHeight());
			saveFileResultCode = mainActivity.savePageImageIntoFile(resizedBitmap, pageFileName);
			if (saveFileResultCode == 51001)
				success = true;
			resizedBitmap.recycle();
			System.gc();
		}
		else 
			CommonLogger.log(getClass().getSimpleName(), "Resize image fail!");
		return success;
	}
	
	/**
	 * Creates the processor's base bitmap if none exists, composites the downloaded image on it
	 * with code 6802, and saves the result; a null base or composite is logged as out of memory
	 * and shows hint 61001.
	 */
	private boolean resizeAndSavePartialPage(Bitmap bitmap, String pageFileName) {
		boolean success = false;
		
		if (graphicProcessor.getOrigBitmap() == null)
			graphicProcessor.createBlankBitmap();
		Bitmap pageBitmap = graphicProcessor.getOrigBitmap();
		if (pageBitmap != null) {
			Bitmap compositeBitmap = null;
			// The ratio argument is tabletToIWBRatio when resizing is enabled and -1 otherwise.
			if (isResizeDownloadPage) {
				compositeBitmap = graphicProcessor.getCompositeBitmap(bitmap, 
						6802, tabletToIWBRatio);
			}
			else {
				compositeBitmap = graphicProcessor.getCompositeBitmap(bitmap, 
						6802, -1.0F);
			}
			if (compositeBitmap != null) {
				saveFileResultCode = mainActivity.savePageImageIntoFile(compositeBitmap, pageFileName);
				if (saveFileResultCode == 51001)
					success = true;
				graphicProcessor.cleanResources();
				compositeBitmap.recycle();
				System.gc();
			}
			else {
				CommonLogger.log(getClass().getSimpleName(), 
						"resizeAndSavePartialPage : Out of memory error on composite image");
				sendMessageToShowHint(61001);
			}
		}
		else {
			CommonLogger.log(getClass().getSimpleName(), 
					"resizeAndSavePartialPage : Out of memory error on blank image");
			sendMessageToShowHint(61001);
		}
		return success;
	}
	
	/**
	 * Returns height over width, snapped to 0.5625, 0.625 or 0.75 when within a narrow band of
	 * them; for example 1000x749 gives 0.749, which lies in (0.745, 0.755) and becomes 0.75.
	 */
	private float calculatePageAspectRatio(Point pageDimension) {
		float pageRatio = (float) pageDimension.y / pageDimension.x;
		float ratio = -1.0F;
		
		// When the page matches the display width or the display height, the ratio stays -1.
		if (pageDimension.x != displayDimension.x && pageDimension.y != displayDimension.y) {
			ratio = pageRatio;
			if (pageRatio > 0.562 && pageRatio < 0.563)
				ratio = 0.5625F;
			else if (pageRatio > 0.620 && pageRatio < 0.630)
				ratio = 0.625F;
			else if (pageRatio > 0.745 && pageRatio < 0.755)
				ratio = 0.75F;
		}
		CommonLogger.log(getClass().getSimpleName(), 
				"page x/y = " + pageDimension.x + "/" + pageDimension.y + " Ratio = " + ratio);
		return ratio;
	}
	
	private void sendMessageToShowHint(int messageType) {
		sendMessageToShowHint(messageType, -1, -1, null);
	}
	
	private void sendMessageToShowHint(int messageType, int pageCount, int senderID) {
		sendMessageToShowHint(messageType, pageCount, senderID, null);
	}
	
	private void sendMessageToShowHint(int messageType, String pageFileName) {
		sendMessageToShowHint(messageType, -1, -1, pageFileName);
	}
	
	/**
	 * A pageCount or senderID of -1 and a null name mean leave unset, so those fields keep the
	 * defaults of a freshly obtained message and a real -1 cannot be sent.
	 */
	private void sendMessageToShowHint(int messageType, int pageCount, int senderID, String pageFileName) {
		msg = mainThreadHandler.obtainMessage(messageType);
		if (pageCount != -1)
			msg.arg1 = pageCount;
		if (senderID != -1)
			msg.arg2 = senderID;
		if (pageFileName != null)
			msg.obj = pageFileName;
		mainThreadHandler.sendMessage(msg);
	}
	
	/**
	 * Aborts and closes the FTP client before dropping it, then destroys the graphic processor,
	 * which setMainActivity must have created.
	 */
	private void cleanResources() {
		if (ftpClient != null) {
			ftpClient.abortTransfer();
			ftpClient.close();
		}
		ftpClient = null;
		graphicProcessor.destroy();
		graphicProcessor = null;
	}

}
