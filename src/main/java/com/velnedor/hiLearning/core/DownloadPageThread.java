/*
 * Runs a background worker that takes page-download requests from a blocking queue, fetches the
 * page images over the FTP client into the download directory, decodes and resizes or composites
 * each one, saves it into the workbook and reports progress and results to the main thread through
 * its Handler. The setters, above all setMainActivity (which reads the handler, display size and
 * ratio and builds the graphic processor) and setServerMsgQueue, must be called before start().
 * Per-request state such as fileKey, messageType and saveFileResultCode lives in fields, so run,
 * processPartialPage and the append helpers share it. shutdown sets a volatile flag that each loop
 * checks, and cleanResources runs once when run exits.
 */
package com.velnedor.hiLearning.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;

import com.velnedor.commonUI.ViewGraphicProcess;
import com.velnedor.device.SystemInfoUtils;
import com.velnedor.file.FileProcess;
import com.velnedor.graphic.interfaceDef.GraphicInterface;
import com.velnedor.hiLearning.HiLearningMainActivity;
import com.velnedor.hiLearning.R;
import com.velnedor.hiTeach.EBookFTPClient;
import com.velnedor.hiTeach.interfaceDef.HiTeachInterface;
import com.velnedor.hiTeach.metadata.EBookServerMessage;
import com.velnedor.utils.CommonLogger;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

public class DownloadPageThread extends Thread implements HiTeachInterface, GraphicInterface {
	private BlockingQueue<EBookServerMessage> serverMsgQueue;
	private SynchronousQueue<Boolean> synchronousQueue;
	private HiLearningMainActivity mainActivity;
	private Handler mainThreadHandler;
	private EBookFTPClient ftpClient;
	private ViewGraphicProcess graphicProcessor;
	private FileProcess fileProcessor;
	/**
	 * Written by shutdown from another thread and read in every loop here, so it is volatile; once
	 * true, run finishes its current step, skips sending results and releases resources.
	 */
	private volatile boolean stop = false;
	/**
	 * When false, run takes no new requests and the download retry loops break out early; it is
	 * switched from outside through setEnableProcess.
	 */
	private volatile boolean enableProcess = true;
	private Point displayDimension;
	/**
	 * Set by resizeAndSaveFullPage from each decoded full page; -1 means the page already matched
	 * a display dimension or no page has been measured yet.
	 */
	private float aspectRatio = -1;
	private float tabletToIWBRatio = 1;
	private String downloadPath;
	private String workbookPath;
	private String shrinkedWorkbookPath;
	private String fileKey;
	private String partialPageFileName;
	private int fileCount;
	private int messageType;
	private int senderID;
	/**
	 * Millisecond step for the staggered start delay in run; 0 or less skips the delay.
	 */
	private int downloadInitialDelayBase = 120;
	/**
	 * Milliseconds slept after each failed download attempt, including the last one.
	 */
	private int downloadRetryDelay = 480;
	/**
	 * oomNumOfRetry and oomRetryDelay drive the decode retry loop in appendDownloadPage; left at 0
	 * they give one decode attempt and no pause.
	 */
	private int oomNumOfRetry;
	private int oomRetryDelay;
	/**
	 * Result of the last savePageImageIntoFile call; run reports it as the failure reason after a
	 * failed append, and appendDownloadPage skips its recovery copy when it is 41005. It keeps its
	 * value across pages and requests.
	 */
	private int saveFileResultCode;
	private boolean isResizeDownloadPage = true;
	/**
	 * Shared by every method that posts to the handler; each send obtains a fresh Message into it
	 * first.
	 */
	private Message msg;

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

	public void setOOMRetryParameters(int numOfRetry, int retryDelay) {
		this.oomNumOfRetry = numOfRetry;
		this.oomRetryDelay = retryDelay;
	}

	public void setMainActivity(HiLearningMainActivity mainActivity) {
		this.mainActivity = mainActivity;
		this.mainThreadHandler = mainActivity.getMainThreadHandler();
		this.displayDimension = mainActivity.getDisplayDimension();
		this.tabletToIWBRatio = mainActivity.getTabletToIWBRatio();
		isResizeDownloadPage = mainActivity.isResizeDownloadPage();
		// The processor is sized to the display and must exist before run starts, since the append
		// path and cleanResources use it directly.
		this.graphicProcessor = new ViewGraphicProcess(displayDimension.x, displayDimension.y, mainActivity,
				R.drawable.blank_thumbnail);
	}

