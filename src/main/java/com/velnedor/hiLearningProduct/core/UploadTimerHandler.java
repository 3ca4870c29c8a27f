/*
 * Watches one upload attempt. UploadThread creates it for each attempt, sets the timeout and
 * cancels it afterwards; if the BaseTimerHandler timer fires first, timerJob shuts the thread down
 * with reason 82102. run keeps that reason as the final messageID, so the main thread receives it
 * in the 63001 result.
 */
package com.velnedor.hiLearningProduct.core;

import com.velnedor.commonutils.commoninterface.BaseThreadInterface;
import com.velnedor.commonutils.timer.BaseTimerHandler;
import com.velnedor.commonutils.utils.CommonLogger;

/**
 * 上傳定時器
 */
public class UploadTimerHandler extends BaseTimerHandler
                                implements
                                BaseThreadInterface
{
    //-------------------------------
    // Public Field(public static)
    //-------------------------------

    /** 預設逾時時間 */
    public static final int    DEFAULT_TIMEOUT = 180000;

    //-------------------------------
    // Private Field(private)
    //-------------------------------
    
    /** 上傳執行緒 */
    private UploadThread uploadThread;
    
    //----------------------------------------
    // Constructor
    //----------------------------------------

    /**
     * 建構子
     *
     * @param uploadThread                  上傳執行緒
     */
    public UploadTimerHandler(UploadThread uploadThread)
    {
        super();
        // timerJob needs this reference to call shutdown.
        this.uploadThread = uploadThread;
    }

    //----------------------------------------
    // Protected Method
    //----------------------------------------

    @Override
    protected void timerJob()
    {
        // ......................................................
        // Stop upload action due to timeout.
        // ......................................................

        uploadThread.shutdown(82102);

        // Logged after shutdown returns, by which time stop is set and the FTP client has been
        // aborted and closed.
        CommonLogger.log("UploadTimerHandler",
                         "Stop upload thread due to timeout!");
    }
}
