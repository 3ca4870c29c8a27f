/*
 * Captures the activity screen on request and uploads it as a PNG. run polls
 * requestScreenShotMsgQueue and drops each request that still has a newer one waiting. For the
 * remaining request it captures the decor view on the UI thread, or makes a solid colored bitmap
 * when activityStatus says background or exit, saves it through saveScreenShotFile, renames it,
 * sends it with the FTP client and then sends an HTTP upload notification. activityStatus is
 * changed only by messages sent to threadHandler. run relies on setFTPClient, setUploadPath and
 * initializeThread having been called first, and after shutdown cleanResources releases the FTP
 * client reference and the graphic processor.
 */
package com.velnedor.hiLearningProduct.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.velnedor.commonui.ViewGraphicProcess;
import com.velnedor.commonutils.file.FileUtils;
import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.commonutils.utils.DateUtils;
import com.velnedor.graphic.interfacedef.GraphicInterface;
import com.velnedor.hiteach.EBookFTPClient;
import com.velnedor.hiteach.EBookHTTPClient;
import com.velnedor.hiteach.metadata.EBookServerMessage;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class SendScreenShotThread extends Thread
                                  implements
                                  GraphicInterface
{
    //-------------------------------
    // Private Field(private)
    //-------------------------------

    /** 停止執行緒旗標 */
    private volatile boolean      stop                    = false;
    /** 需求畫面截圖訊息佇列 */
    private BlockingQueue<EBookServerMessage> requestScreenShotMsgQueue;
    /** 伺服器訊息佇列長度 */
    private int                   serverMessageQueueLength;
    /** 上傳 FTP 客戶端 */
    private EBookFTPClient        uploadFTPClient;
    /** 訊息執行緒代理器 */
    private Handler               threadHandler           = new Handler()
    {
        /**
         * This callback will be invoked when the message be received
         * 當訊息送達，便會呼叫此 callback
         */
        @Override
        public void handleMessage(Message msg)
        {
            // The Handler is built without a Looper argument at field initialization, so these
            // messages are handled on the looper of the thread that constructed this object, not
            // on this worker thread. Each known message code sets the matching status, and any
            // other code is ignored.
            if (msg.what == MSG_ACTIVITY_IN_FOREGROUND)
            {
                activityStatus = ACTIVITY_IN_FOREGROUND;
            }
            else if (msg.what == MSG_ACTIVITY_IN_BACKGROUND)
            {
                // In the background state, later requests upload a blue bitmap instead of a real
                // capture.
                activityStatus = ACTIVITY_IN_BACKGROUND;
            }
            else if (msg.what == MSG_ACTIVITY_EXIT)
            {
                // In the exit state, later requests upload a light gray bitmap instead of a real
                // capture.
                activityStatus = ACTIVITY_EXIT;
            }
        }
    };
    /** 活動狀態 */
    private int                   activityStatus;
    /** 上傳路徑  */
    private String                uploadPath;
    /** 上傳備份畫面截圖檔案路徑  */
    private String                uploadScreenShotFilePath;
    /** 主活動 */
    private Activity              activity;
    /** 電子書伺服器客戶端*/
    private EBookHTTPClient       ebookClient;
    /** 螢幕截圖寬度 */
    private int                   screenShotWidth;
    /** 螢幕截圖高度 */
    private int                   screenShotHeight;
    /** 訊息類別 */
    private int                   messageType;
    /** 畫面影像繪圖處理器 */
    private ViewGraphicProcess    graphicProcessor;

    //-------------------------------
    // Public Field(public static final)
    //-------------------------------

    /** 預設縮圖畫面截圖寬 */
    public static final int       DEFAULT_THUMBNAIL_SCREEN_SHOT_WIDTH        = 640;
    /** 預設縮圖畫面截圖高 */
    public static final int       DEFAULT_THUMBNAIL_SCREEN_SHOT_HEIGHT       = 480;

    //-------------------------------
    // Public Field(public static final)
    //-------------------------------

    /** 活動在前景狀態 */
    public static final int  ACTIVITY_IN_FOREGROUND                 = 71001;
    /** 活動在背景狀態 */
    public static final int  ACTIVITY_IN_BACKGROUND                 = 71002;
    /** 活動退出狀態 */
    public static final int  ACTIVITY_EXIT                          = 71003;

    /** 互動白板電子書活動在前景訊息 */
    public static final int MSG_ACTIVITY_IN_FOREGROUND             = 61001;
    /** 互動白板電子書活動在背景訊息 */
    public static final int MSG_ACTIVITY_IN_BACKGROUND             = 61002;
    /** 互動白板電子書退出訊息 */
    public static final int MSG_ACTIVITY_EXIT                      = 61003;

    /** 背景灰色 */
    public static final int ACTIVITY_EXIT_BITMAP_COLOR              = Color.LTGRAY;
    /** 背景藍色 */
    public static final int ACTIVITY_IN_BACKGROUND_BITMAP_COLOR     = Color.BLUE;


    //----------------------------------------
    // Constructor
    //----------------------------------------

    /**
     * 建構子
     *
     * @param requestScreenShotMsgQueue     需求畫面截圖訊息佇列
     * @param serverMessageQueueLength      伺服器訊息佇列長度
     * @param activity                      主活動
     */
    public SendScreenShotThread(BlockingQueue<EBookServerMessage> requestScreenShotMsgQueue,
                                int serverMessageQueueLength,
                                Activity activity)
    {
        // The producer that posts screen shot requests shares this queue; this thread only polls
        // it and reads its size.
        this.requestScreenShotMsgQueue = requestScreenShotMsgQueue;
        // This length is used only to decide when to log a long queue.
        this.serverMessageQueueLength = serverMessageQueueLength;
        this.activity = activity;
        // Starts in the foreground state, so requests capture the real decor view until a status
        // message says otherwise.
        activityStatus = ACTIVITY_IN_FOREGROUND;
        // The processor created here makes the colored bitmaps and writes the PNG files, and
        // cleanResources destroys it.
        graphicProcessor = new ViewGraphicProcess(activity, -1);
        ebookClient = new EBookHTTPClient();
    }

    /**
     * 設定 FTP客戶端
     * @param uploadFTPClient
     */
    public void setFTPClient(EBookFTPClient uploadFTPClient)
    {
        // This must be set before the first request is processed, because uploadScreenShot calls
        // the client without a null check; cleanResources sets it back to null.
        this.uploadFTPClient = uploadFTPClient;
    }

    /**
     * 設定上傳備份路徑
     * @param uploadPath
     */
    public void setUploadPath(String uploadPath)
    {
        // Saved and renamed files are built by appending a file name directly to this string, so
        // it needs its own trailing separator; for example "/data/up/" gives
        // "/data/up/<name>.png".
        this.uploadPath           = uploadPath;
    }

    /**
     * 初始化執行緒
     *
     * @param   ebookServerIP                       電子書伺服器 IP
     * @param   ebookServerPort                     電子書伺服器埠號 (空字串: IP 已含埠號)
     * @param   deviceOID                           裝置唯一識別碼
     * @param   connectionTimeout                   連線 timeout 時間
     * @param   isDebugMode                         除錯模式旗標
     */
    public void initializeThread(String ebookServerIP,
                                 String ebookServerPort,
                                 int deviceOID,
                                 int connectionTimeout,
                                 boolean isDebugMode)
    {
        // Per the parameter notes, an empty port string means the IP already carries the port.
        ebookClient.setServerIP(ebookServerIP, ebookServerPort);
        ebookClient.setDeviceOID(deviceOID);
        ebookClient.setConnectionTimeout(connectionTimeout);
        // The read timeout is the connection timeout plus 5000; for example, 10000 becomes 15000.
        ebookClient.setReadTimeout(connectionTimeout + 5000);
        ebookClient.setDebugMode(isDebugMode);
    }

    /**
     * 設定裝置唯一識別碼
     *
     * @param deviceOID
     */
    public void setEbookHTTPClientDeviceOID(int deviceOID)
    {
        // The OID also goes into the uploaded file name built in uploadScreenShot, so changing it
        // affects both the name and the notification.
        ebookClient.setDeviceOID(deviceOID);
    }

    //----------------------------------------
    // Public Method
    //----------------------------------------

    public Handler getThreadHandler()
    {
        // Callers send MSG_ACTIVITY_IN_FOREGROUND, MSG_ACTIVITY_IN_BACKGROUND or MSG_ACTIVITY_EXIT
        // to this handler to choose what the next capture produces.
        return threadHandler;
    }

    @Override /* run */
    public void run()
    {
        CommonLogger.log(getClass().getSimpleName(),
                         "Start Send screen shot thread!"                      );

        // Counts requests dropped because a newer one was already waiting; it is logged and reset
        // when a request is finally processed.
        int numberOfSkippedMsg = 0;

        while(true)
        {
            // The flag is checked only here, so after shutdown the thread ends once the current
            // poll (up to 5 seconds) or the current capture and upload finish.
            if (stop)
            {
                break;
            }

            if (activityStatus == ACTIVITY_IN_BACKGROUND)
            {
            }

            // ..........................................
            // Check message queue length
            // ..........................................

            if (requestScreenShotMsgQueue.size() > serverMessageQueueLength / 2)
            {
                // Integer division halves the limit: with a length of 20, a line is logged on
                // every pass while more than 10 requests are waiting.
                CommonLogger.log(getClass().getSimpleName(),
                        "requestScreenShotMsgQueue size = " + requestScreenShotMsgQueue.size());
            }

            try
            {
                // .......................................
                // Try to take a message
                // .......................................

                EBookServerMessage message =
                    requestScreenShotMsgQueue.poll(5, TimeUnit.SECONDS);

                // A null means 5 seconds passed with no request; looping back lets the stop flag
                // be checked again.
                if (message == null)
                {
                    continue;
                }

                // .......................................
                // Skip optimization(last only)
                // .......................................

                if(requestScreenShotMsgQueue.size() > 0)
                {
                    // Only the last request of a burst is served. With three requests queued, the
                    // first two are counted as skipped and the third triggers the capture, which
                    // logs "Skip number of message = 2".
                    ++numberOfSkippedMsg;
                    continue;
                }

                if(numberOfSkippedMsg != 0)
                {
                    CommonLogger.log(getClass().getSimpleName(),
                            "Skip number of message = " + numberOfSkippedMsg);
                    numberOfSkippedMsg = 0;
                }

                // .......................................
                // Take and upload screen shot
                // .......................................

                messageType = message.getMessageType();
                // messageType is stored in a field before capturing because saveScreenShotFile and
                // uploadScreenShot both read it; the upload runs only when a file was saved.
                if(getActivityScreenShotAndSaveFile())
                {
                    uploadScreenShot();
                }

            }
            catch (InterruptedException e)
            {
                // An interrupt does not end the thread; only the stop flag does.
                e.printStackTrace();
                continue;
            }

        }

        // ..................................
        // Clean Resources
        // ..................................

        cleanResources();

        CommonLogger.log(getClass().getSimpleName(),
                         "Stop Send screen shot thread!"                       );
    }

    /**
     * Shutdown the thread.
     * 停止執行緒
     */
    public void shutdown()
    {
        stop = true;
    }

    //----------------------------------------
    // private Method
    //----------------------------------------

    /**
     * 取得畫面截圖並儲存為檔案
     *
     * @return 成功旗標
     */
    private boolean getActivityScreenShotAndSaveFile()
    {
        // Picks the bitmap source from activityStatus. Foreground copies the decor view drawing
        // cache; background and exit ask graphicProcessor for a colored bitmap. Returns false when
        // no bitmap is obtained or saving fails.
        Bitmap     activityBitmap      = null;
        boolean    isSuccess           = false;

        if (activityStatus == ACTIVITY_IN_FOREGROUND)
        {
            try
            {
                // ..............................
                // Get root view
                // ..............................

                final View activityRootView = activity.getWindow().getDecorView();

                // ..............................
                // Get bitmap from root view
                // ..............................

                // The UI thread draws the same views, so the cache is built, copied and turned off
                // there, and this thread saves the copy. getDrawingCache can return null, for
                // example before layout. The method then saves nothing and returns false.
                FutureTask<Bitmap> capture = new FutureTask<Bitmap>(new Callable<Bitmap>()
                {
                    public Bitmap call()
                    {
                        activityRootView.setDrawingCacheEnabled(true);
                        Bitmap cache = activityRootView.getDrawingCache();
                        // The copy is a separate immutable bitmap, so this thread can still save
                        // it after the view's cache is disabled on the next line.
                        Bitmap copy = (cache == null) ? null : cache.copy(cache.getConfig(), false);
                        activityRootView.setDrawingCacheEnabled(false);
                        return copy;
                    }
                });
                // runOnUiThread runs the task at once when called from the UI thread and otherwise
                // posts it. get then blocks this worker until the task has run, and any exception
                // thrown inside call arrives wrapped and is caught below.
                activity.runOnUiThread(capture);
                activityBitmap = capture.get();
            }
            catch (Exception e)
            {
                // Any failure, including an interrupted get, leaves activityBitmap null, so
                // nothing is saved or uploaded for this request.
                CommonLogger.log("getActivityScreenShotAndSaveFile : error = " + e.getMessage());
                e.printStackTrace();
            }
        }
        else if(activityStatus == ACTIVITY_IN_BACKGROUND)
        {
            // activity in background status
            activityBitmap = graphicProcessor.createColorBitmap(ACTIVITY_IN_BACKGROUND_BITMAP_COLOR);
        }
        else if(activityStatus == ACTIVITY_EXIT)
        {
            // activity exit status
            activityBitmap = graphicProcessor.createColorBitmap(ACTIVITY_EXIT_BITMAP_COLOR);
        }

        // A status other than the three known ones also leaves the bitmap null, and the method
        // returns false.
        if (activityBitmap != null)
        {
            // Got the screen shot bitmap
            isSuccess = saveScreenShotFile(activityBitmap);

            // ..............................
            // Recycle the bitmap
            // ..............................

            if (activityStatus == ACTIVITY_IN_FOREGROUND)
            {
                // Recycling must come after saveScreenShotFile, which reads the pixels. Only the
                // copy of the drawing cache is recycled here.
                activityBitmap.recycle();
            }
        }

        return isSuccess;
    }

    /**
     * 儲存畫面截圖檔案
     *
     * @return 成功旗標
     */
    private boolean saveScreenShotFile(Bitmap screenShotBitmap)
    {
        // Only message types 1009 and 1010 write a file; any other type leaves this false, so run
        // skips the upload.
        boolean isSuccess = false;

        // ..............................................
        // Save screen shot file
        // ..............................................

        uploadScreenShotFilePath = uploadPath +
                FileUtils.getTimeStampFileName(".png");

        // The size is taken from the captured bitmap before any shrinking, and uploadScreenShot
        // reports it as the resolution for type 1009.
        screenShotWidth = screenShotBitmap.getWidth();
        screenShotHeight = screenShotBitmap.getHeight();

        // Type 1009 saves the bitmap at its captured size.
        if(messageType == 1009)
        {
            //Save original size screen shot to file
            graphicProcessor.saveBitmapIntoFile(screenShotBitmap,
                                                uploadScreenShotFilePath,
                                                2);
            // Only processor message ID 51001 counts as success. For 41005 the processor's
            // exception text is logged, and for any other ID the target path is logged.
            if(graphicProcessor.getMessageID() == 51001)
            {
                isSuccess = true;
            }
            else
            {
                if(graphicProcessor.getMessageID() == 41005)
                {
                    CommonLogger.log("saveScreenShotFile : Failure on save screen shot file "
                                    + graphicProcessor.getExceptionMessage());
                }
                else
                {
                    CommonLogger.log("saveScreenShotFile : Failure on save screen shot file "
                    + uploadScreenShotFilePath);
                }
                isSuccess = false;
            }
        }

        // Type 1010 saves a shrunk copy made with the default thumbnail width and height.
        if(messageType == 1010)
        {
            // Save thumbnail size screen shot to file.
            Bitmap thumbnailBitmap = ViewGraphicProcess.shrinkBitmap(
                                           screenShotBitmap,
                                           DEFAULT_THUMBNAIL_SCREEN_SHOT_WIDTH,
                                           DEFAULT_THUMBNAIL_SCREEN_SHOT_HEIGHT);
            // If shrinking yields null, nothing is written and false is returned.
            if(thumbnailBitmap != null)
            {
                graphicProcessor.saveBitmapIntoFile(thumbnailBitmap,
                                                    uploadScreenShotFilePath,
                                                    2);

                if(graphicProcessor.getMessageID() == 51001)
                {
                    isSuccess = true;
                }
                else
                {
                    if(graphicProcessor.getMessageID() == 41005)
                    {
                        CommonLogger.log("saveScreenShotFile : Failure on save thumbnail shot file "
                                       + graphicProcessor.getExceptionMessage());
                    }
                    else
                    {
                        CommonLogger.log("saveScreenShotFile : Failure on save thumbnail shot file "
                                        + uploadScreenShotFilePath);
                    }
                }

                // The thumbnail is recycled here after saving; the captured bitmap is recycled by
                // the caller, and only in the foreground case.
                thumbnailBitmap.recycle();
            }
        }
        return isSuccess;
    }

    /**
     * 上傳畫面截圖
     *
     */
    private void uploadScreenShot()
    {
        // Starts as the thumbnail size "640X480", which is what type 1010 reports; type 1009
        // replaces it with the captured width and height below.
        String resolution = Integer.toString(DEFAULT_THUMBNAIL_SCREEN_SHOT_WIDTH) + "X" +
                Integer.toString(DEFAULT_THUMBNAIL_SCREEN_SHOT_HEIGHT);

        // The name joins a timestamp, the device OID and a fixed suffix; for an OID of 12 it ends
        // in "_12_9999.png".
        String fileName = DateUtils.getCurrentDateString("yyyyMMddhhmmssSSS") + "_" +
                ebookClient.getDeviceOID() +
                "_9999.png";

        String uploadFilePath = uploadPath + fileName;

        // The saved timestamp file is moved to this name in the same upload folder, and the FTP
        // call and the notification use the new path and name.
        FileUtils.moveFile(uploadScreenShotFilePath, uploadFilePath);

        // Type 1009 is labeled full and every other type small; the check that follows sets small
        // again for type 1010.
        String screenShotType = messageType == 1009 ?
                "SCREEN_SEND_FULL" : "SCREEN_SEND_SMALL";

        if(messageType == 1010)
        {
            screenShotType = "SCREEN_SEND_SMALL";
        }

        if(messageType == 1009)
        {
            // For example, a 1280 by 800 capture is reported as "1280X800".
            resolution = Integer.toString(screenShotWidth) + "X" +
                    Integer.toString(screenShotHeight);
        }

        // ..............................................
        // Upload screen shot file
        // ..............................................

        CommonLogger.startTimeLog();
        // When the FTP call fails, its message ID and exception text are logged and the
        // notification is skipped, so a notification is sent only after a successful transfer.
        if(!uploadFTPClient.accessFile(1001,
                uploadFilePath   ))
        {
            int messageID = uploadFTPClient.getMessageID();
            String exceptionMessage = uploadFTPClient.getExceptionMessage();

            CommonLogger.log(getClass().getSimpleName(),
                    "Upload file fail = " + messageID + " " + exceptionMessage);
        }
        else
        {
            // ..............................................
            // Send upload notification
            // ..............................................
            ebookClient.sendScreenShotUploadNotification(fileName, screenShotType, resolution);

            // The HTTP client's result is read right after the call: 52000 is treated as success,
            // and any other value logs the exception text.
            int messageID = ebookClient.getMessageID();
            String exceptionMessage = ebookClient.getExceptionMessage();

          if(messageID != 52000)
          {
              CommonLogger.log(getClass().getSimpleName(),
                          "Send screen shot upload notification error : " +
                              exceptionMessage      );
          }
          else
          {
              CommonLogger.log("Upload screen shot success!");
          }
        }
    }

    /**
     * 清理資源
     */
    private void cleanResources()
    {
        // Clean FTP client
        uploadFTPClient = null;

        // The processor is destroyed and dropped here, after the loop has ended, so no capture can
        // run after this point.
        graphicProcessor.destroy();
        graphicProcessor = null;
    }
}
