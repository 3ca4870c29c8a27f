/*
 * Timer for one UploadThread attempt: when it expires, timerJob shuts the thread down with code
 * 82102, which run then reports as the result.
 */
package com.velnedor.hiLearning.core;

import com.velnedor.commonInterface.BaseThreadInterface;
import com.velnedor.timer.BaseTimerHandler;
import com.velnedor.utils.CommonLogger;

/**
 * Manage the timeout mechanism of upload process
 * 
 */
public class UploadTimerHandler extends BaseTimerHandler implements BaseThreadInterface {
	
	public static final int DEFAULT_TIMEOUT = 3 * 60 * 1000;
	private UploadThread uploadThread;
	
	public UploadTimerHandler(UploadThread uploadThread) {
		this.uploadThread = uploadThread;
	}

	@Override
	protected void timerJob() {
		uploadThread.shutdown(82102);
		CommonLogger.log("UploadTimerHandler", "Stop upload thread due to timeout!");
	}

}
