/*
 * A singleton for copy, delete and create-folder. Each call leaves a result code and exception
 * message in ThreadLocals, so threads sharing the instance each read their own last outcome.
 * Delete and create-folder delegate to FileUtils and copy its per-thread code right after, on the
 * same thread. Before any call on a thread, getMessageID gives FAIL and getExceptionMessage gives
 * null.
 */
package com.velnedor.commonutils.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.velnedor.commonutils.commoninterface.MessageInterface;
import com.velnedor.commonutils.utils.CommonLogger;

/**
 * File operations shared by several threads; the result of a call is kept per thread, so a
 * thread reads getMessageID() of its own last call.
 */
public class FileProcess implements MessageInterface
{
	private static FileProcess fileProcess = new FileProcess();

	private final ThreadLocal<Integer> messageID = new ThreadLocal<Integer>();
	private final ThreadLocal<String> exceptionMessage = new ThreadLocal<String>();

	private FileProcess(){}

	public static FileProcess getInstance() { return fileProcess; }

	/**
	 * Copy a file: 51007 when copied, 41004 when the source is missing, 41005 when the storage
	 * is full, else 51008 with the exception message.
	 */
	public void copyFile(String srcPath, String destPath)
	{
		File destFile = new File(destPath);
		// Success is preset so that only the catch blocks change it; closing the streams in
		// try-with-resources can also land in the IOException branch.
		setResult(FileUtils.FILE_COPIED, "");
		try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(destFile))
		{
			// Copies in 8 KB chunks until read returns -1 at end of stream.
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0)
				out.write(buffer, 0, count);
		}
		catch (FileNotFoundException e)
		{
			// Either stream's open can throw this: if the source is an existing file, the failure
			// lay elsewhere, such as the destination, and counts as a copy failure.
			setResult(new File(srcPath).isFile() ? FileUtils.FILE_COPY_FAIL : FILE_NOT_FOUND, e.getMessage());
		}
		catch (IOException e)
		{
			File folder = destFile.getAbsoluteFile().getParentFile();
			// No space is assumed when the destination folder has less usable space than the
			// source size, e.g. 3 MB free for a 5 MB source.
			boolean noSpace = (folder != null) && (folder.getUsableSpace() < new File(srcPath).length());
			setResult(noSpace ? STORAGE_NO_SPACE : FileUtils.FILE_COPY_FAIL, e.getMessage());
		}
		// Only failures are logged.
		if (getMessageID() != FileUtils.FILE_COPIED)
			CommonLogger.log(getClass().getSimpleName(), "copyFile : " + srcPath + " to " + destPath
					+ " failed, " + getExceptionMessage());
	}

	/**
	 * Delete a file or an empty folder: 51009 when deleted.
	 */
	public void deleteFile(String path)
	{
		FileUtils.deleteFile(path);
		// FileUtils keeps its result per thread, so reading it right after the call on this thread
		// gets this call's code.
		setResult(FileUtils.getStaticMessageID(), "");
	}

	/**
	 * Create a folder with its parents: 51000 when it exists afterwards, else 51014.
	 */
	public void createFolder(String path)
	{
		FileUtils.createFolder(path);
		setResult(FileUtils.getStaticMessageID(), "");
	}

	@Override
	public int getMessageID()
	{
		Integer id = messageID.get();
		return (id == null) ? FAIL : id;
	}

	@Override
	public String getExceptionMessage()
	{
		return exceptionMessage.get();
	}

	/**
	 * Both values are set together, so the message never belongs to an earlier call.
	 */
	private void setResult(int id, String message)
	{
		messageID.set(id);
		exceptionMessage.set(message);
	}
}
