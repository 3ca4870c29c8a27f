/*
 * Static logging to logcat under a configurable prefix plus tag. When outputMode is
 * OUTPUT_LOGCAT_AND_FILE and openLogFile has succeeded, each line is also appended to a file with
 * a time prefix and flushed. The writer is opened, closed and written only under the CommonLogger
 * class lock. startTimeLog and endTimeLog time work per thread, and endTimeLog logs the elapsed
 * milliseconds.
 */
package com.velnedor.commonutils.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import android.util.Log;

/**
 * Log lines go to logcat, and also to a log file when outputMode is OUTPUT_LOGCAT_AND_FILE
 * and a file was opened with openLogFile.
 */
public class CommonLogger
{
	public final static int OUTPUT_LOGCAT			= 1001;
	public final static int OUTPUT_LOGCAT_AND_FILE	= 1002;

	/** Put in front of every tag */
	public static String defaultPrefix = "";
	/** Tag used by log(String) */
	public static String defaultTag = "CommonLogger";
	/** OUTPUT_LOGCAT or OUTPUT_LOGCAT_AND_FILE */
	public static int outputMode = OUTPUT_LOGCAT;

	/**
	 * Null when no file is open; every use holds the CommonLogger class lock.
	 */
	private static BufferedWriter logWriter;
	/** Start time of startTimeLog, kept per thread since several threads time their jobs */
	private static final ThreadLocal<Long> startTime = new ThreadLocal<Long>();

	private CommonLogger(){}

	public static void log(String msg)
	{
		log(defaultTag, msg);
	}

	public static void log(String tag, String msg)
	{
		String fullTag = defaultPrefix + tag;
		// String.valueOf turns a null message into "null".
		Log.d(fullTag, String.valueOf(msg));
		// In file mode with no file open, the line goes to logcat only.
		if (outputMode == OUTPUT_LOGCAT_AND_FILE)
		{
			synchronized (CommonLogger.class)
			{
				if (logWriter == null)
					return;
				try
				{
					logWriter.write(DateUtils.getCurrentTimeString(null) + fullTag + ": " + msg);
					logWriter.newLine();
					// Flushing each line keeps the file complete up to the last line written.
					logWriter.flush();
				}
				catch (IOException e)
				{
					Log.e(fullTag, "Write log file failed: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Open (append to) the log file; a file already open is closed first.
	 *
	 * @param path	log file path
	 */
	public static synchronized void openLogFile(String path)
	{
		// Closing first keeps a second open from leaving the old writer open.
		closeLogFile();
		try
		{
			File parent = new File(path).getParentFile();
			// A path without a folder part has no parent, so nothing is created.
			if (parent != null)
				parent.mkdirs();
			// Append mode keeps earlier content of the file.
			logWriter = new BufferedWriter(new FileWriter(path, true));
		}
		catch (IOException e)
		{
			Log.e(defaultPrefix + defaultTag, "Open log file failed: " + e.getMessage());
		}
	}

	public static synchronized void closeLogFile()
	{
		if (logWriter == null)
			return;
		try
		{
			logWriter.close();
		}
		catch (IOException e)
		{
			Log.e(defaultPrefix + defaultTag, "Close log file failed: " + e.getMessage());
		}
		// Cleared even when close fails, so later lines skip the file.
		logWriter = null;
	}

	/**
	 * Start timing a job on the current thread; endTimeLog logs the elapsed time.
	 */
	public static void startTimeLog()
	{
		startTime.set(System.currentTimeMillis());
	}

	public static void endTimeLog(String tag, String label)
	{
		Long start = startTime.get();
		// Without startTimeLog on this thread, nothing is logged.
		if (start == null)
			return;
		log(tag, label + " takes " + (System.currentTimeMillis() - start) + " ms");
	}
}