	public void setWorkbookSpacePath(String workbookPath, String shrinkedWorkbookPath, String downloadPath) {
		this.workbookPath = workbookPath;
		this.shrinkedWorkbookPath = shrinkedWorkbookPath;
		this.downloadPath = downloadPath;
	}

	public void setEnableProcess(boolean enableProcess) {
		this.enableProcess = enableProcess;
		CommonLogger.log(getClass().getSimpleName(),
				"Download page process is " + (enableProcess ? "enabled" : "disabled"));
	}

	@Override
	public void run() {
		EBookServerMessage serverMessage;
		boolean isDownloadOK;
		boolean isAppendOK;
		int retryCount;
		int fileIndex;
		int appendPageCount;
		int downloadResultCode;
		String downloadError;
		String retryDelay;

		CommonLogger.log(getClass().getSimpleName(), "Start Download page thread!");

		while (!stop) {
			if (!enableProcess)
				continue;

			try {
				// The 5-second timeout lets the loop recheck stop at least that often while the
				// queue is empty.
				serverMessage = serverMsgQueue.poll(5, TimeUnit.SECONDS);
				if (serverMessage == null) {
					continue;
				} else {
					fileKey = serverMessage.getFileKey();
					fileCount = serverMessage.getFileCount();
					messageType = serverMessage.getMessageType();
					senderID = serverMessage.getSenderID();
					// The full name is kept for partial pages, which are fetched as-is; the part
					// before the first dot names the numbered page files, e.g. "abc.png" gives
					// "abc" and pages "abc_0.png", "abc_1.png". A name with no dot makes substring
					// throw.
					partialPageFileName = fileKey;
					fileKey = fileKey.substring(0, fileKey.indexOf('.'));
					CommonLogger.log(getClass().getSimpleName(), "DownloadThread : Get fileCount/fileKey = " + fileCount
							+ "/" + fileKey);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				continue;
			}

			sendMessageToShowHint(messageType, fileCount, senderID);

			if (downloadInitialDelayBase > 0) {
				// Staggers clients by roster ID: roster 7 with base 120 sleeps 7 % 5 * 120 = 240
				// ms, so the delay takes one of five values from 0 to four times the base.
				long initialDelay = mainActivity.getRosterID() % 5 * downloadInitialDelayBase;
				CommonLogger.log(getClass().getSimpleName(), "Initial delay/retry delay = " + initialDelay + "/"
						+ downloadRetryDelay);
				try {
					sleep(initialDelay);
				} catch (InterruptedException e) {
				}
			}

			// partial page message
			if (messageType == 1102) {
				// Partial pages take their own single-file download and append path, then the loop
				// goes back to the queue.
				processPartialPage();
				continue;
			} else {
				SystemInfoUtils.reportMemoryUsage(getClass().getSimpleName(), "");
			}

			CommonLogger.log(getClass().getSimpleName(), "Start page download...");
			CommonLogger.startTimeLog();
			// Pages are fetched in order from index 0 and the outer loop advances only after the
			// inner loop succeeds, so the first page that exhausts its retries ends the whole
			// request.
			downloadCheck: for (fileIndex = 0;;) {
				// With downloadNumOfRetry = 2 a page gets three attempts: each failure sleeps
				// downloadRetryDelay and bumps retryCount, and the loop leaves when retryCount
				// reaches 3.
				for (retryCount = 0;;) {
					if (retryCount > 0) {
						retryDelay = "Download page " + fileIndex + " retry " + retryCount;
						CommonLogger.log(getClass().getSimpleName(), retryDelay);
					}

					try {
						isDownloadOK = ftpClient.accessFile(1002, fileKey + "_" + fileIndex
								+ ".png");
						downloadResultCode = ftpClient.getMessageID();
						downloadError = ftpClient.getExceptionMessage();
					} catch (Exception e) {
						isDownloadOK = false;
						downloadResultCode = 41003;
						downloadError = e.getMessage();
					}

					if (!isDownloadOK) {
						if (downloadResultCode == 41005) {
							// no retry on this error code
							break downloadCheck;
						}
						try {
							sleep(downloadRetryDelay);
						} catch (InterruptedException e) {
						}
						retryCount += 1;
					}

					if (stop || isDownloadOK || !enableProcess || retryCount > mainActivity.downloadNumOfRetry)
						break;
				}

				// fileIndex is pre-incremented here, so with fileCount = 3 pages 0, 1 and 2 are
				// fetched; the code left in downloadResultCode decides what follows.
				if (stop || !isDownloadOK || !enableProcess || ++fileIndex >= fileCount)
					break;
			}
			CommonLogger.endTimeLog(getClass().getSimpleName(), "Download pages");

			// Start to append pictures into existed workbook
			isAppendOK = true;
			appendPageCount = 0;
			// Pages are appended only when the last download result code is 53006; any other code,
			// including 41005 or an exhausted retry, goes to the failure report below.
			if (downloadResultCode == 53006) {
				sendMessageToShowHint(51001);
				CommonLogger.startTimeLog();
				// Pages are appended in index order and the loop stops at the first failure, so
				// appendPageCount is the number of pages added before it.
				while (!stop && isAppendOK && appendPageCount < fileCount) {
					isAppendOK = appendDownloadPage(fileKey + "_" + appendPageCount + ".png");
					if (isAppendOK)
						appendPageCount += 1;
				}
				CommonLogger.log(getClass().getSimpleName(), "appendPageCount = " + appendPageCount);

				// get failure reason if any
				if (!isAppendOK) {
					// The save result replaces the download code so the main thread receives the
					// reason the append stopped.
					downloadResultCode = saveFileResultCode;
				}

				if (!stop) {
					// save total page amount
					mainActivity.getWorkbookSynchronizer().savePageMetaToFile();
				}
				CommonLogger.endTimeLog(getClass().getSimpleName(), "Append pages");

				// The key is recorded and persisted even when the append stopped early; the 51002
				// message carries the result code, the appended count and the key.
				mainActivity.getWorkbookSpaceSynchronizer().addDownloadFileKey(fileKey);
				mainActivity.getWorkbookSpaceSynchronizer().saveDownloadFileKeySetToFile();
				msg = mainThreadHandler.obtainMessage(51002, downloadResultCode,
						appendPageCount, fileKey);
				if (!stop)
					mainThreadHandler.sendMessage(msg);
				continue;
			}

			// On failure the message carries the error text instead of the key, an empty string
			// when the client gave none, and appendPageCount is 0.
			msg = mainThreadHandler.obtainMessage(51002, downloadResultCode,
					appendPageCount, (downloadError != null) ? downloadError : "");

			if (stop) {
				CommonLogger.log(getClass().getSimpleName(), "Download failure : interrupted!");
			} else {
				mainThreadHandler.sendMessage(msg);
				CommonLogger.log(getClass().getSimpleName(), "Download failure : " + downloadError);
			}
		}
		// Runs once after the loop ends, releasing the FTP connection and graphic resources.
		cleanResources();
		CommonLogger.log(getClass().getSimpleName(), "Stop Download page thread!");
	}

	public void shutdown() {
		// Only sets the flag; the thread may still be in a poll, sleep or transfer and exits when
		// it next checks stop.
		stop = true;
	}

	/**
	 * Downloads the single file named by partialPageFileName with the same retry count and delay
	 * as full pages, appends it on code 53006, and sends 51002 with a page count of 1 on success
	 * or the error text on download failure; a failed append only closes the time log.
	 */
	private void processPartialPage() {
		boolean isDownloadOK;
		int downloadResultCode;
		int retryCount;
		int appendPageCount = 1;
		String downloadError;
		String retryDelay;

		CommonLogger.startTimeLog();
		for (retryCount = 0;;) {
			if (retryCount > 0) {
				retryDelay = "Download partial page  retry " + retryCount;
				CommonLogger.log(getClass().getSimpleName(), retryDelay);
			}

			try {
				isDownloadOK = ftpClient.accessFile(1002, partialPageFileName);
				downloadResultCode = ftpClient.getMessageID();
				downloadError = ftpClient.getExceptionMessage();
			} catch (Exception e) {
				isDownloadOK = false;
				downloadResultCode = 41003;
				downloadError = e.getMessage();
			}

			if (!isDownloadOK) {
				try {
					sleep(downloadRetryDelay);
				} catch (InterruptedException e) {
				}
				retryCount += 1;
			}

			// Ends on success, when processing is disabled, or after downloadNumOfRetry + 1 failed
			// attempts.
			if (isDownloadOK || !enableProcess || retryCount > mainActivity.downloadNumOfRetry)
				break;
		}
		CommonLogger.endTimeLog(getClass().getSimpleName(), "Download partial page");

		// Start to append pictures into existed workbook
		if (downloadResultCode == 53006) {
			sendMessageToShowHint(51001);
			CommonLogger.startTimeLog();

			if (appendDownloadPage(partialPageFileName)) {
				// save total page amount
				mainActivity.getWorkbookSynchronizer().savePageMetaToFile();
				CommonLogger.endTimeLog(getClass().getSimpleName(), "Append pages");

				mainActivity.getWorkbookSpaceSynchronizer().addDownloadFileKey(partialPageFileName);
				mainActivity.getWorkbookSpaceSynchronizer().saveDownloadFileKeySetToFile();
				msg = mainThreadHandler.obtainMessage(51002, downloadResultCode,
						appendPageCount, partialPageFileName);
				mainThreadHandler.sendMessage(msg);
			} else {
				CommonLogger.endTimeLog(getClass().getSimpleName(), "Append pages");
			}
		} else {
			CommonLogger.log(getClass().getSimpleName(), "Download failure : " + downloadError);
			msg = mainThreadHandler.obtainMessage(51002, downloadResultCode, appendPageCount,
					downloadError != null ? downloadError : "");
			mainThreadHandler.sendMessage(msg);
		}
	}

	// Create image from file and call resize function to resize
	// And call save function to save them into target directory
	private boolean appendDownloadPage(String fileKey) {
		// Returns true when the page was saved or the recovery copy succeeded, and only then adds
		// it to the page metadata.
		Bitmap bitmap;
		boolean result = true;
		int retryCount = 0;
		// These options let the decoder keep pixel data in memory the system may reclaim.
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inPurgeable = true; // Predicate to make the pixel data of the
								// backing store purgeable
		ops.inInputShareable = true;

		// Decodes the downloaded file, retrying after OutOfMemoryError or any other exception:
		// with oomNumOfRetry = 2 it makes up to three attempts, sleeping oomRetryDelay before each
		// retry.
		do {
			FileInputStream fileInputStream;

			if (retryCount > 0) {
				try {
					Thread.sleep(oomRetryDelay);
				} catch (InterruptedException e2) {
				}
				CommonLogger.log(getClass().getSimpleName(), "appendDownloadPage : load image retry = " + retryCount);
			}

			try {
				// loading file to bitmap object
				fileInputStream = new FileInputStream(downloadPath + fileKey);
				bitmap = BitmapFactory.decodeStream(fileInputStream, null, ops);

				try {
					fileInputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} catch (OutOfMemoryError oom) {
				bitmap = null;
				sendMessageToShowHint(61001);
				CommonLogger.log(getClass().getSimpleName(), "appendDownloadPage : Out of memory error on load image");
				// Requests a collection so the next attempt has a better chance of finding room
				// for the bitmap.
				System.gc();
			} catch (Exception photoFileNotFoundException) {
				bitmap = null;
				CommonLogger.log(getClass().getSimpleName(), photoFileNotFoundException.getMessage());
			}

			if (bitmap != null)
				break;

			retryCount += 1;
		} while (retryCount <= oomNumOfRetry);

		if (!stop && bitmap != null) {
			// messageType of the current request picks full-page resizing (1101) or partial-page
			// compositing (1102); any other type leaves result true without saving.
			if (messageType == 1101) {
				result = resizeAndSaveFullPage(bitmap, fileKey);
			} else if (messageType == 1102) {
				result = resizeAndSavePartialPage(bitmap, fileKey);
			}
			bitmap.recycle();
			graphicProcessor.cleanResources();
			System.gc();
		} else {
			result = false; // Mark as failure case
		}

		// fail case
		if (!stop && !result && saveFileResultCode != 41005) {
			fileProcessor.copyFile(downloadPath + fileKey, workbookPath + fileKey);
			if (fileProcessor.getMessageID() == 51007) {
				graphicProcessor.createBlankThumbnail(shrinkedWorkbookPath + fileKey);
				if (graphicProcessor.getMessageID() == 51007) {
					result = true;
				}
			}

			sendMessageToShowHint(61001, fileKey);
			CommonLogger.log(getClass().getSimpleName(), "appendDownloadPage : recover on append page image "
					+ (result ? "success" : "fail"));
		}

		// Metadata is updated only for pages that ended up saved or recovered.
		if (!stop && result) {
			mainActivity.appendPageMeta(fileKey);
		}

		return result;
	}

	private boolean resizeAndSaveFullPage(Bitmap bitmap, String fileKey) {
		Bitmap image;
		boolean result = false;

		// Records the ratio of the decoded size before resizing to the display.
		aspectRatio = calculatePageAspectRatio(new Point(bitmap.getWidth(), bitmap.getHeight()));
		image = graphicProcessor.resizeBitmapByAspectRatio(bitmap);
		if (!stop && image != null) {
			CommonLogger.log(getClass().getSimpleName(), "resized image width/height = " + image.getWidth() + "/"
					+ image.getHeight());
			saveFileResultCode = mainActivity.savePageImageIntoFile(image, fileKey);
			// Only a save code of 51001 counts as success; the code stays in saveFileResultCode
			// either way.
			if (saveFileResultCode == 51001) {
				result = true;
			}
			image.recycle();
			System.gc();
		} else {
			CommonLogger.log(getClass().getSimpleName(), "Resize image fail!");
		}

		return result;
	}

	private boolean resizeAndSavePartialPage(Bitmap bitmap, String fileKey) {
		Bitmap compositeImage;
		// alignment and tabletToIWBRatio are passed to getCompositeBitmap; when
		// isResizeDownloadPage is false, -1 is passed in place of the ratio.
		int alignment = 6802;
		boolean result = false;

		// Compositing needs a base bitmap in the processor; a blank one is made when none exists,
		// and if it is still null an out-of-memory hint is sent.
		if (graphicProcessor.getOrigBitmap() == null)
			graphicProcessor.createBlankBitmap();
		if (graphicProcessor.getOrigBitmap() != null) {
			if (isResizeDownloadPage)
				compositeImage = graphicProcessor.getCompositeBitmap(bitmap, alignment, tabletToIWBRatio);
			else
				compositeImage = graphicProcessor.getCompositeBitmap(bitmap, alignment, -1);
			if (compositeImage != null) {
				saveFileResultCode = mainActivity.savePageImageIntoFile(compositeImage, fileKey);
				if (saveFileResultCode == 51001) {
					result = true;
				}
				graphicProcessor.cleanResources();
				compositeImage.recycle();
				System.gc();
			} else {
				CommonLogger.log(getClass().getSimpleName(),
						"resizeAndSavePartialPage : Out of memory error on composite image");
				sendMessageToShowHint(61001);
			}
		} else {
			CommonLogger.log(getClass().getSimpleName(),
					"resizeAndSavePartialPage : Out of memory error on blank image");
			sendMessageToShowHint(61001);
		}

		return result;
	}

	private float calculatePageAspectRatio(Point fileOrigSize) {
		float ratio = -1;

		// Returns height/width snapped to 0.5625, 0.625 or 0.75 when close, e.g. 1280x800 gives
		// 0.625, other ratios unchanged (1000x700 gives 0.7); if either side equals the display's
		// matching side it stays -1.
		if (fileOrigSize.x != displayDimension.x && fileOrigSize.y != displayDimension.y) {
			ratio = (float) fileOrigSize.y / (float) fileOrigSize.x;

			if (ratio > 0.562 && ratio < 0.563)
				ratio = 0.5625F;
			else if (ratio > 0.62 && ratio < 0.63)
				ratio = 0.625F;
			else if (ratio > 0.745 && ratio < 0.755)
				ratio = 0.75F;
		}

		CommonLogger.log(getClass().getSimpleName(), "page x/y = " + fileOrigSize.x + "/" + fileOrigSize.y + " Ratio = "
				+ ratio);
		return ratio;
	}

	private void sendMessageToShowHint(int handlerMessageID) {
		sendMessageToShowHint(handlerMessageID, -1, -1, null);
	}

	private void sendMessageToShowHint(int handlerMessageID, int arg1, int arg2) {
		sendMessageToShowHint(handlerMessageID, arg1, arg2, null);
	}

	private void sendMessageToShowHint(int handlerMessageID, String dataStr) {
		sendMessageToShowHint(handlerMessageID, -1, -1, dataStr);
	}

	/**
	 * An argument of -1 or null means that Message field is left unset, so these overloads cannot
	 * send a real -1.
	 */
	private void sendMessageToShowHint(int handlerMessageID, int arg1, int arg2, String dataStr) {
		msg = mainThreadHandler.obtainMessage(handlerMessageID);
		if (arg1 != -1)
			msg.arg1 = arg1;
		if (arg2 != -1)
			msg.arg2 = arg2;
		if (dataStr != null)
			msg.obj = dataStr;
		mainThreadHandler.sendMessage(msg);
	}

	private void cleanResources() {
		if (ftpClient != null) {
			// Aborts any transfer in progress before closing the client.
			ftpClient.abortTransfer();
			ftpClient.close();
		}
		ftpClient = null;

		graphicProcessor.destroy();
		graphicProcessor = null;
	}
}
