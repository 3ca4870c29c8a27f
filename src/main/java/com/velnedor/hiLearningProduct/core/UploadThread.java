/*
 * Runs one upload job and reports its outcome to mainThreadHandler. setupInputData picks the task
 * type; for multiple pages, one of the setupExtraInputData methods must also supply the page keys,
 * paths and graphic processor before start. run calls the matching upload method and retries up to
 * uploadNumOfRetry more times after uploadRetryDelay, with a fresh UploadTimerHandler per attempt
 * that calls shutdown on timeout. Each step writes its result into the shared messageID and
 * exceptionMessage fields; 52000 ends the retries as success, and the final values are sent as
 * message 63001. Another thread can call shutdown to stop the job and abort the FTP transfer.
 */
package com.velnedor.hiLearningProduct.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.velnedor.commonui.ViewGraphicProcess;
import com.velnedor.commonutils.commoninterface.BaseThread;
import com.velnedor.commonutils.file.FileProcess;
import com.velnedor.commonutils.timer.FakeTimerExecutor;
import com.velnedor.commonutils.utils.BitmapUtil;
import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.graphic.interfacedef.GraphicInterface;
import com.velnedor.hiLearningProduct.metadata.PageContentSynchronizer;
import com.velnedor.hiteach.EBookFTPClient;
import com.velnedor.hiteach.EBookHTTPClient;
import com.velnedor.hiteach.interfacedef.HiTeachInterface;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class UploadThread extends Thread
                          implements
                          BaseThread    ,
                          HiTeachInterface,
                          GraphicInterface
{
    //----------------------------------------
    // Public Field
    //----------------------------------------

    //  ..........................................................................
    // Upload task type -
    //   Default is upload multiple pages
    //  ..........................................................................

    /**
     * 上傳多個頁
     */
    public static final int MULTIPLEPAGES                 = 1001;
    /**
     * 上傳示範頁
     */
    public static final int DEMOPAGE                      = 1003;
    /**
     * 上傳檔案
     */
    public static final int FILE                          = 1002;

    //----------------------------------------
    // Private Field
    //----------------------------------------

    /** 停止執行緒旗標      */
    private volatile boolean      stop                    = false;
    /** 工作類別            */
    private int                   taskType                = MULTIPLEPAGES;
    /** 訊息辨識碼          */
    private int                   messageID               = 41002;
    /** 例外訊息文字        */
    private String                exceptionMessage        = null;
    /** 上傳 FTP 客戶端     */
    private EBookFTPClient        uploadFTPClient;
    /** 電子書伺服器客戶端   */
    private EBookHTTPClient       ebookClient;
    /** 主用廣域代理器      */
    private Handler               mainThreadHandler;
    /** 訊息執行緒代理器     */
    private Handler               threadHandler           = new Handler()
    {
        /**
         * This callback will be invoked when the message be received
         * 當訊息送達，便會呼叫此 callback
         */
        @Override
        public void handleMessage(Message msg)
        {
            // Message 62001 creates a FakeTimerExecutor tied to this thread, and other codes are
            // ignored. Because this Handler is built without a Looper argument, it is bound to the
            // looper of the thread that constructs this object.
            if (msg.what == 62001)
            {
                // ..........................................
                // Start a fake timer executor
                // ..........................................

                new FakeTimerExecutor(UploadThread.this);
            }
        }
    };
    /** 上傳路徑            */
    private String                uploadPath;
    /** 工作簿路徑          */
    private String                workbookPath;
    /** 選取頁面鍵值列表頁   */
    private List<String>          selectedPageKeyList;
    /** 頁面影像            */
    private Bitmap                pageImage;
    /** 上傳檔案鍵值        */
    private String                uploadFileKey;
    /** 來源檔案路徑        */
    private String                sourceFilePath;
    /** 檔案路徑            */
    private String                filePath;
    /** 壓縮檔案路徑        */
    private String                packFilePath;
    /** 畫面影像繪圖處理器   */
    private ViewGraphicProcess    graphicProcessor;
    /** 工作區 ID           */
    private int                   workAreaID              = -1;
    /** 分組 ID             */
    private int                   groupID                 = -1;
    /** 電子書頁面內容同步器 */
    private PageContentSynchronizer pageContentSynchronizer;
    /** 合成位元圖*/
    private Bitmap                compositedImage         = null;

    /** 定時執行緒代理器     */
    private UploadTimerHandler    uploadTimerHandler;  // 上傳定時器
    /** 上傳逾時時間        */
    private int                   uploadTimeout;
    /** 上傳重試間隔時間    */
    private int                   uploadRetryDelay        = DEFAULT_UPLOAD_RETRY_DELAY;
    /** 上傳重試次數        */
    private int                   uploadNumOfRetry        = 3;
    /** 關閉原因             */
    private int                   shutdownReason;

    //----------------------------------------
    // Public Static Field
    //----------------------------------------

    /** 預設上傳重試間隔時間 */
    public static final int       DEFAULT_UPLOAD_RETRY_DELAY = 2000;

    //----------------------------------------
    // Constructor
    //----------------------------------------

    /**
     * 建構子
     *
     * @param uploadFTPClient               上傳 FTP 客戶端
     * @param ebookClient                   電子書伺服器客戶端
     * @param mainThreadHandler             主用執行緒代理器
     * @param uploadTimeout                 上傳逾時時間
     */
    public UploadThread(EBookFTPClient uploadFTPClient,
                        EBookHTTPClient ebookClient,
                        Handler mainThreadHandler,
                        int uploadTimeout)
    {
        this.uploadFTPClient    = uploadFTPClient;
        this.ebookClient        = ebookClient;
        // This handler receives the retry progress message 63002 and the final result 63001 from
        // run.
        this.mainThreadHandler  = mainThreadHandler;
        // The timeout is passed to each attempt's UploadTimerHandler.
        this.uploadTimeout      = uploadTimeout;
        // Each thread gets its own synchronizer; its workbook path is set later by either
        // setupExtraInputData method.
        this.pageContentSynchronizer = new PageContentSynchronizer();
        this.pageContentSynchronizer.setDebugMode(true);
    }

    //----------------------------------------
    // Public Method
    //----------------------------------------

    /**
     * 設定輸入資料
     *
     * @param taskType          工作類別
     * @param sourceFilePath    來源檔案路徑
     * @param filePath          檔案路徑
     * @param packFilePath      壓縮檔案路徑
     * @param uploadFileKey     上傳檔案鍵值
     */
    public void setupInputData(int    taskType       ,
                               String sourceFilePath ,
                               String filePath       ,
                               String packFilePath   ,
                               String uploadFileKey    )
    {
        // Only the paths that the chosen task reads are stored: FILE keeps sourceFilePath and
        // filePath, DEMOPAGE keeps filePath and packFilePath, and MULTIPLEPAGES keeps only
        // packFilePath. An unknown type stores filePath and the key, but run then calls no upload
        // method, so messageID keeps its last value (41002 if untouched) and every retry runs
        // without success.
        this.taskType       = taskType      ;

        if(taskType == FILE)
        {
            this.sourceFilePath = sourceFilePath;
        }

        if(taskType != MULTIPLEPAGES)
        {
            this.filePath    = filePath;
        }

        if(taskType == MULTIPLEPAGES || taskType == DEMOPAGE)
        {
            this.packFilePath = packFilePath;
        }

        // The key names the per-page PNGs and the ".apack" pack of multi-page uploads, and it is
        // passed to the server notifications.
        this.uploadFileKey  = uploadFileKey ;
    }

    /**
     * 設定執行緒輸入資料，套用至多頁上傳
     *
     * @param selectedPageKeyList           選取頁面鍵值列表頁
     * @param workbookPath                  工作簿路徑
     * @param uploadPath                    上傳路徑
     * @param graphicProcessor              畫面影像繪圖處理器
     * @param workAreaID                    工作區 ID
     */
    public void setupExtraInputDataForMultiplePageUpload(
                                           List<String>   selectedPageKeyList,
                                           String         workbookPath       ,
                                           String         uploadPath         ,
                                           ViewGraphicProcess graphicProcessor,
                                           int            workAreaID         )
    {
        this.selectedPageKeyList    = selectedPageKeyList   ;
        this.workbookPath           = workbookPath          ;
        this.uploadPath             = uploadPath            ;
        this.graphicProcessor       = graphicProcessor      ;
        // A work area ID other than -1 makes uploadMultiplePages send a work area notification
        // instead of a group one.
        this.workAreaID             = workAreaID            ;
        pageContentSynchronizer.setWorkbookPath(workbookPath);
    }

    /**
     * 設定執行緒輸入資料，套用至多頁分享
     *
     * @param selectedPageKeyList    選取頁面鍵值列表頁
     * @param workbookPath           工作簿路徑
     * @param uploadPath             上傳路徑
     * @param graphicProcessor       畫面影像繪圖處理器
     * @param groupID                分組 ID
     */
    public void setupExtraInputDataForMultiplePageShare(
                                           List<String>   selectedPageKeyList,
                                           String         workbookPath       ,
                                           String         uploadPath         ,
                                           ViewGraphicProcess graphicProcessor,
                                           int            groupID            )
    {
        this.selectedPageKeyList    = selectedPageKeyList   ;
        this.workbookPath           = workbookPath          ;
        this.uploadPath             = uploadPath            ;
        this.graphicProcessor       = graphicProcessor      ;
        // groupID is used only while workAreaID is still -1, because that value is what selects
        // the group notification.
        this.groupID                = groupID               ;
        pageContentSynchronizer.setWorkbookPath(workbookPath);
    }

    /**
     * 設定上傳重試間隔時間
     *
     * @param uploadRetryDelay          上傳重試間隔時間
     */
    public void setUploadRetryDelay(int uploadRetryDelay)
    {
        // The value is passed to Thread.sleep, so it is in milliseconds.
        this.uploadRetryDelay = uploadRetryDelay;
    }

    /** 執行執行緒 */
    public void run()
    {
        // ......................................................................
        // Do upload, if it failed retry up to uploadNumOfRetry times
        // with uploadRetryDelay between tries.
        // ......................................................................

        int numRetry = 0;
        // numRetry is 0 on the first attempt, so the delay and the progress message apply only to
        // retries.
        while (true)
        {
            // ................................................
            // Retry part
            // ................................................

            if (numRetry != 0)
            {
                // ............................................
                // Put a delay in beginning of retry
                // ............................................
                try
                {
                    // An interrupted sleep is only logged, and the retry goes ahead at once.
                    Thread.sleep(uploadRetryDelay);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                // ............................................
                // Print log
                // ............................................

                CommonLogger.log(getClass().getSimpleName(),
                                 "Upload retry " + numRetry     );

                // ............................................
                // Update upload retry count
                // ............................................

                Message uploadMessage =
                          mainThreadHandler.obtainMessage(
                                                 63002,
                                                 numRetry,
                                                 0);
                // The main thread receives 63002 with arg1 set to the retry number, which is 1 for
                // the first retry.
                mainThreadHandler.sendMessage(uploadMessage);
            }

            // ................................................
            // Upload part
            // ................................................

            // ..........................................
            // Create and settup timer executor
            // It start counting time when be declared.
            // ..........................................

            uploadTimerHandler = new UploadTimerHandler(this);
            // Each attempt gets a new timer; if it fires before cancelTimer, it calls
            // shutdown(82102), which sets stop and aborts the FTP transfer.
            uploadTimerHandler.setTimer(uploadTimeout);

            CommonLogger.startTimeLog();

            // A task type matches at most one of these three checks.
            if(taskType == MULTIPLEPAGES)
            {
                uploadMultiplePages();
            }

            if (taskType == DEMOPAGE)
            {
                uploadDemoPage();
            }

            if(taskType == FILE)
            {
                uploadFile();
            }

            // The attempt's timer is cancelled once its upload method returns, whether the upload
            // succeeded or failed.
            uploadTimerHandler.cancelTimer();

            // ................................................
            // Break while loop
            // 1. upload success
            // 2. stop execution
            // 3. all retry are failed
            // ................................................

            if (stop == true)
            {
                // shutdown already set messageID to the reason, but the upload method may have
                // overwritten it afterwards with an FTP or processor result. For reasons 82102 and
                // 82101 the reason is restored, so it is what gets reported.
                if (shutdownReason == 82102
                    || shutdownReason == 82101)
                {
                    messageID = shutdownReason;
                }
            }

            // Only 52000, the value the upload methods treat as a successful notification, ends
            // the loop as a success.
            if (messageID == 52000)
            {
                break;
            }

            // A stop with any reason ends the job without further retries.
            if(stop == true)
            {
                break;
            }

            // With the default of 3, up to four attempts run: numRetry goes from 0 to 3, and the
            // check after the attempt at 3 breaks out.
            if (numRetry >= uploadNumOfRetry)
            {
                break;
            }
            ++numRetry;
        }

        // ......................................................................
        // Send upload success confirm message back to main activity
        // ......................................................................

        Message uploadMessage =
        mainThreadHandler.obtainMessage(63001,
                                        messageID                             ,
                                        0                                     ,
                                        exceptionMessage == null ? "" : exceptionMessage);
        // arg1 carries the final messageID and obj carries the exception text, with null replaced
        // by an empty string.
        mainThreadHandler.sendMessage(uploadMessage);
    }

    /**
     * 跳離執行緒，終止執行動作
     *
     * @param reason            關閉原因
     */
    @Override
    public void shutdown(int reason)
    {
        // stop is set before the FTP client is aborted, so whichever upload call returns after the
        // abort finds the flag already set and starts no further page or retry.
        stop            = true      ;
        // messageID and exceptionMessage are set to the reason and an empty string, so the final
        // report carries the reason even when no later step writes them.
        messageID       = reason    ;
        exceptionMessage= ""        ;
        shutdownReason  = reason    ;
        // Every upload method uses this same FTP client, so aborting and closing it affects
        // whatever transfer is in progress.
        uploadFTPClient.abortTransfer();
        uploadFTPClient.close();
        CommonLogger.log(getClass().getSimpleName(),
                         "Abort ftp transfer!"                      );
    }

    /**
     * 取得執行緒代理器
     *
     * @return
     */
    public Handler getThreadHandler()
    {
        // Callers send message 62001 to this handler.
        return threadHandler;
    }

    //----------------------------------------
    // Private Method
    //----------------------------------------

    /**
     * 上傳多個頁面
     */
    private void uploadMultiplePages()
    {
        CommonLogger.log(getClass().getSimpleName(),
                "Start upload multiple pages!");

        try
        {
            // pageNumber counts the pages saved and uploaded so far and is also the index in the
            // next PNG name; nextPageNumber is decremented on any failure, so the count does not
            // advance.
            Iterator<String> iterator = selectedPageKeyList.iterator();
            int numberOfFilePage = 0;
            int pageNumber = 0;

            while (true)
            {
                // Pages are only counted when every selected page was processed
                if (!iterator.hasNext())
                {
                    // numberOfFilePage is set only when the iterator runs out. A break for a save
                    // failure (41005) or for stop leaves it at 0, so no pack is saved or uploaded.
                    numberOfFilePage = pageNumber;
                    break;
                }

                String selectedPageKey = iterator.next();
                int nextPageNumber = pageNumber + 1;
                // Failed pages free their number for the next page: if page A is saved as
                // "key_0.png" and page B fails, page C is also saved as "key_1.png", so the names
                // stay consecutive.
                String uploadFilePath = uploadPath + uploadFileKey + "_" + pageNumber + ".png";

                // .................................
                // Load page image into bitmap
                // .................................

                pageImage =
                        ViewGraphicProcess.loadFileIntoBitmap(workbookPath + selectedPageKey);
                // A page whose image fails to load gets no file, and pageNumber keeps its value.
                if (pageImage == null)
                {
                    CommonLogger.log(getClass().getSimpleName(),
                            "uploadMultiplePages : get page image fail!");

                    nextPageNumber--;
                    pageNumber = nextPageNumber;
                    // A page that fails to load skips the stop check at the bottom of the loop.
                    continue;
                }
                // .................................
                // Load text box list
                // .................................

                pageContentSynchronizer.setPageContentFolderPath(selectedPageKey);
                // The list is cleared before loading, so it holds only what loadTextBoxList reads
                // for this page's content folder.
                pageContentSynchronizer.clearTextBoxList();
                pageContentSynchronizer.loadTextBoxList();

                // .................................
                // Composite page image with text box list
                // .................................

                graphicProcessor.createExistedBitmap(pageImage, 6802);

                graphicProcessor.setPageContentFolderPath(pageContentSynchronizer
                        .getPageContentFolderPath());

                // Only the page image and its text box list are passed; the other two inputs are
                // null.
                compositedImage =
                        graphicProcessor.getCompositeBitmap(pageImage, null,
                                pageContentSynchronizer
                                        .getTextBoxList(),
                                null);

                // ..................................
                // Scale image to WXGA width
                // ..................................

                compositedImage = BitmapUtil.scaleImage(compositedImage,
                        1366);

                // .................................
                // Save image into path
                // .................................

                graphicProcessor.saveBitmapIntoFile(compositedImage, uploadFilePath,
                        1);

                // The save result is read at once, and below it decides whether this page is
                // uploaded.
                messageID = graphicProcessor.getMessageID();
                exceptionMessage = graphicProcessor.getExceptionMessage();

                // ......................................
                // Clean resources
                // ......................................

                pageImage.recycle();
                // Both bitmaps are recycled and the processor is cleaned on every page, so only
                // one page's images are held at a time.
                pageImage = null;

                if (compositedImage != null)
                {
                    compositedImage.recycle();
                    compositedImage = null;
                }

                graphicProcessor.cleanResources();
                System.gc();

                // 51001 means the PNG was written, and it is then uploaded unless stop was set.
                // When stop was set, the page still counts and the loop ends at the stop check
                // below.
                if (messageID == 51001)
                {
                    // ..................................
                    // Try to upload file
                    // ..................................

                    if (!stop)
                    {
                        if (!uploadFTPClient.accessFile(1001,
                                uploadFilePath))
                        {
                            // Upload fail
                            nextPageNumber--;
                            // A failed page upload leaves the FTP error in messageID, but the loop
                            // moves on to the next page, and later successful steps overwrite it.
                            messageID = uploadFTPClient.getMessageID();
                            exceptionMessage = uploadFTPClient.getExceptionMessage();

                            CommonLogger.log(getClass().getSimpleName(),
                                    "uploadMultiplePages : upload fail on page " +
                                            (selectedPageKeyList.indexOf(selectedPageKey) + 1));
                        }
                    }
                }
                else if (messageID == 41005)
                {
                    // Breaking here leaves numberOfFilePage at 0, so the method returns with the
                    // 41005 result and no pack is sent.
                    CommonLogger.log(getClass().getSimpleName(),
                            "uploadMultiplePages : save file fail " + exceptionMessage);

                    // Can not save later pages now
                    break;

                }
                else
                {
                    // Any other save result skips this page without advancing the page number, and
                    // the loop continues.
                    nextPageNumber--;
                    CommonLogger.log(getClass().getSimpleName(),
                            "uploadMultiplePages : save file fail on page " +
                                    (selectedPageKeyList.indexOf(selectedPageKey) + 1));
                }

                pageNumber = nextPageNumber;

                if (stop == true)
                {
                    CommonLogger.log(getClass().getSimpleName(), "Stop upload multiple pages!");
                    break;
                }
            }

            // With no pages counted, for example an empty key list or every page failing, the
            // method returns with messageID unchanged from its last step, and run decides from
            // that whether to retry.
            if(numberOfFilePage <= 0)
            {
                return;
            }

            // .....................................
            // Save pack
            // .....................................

            graphicProcessor.savePackFile(packFilePath);

            // .....................................
            // Upload pack
            // .....................................

            if (!uploadFTPClient.accessFile(1001,
                    packFilePath))
            {
                // Upload fail
                messageID = uploadFTPClient.getMessageID();
                exceptionMessage = uploadFTPClient.getExceptionMessage();

                CommonLogger.log(getClass().getSimpleName(),
                        "Upload pack file fail : " + exceptionMessage);
                // A failed pack upload returns with the FTP error and sends no notification, so
                // run may retry the whole job, which saves every page again.
                return;
            }

            // .................................
            // Send file upload/share notification
            // .................................

            if (workAreaID != -1)
            {
                // The notification names the pack as uploadFileKey plus ".apack", for example
                // "k1.apack", together with the number of pages uploaded.
                ebookClient.sendUploadNotification(
                        uploadFileKey + ".apack",
                        numberOfFilePage,
                        workAreaID);
            }
            else
            {
                // Used when no work area ID was set (it is still -1); the group ID comes from
                // setupExtraInputDataForMultiplePageShare.
                ebookClient.sendGroupUploadNotification(
                        uploadFileKey + ".apack",
                        numberOfFilePage,
                        groupID,
                        9999);
            }

            // The notification result becomes the job result, so 52000 here is what makes run stop
            // retrying.
            messageID = ebookClient.getMessageID();
            exceptionMessage = ebookClient.getExceptionMessage();

            if (messageID != 52000)
            {
                CommonLogger.log(getClass().getSimpleName(),
                        "Send upload/group share notification error : " +
                                exceptionMessage);
            }
            else
            {
                CommonLogger.log(getClass().getSimpleName(),
                        "Upload success, " + numberOfFilePage + " pages!");
            }

        }
        catch (Exception e)
        {
            // Any exception, such as a missing page list, is only logged; messageID keeps whatever
            // the last step wrote, and run decides from that whether to retry.
            CommonLogger.log(getClass().getSimpleName(),
                    "uploadMultiplePages fail : " + e.getMessage());
        }
    }

    /**
     * 上傳示範頁
     */
    private void uploadDemoPage()
    {
        CommonLogger.log(getClass().getSimpleName(),
                         "Start upload demo page!"              );

        // .................................
        // Upload file
        // .................................

        if(!uploadFTPClient.accessFile(1001   ,
                                       filePath                      ))
        {
            // Upload fail
            messageID       = uploadFTPClient.getMessageID();
            // A failure on the first file stops here, so the pack is not sent.
            exceptionMessage= uploadFTPClient.getExceptionMessage();
        }
        else if(!uploadFTPClient.accessFile(1001   ,
                                            packFilePath                  ))
        {
            // Upload fail
            messageID       = uploadFTPClient.getMessageID();
            exceptionMessage= uploadFTPClient.getExceptionMessage();
        }
        else
        {
            // ............................
            // Send file upload notification
            // ............................
            ebookClient.sendDemoUploadNotification(
                uploadFileKey + ".apack");

            // The notification is sent only after both files were transferred, and its result
            // becomes the job result.
            messageID       = ebookClient.getMessageID();
            exceptionMessage= ebookClient.getExceptionMessage();

          if(messageID != 52000)
          {
              CommonLogger.log(getClass().getSimpleName(),
                               "Send demo Upload notification error : " +
                                   exceptionMessage        );
          }
          else
          {
              CommonLogger.log(getClass().getSimpleName(),
                               "Upload file success, 1 demo page!" );
          }
        }
    }

    /**
     * 上傳檔案
     */
    private void uploadFile()
    {
        FileProcess instance = FileProcess.getInstance();

        CommonLogger.log(getClass().getSimpleName(),
                "Start upload file!");

        // The source is copied to filePath first, and that copy is what gets uploaded.
        instance.copyFile(sourceFilePath, filePath);

        messageID = instance.getMessageID();
        exceptionMessage = instance.getExceptionMessage();

        // Only a copy result of 51007 leads to an upload; any other result is logged and left in
        // messageID for run.
        if (messageID == 51007)
        {
            // ............................
            // Upload file
            // ............................
            if (!uploadFTPClient.accessFile(1001, filePath))
            {
                // Upload fail
                messageID = uploadFTPClient.getMessageID();
                exceptionMessage = uploadFTPClient.getExceptionMessage();
            }
            else
            {
                // ...........................
                // Send file upload notification
                // ............................

                ebookClient.sendFileUploadNotification(uploadFileKey,
                        new File(sourceFilePath).getName());

                // The notification above carries the key and the source's base name, so
                // "/a/b/report.pdf" gives "report.pdf"; its result becomes the job result.
                messageID = ebookClient.getMessageID();
                exceptionMessage = ebookClient.getExceptionMessage();

                if (messageID != 52000)
                {
                    CommonLogger.log(getClass().getSimpleName(),
                            "Send file Upload notification error : " +
                                    exceptionMessage);
                }
                else
                {
                    CommonLogger.log(getClass().getSimpleName(),
                            "Upload file success, 1 file!");
                }
            }
        }
        else if (messageID == 41005)
        {
            // File copy fail
            CommonLogger.log(getClass().getSimpleName(), "uploadFile : " + exceptionMessage);
        }
        else
        {
            // Other file copy error
            CommonLogger.log(getClass().getSimpleName(), "uploadFile : " + exceptionMessage);
        }
    }
}
