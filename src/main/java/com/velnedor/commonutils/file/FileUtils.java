/*
 * Static helpers that create folders, delete and rename files, and make unique time-stamped file
 * names. Create and delete store a result code in a ThreadLocal, read back by getStaticMessageID
 * on the same thread; moveFile only logs a failure and sets no code. Time-stamped names come from
 * a class-locked counter that never repeats a millisecond.
 */
package com.velnedor.commonutils.file;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.velnedor.commonutils.utils.CommonLogger;

/**
 * Static file helpers. Each call sets the result read by getStaticMessageID(); the result is
 * kept per thread.
 */
public class FileUtils
{
	public final static int FOLDER_CREATED		= 51000;
	public final static int FILE_COPIED			= 51007;
	public final static int FILE_COPY_FAIL		= 51008;
	public final static int FILE_DELETED		= 51009;
	public final static int FILE_DELETE_FAIL	= 51010;
	public final static int NO_WRITABLE_SPACE	= 51014;	//The folder can not be created

	/**
	 * Kept per thread so concurrent callers never read each other's result.
	 */
	private static final ThreadLocal<Integer> staticMessageID = new ThreadLocal<Integer>();
	/**
	 * The last millisecond handed out; only read and written under the FileUtils class lock.
	 */
	private static long lastTimeStamp = 0;

	private FileUtils(){}

	/**
	 * Create the folder with its missing parents: 51000 when it exists afterwards, else 51014.
	 */
	public static void createFolder(String path)
	{
		File folder = new File(path);
		// mkdirs returns false when the folder already exists, so isDirectory counts that as
		// success; a plain file at the path fails both checks.
		if (folder.mkdirs() || folder.isDirectory())
		{
			staticMessageID.set(FOLDER_CREATED);
		}
		else
		{
			staticMessageID.set(NO_WRITABLE_SPACE);
			CommonLogger.log("FileUtils", "createFolder : can not create " + path);
		}
	}

	/**
	 * Delete a file or an empty folder: 51009 when it is gone, else 51010.
	 */
	public static void deleteFile(String path)
	{
		File file = new File(path);
		// A path that is already gone counts as deleted; a non-empty folder fails to delete and
		// still exists, giving 51010.
		if (file.delete() || !file.exists())
		{
			staticMessageID.set(FILE_DELETED);
		}
		else
		{
			staticMessageID.set(FILE_DELETE_FAIL);
			CommonLogger.log("FileUtils", "deleteFile : can not delete " + path);
		}
	}

	/**
	 * Rename a file, e.g. into another name in the same folder.
	 */
	public static void moveFile(String srcPath, String destPath)
	{
		// No result code is set here, so getStaticMessageID still reports the thread's previous
		// call.
		if (!new File(srcPath).renameTo(new File(destPath)))
			CommonLogger.log("FileUtils", "moveFile : can not move " + srcPath + " to " + destPath);
	}

	/**
	 * @return	the result of the last call of this thread
	 */
	public static int getStaticMessageID()
	{
		Integer messageID = staticMessageID.get();
		// Gives 0 before this thread has made any call.
		return (messageID == null) ? 0 : messageID;
	}

	/**
	 * A file name from the current time (yyyyMMddHHmmssSSS) plus the extension, e.g.
	 * "20240131235959123.png". Every call gets its own name: a call within the same millisecond
	 * takes the next one.
	 *
	 * @param extension		"" or an extension with its dot
	 */
	public static String getTimeStampFileName(String extension)
	{
		long timeStamp;
		synchronized (FileUtils.class)
		{
			// Two calls in millisecond 1000 give 1000, then max(1000, 1001) = 1001; the value
			// keeps rising even if the clock goes back.
			timeStamp = Math.max(System.currentTimeMillis(), lastTimeStamp + 1);
			lastTimeStamp = timeStamp;
		}
		// A new SimpleDateFormat per call, since instances are not thread-safe; it formats in the
		// default time zone.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(timeStamp)) + extension;
	}
}
