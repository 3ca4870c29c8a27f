/*
 * Wraps one FTPClient for one session at a time: connect first, optionally setPassiveMode, then
 * any number of uploadFile or downloadFile calls, then close or destroy. Every call records its
 * outcome in messageID and exceptionMessage instead of throwing, so callers read getMessageID
 * after each step. Transfers use the data stream that commons-net returns, and
 * completePendingCommand must follow closing that stream to read the server's final reply.
 * abortTransfer runs on another thread and shares transferStream and aborted with the transfer
 * through volatile fields.
 */
package com.velnedor.network;

import com.velnedor.commonutils.commoninterface.MessageInterface;
import com.velnedor.commonutils.utils.CommonLogger;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * FTP session on Apache commons-net: connect and log in, move one binary file in the login
 * folder, close. Results: 51001 connected, 53001 login refused, 53004 uploaded, 53006 downloaded,
 * 41005 transfer cancelled by abortTransfer or local storage full, else MessageInterface codes.
 */
public class FTPAccess implements MessageInterface
{
	public static final int FTP_PASSWORD_ERROR	= 53001;
	public static final int FTP_UPLOAD_SUCCESS	= 53004;
	public static final int FTP_DOWNLOAD_SUCCESS	= 53006;

	/**
	 * Reused across connect calls. destroy sets it to null, so destroy must be the last call on
	 * the instance.
	 */
	private FTPClient ftpClient = new FTPClient();
	/**
	 * Joined to the remote name by plain concatenation, so it needs its own trailing separator:
	 * "/data/dl/" + "a.pdf".
	 */
	private String downloadPath = "";
	/**
	 * The data timeout is read back from this field, not from FTPClient; it is 0 until
	 * setDataTimeout.
	 */
	private int dataTimeout = 0;

	/* Data stream of the running transfer, closed by abortTransfer from another thread */
	private volatile Closeable transferStream;
	/**
	 * Set by abortTransfer and cleared at the start of connect and of each transfer. copy and
	 * setExceptionResult read it to report a cancellation as 41005.
	 */
	private volatile boolean aborted;

	/**
	 * Holds the outcome of the latest call until the next call overwrites it.
	 */
	private int messageID;
	private String exceptionMessage;

	public void connect(String serverIP, String serverPort, String userID, String userPWD)
	{
		exceptionMessage = null;
		aborted = false;
		// Drops any session left from an earlier connect, so one instance can reconnect.
		close();
		try
		{
			ftpClient.connect(serverIP, Integer.parseInt(serverPort));
			// The greeting reply is checked because ftpClient.connect returns normally even when
			// the server answers with a refusal code.
			if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode()))
			{
				messageID = CONNECTION_FAILURE;
				exceptionMessage = ftpClient.getReplyString();
				close();
			}
			else if (!ftpClient.login(userID, userPWD))
			{
				messageID = FTP_PASSWORD_ERROR;
				exceptionMessage = ftpClient.getReplyString();
				close();
			}
			else
			{
				// Set after login so files go byte for byte, with no ASCII line-ending conversion.
				ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
				messageID = CONNECTION_SUCCESS;
			}
		}
		catch (NumberFormatException e)
		{
			messageID = CONNECTION_FAILURE;
			// A port such as "21a" fails before any socket opens, so there is nothing to close.
			exceptionMessage = "Invalid port " + serverPort;
		}
		catch (IOException e)
		{
			setExceptionResult(e);
			close();
		}
	}

	public void setPassiveMode()
	{
		ftpClient.enterLocalPassiveMode();
	}

	/**
	 * Stores the remote file remoteName as downloadPath + remoteName; a failed or cancelled
	 * download leaves no local file.
	 */
	public void downloadFile(String remoteName)
	{
		File localFile = new File(downloadPath + remoteName);
		InputStream in = null;
		OutputStream out = null;
		aborted = false;
		exceptionMessage = null;
		try
		{
			in = ftpClient.retrieveFileStream(remoteName);
			if (in == null)
			{
				messageID = FILE_NOT_FOUND;
				exceptionMessage = ftpClient.getReplyString();
				return;
			}
			// Published before copying, so abortTransfer can close the stream and unblock a read
			// that is waiting.
			transferStream = in;
			out = new FileOutputStream(localFile);
			copy(in, out);
			// Both streams are closed before completePendingCommand; the data stream has to be
			// closed first or the server's transfer-complete reply is never read.
			out.close();
			out = null;
			in.close();
			in = null;
			transferStream = null;
			// A false result means the server reported the transfer as failed, so the partial
			// local file is deleted.
			if (ftpClient.completePendingCommand())
			{
				messageID = FTP_DOWNLOAD_SUCCESS;
			}
			else
			{
				messageID = IO_EXCEPTION;
				exceptionMessage = ftpClient.getReplyString();
				localFile.delete();
			}
		}
		catch (IOException e)
		{
			setExceptionResult(e);
			// The normal path that closes the streams was skipped, so both are closed here before
			// the partial file is removed.
			closeQuietly(in);
			closeQuietly(out);
			localFile.delete();
		}
		finally
		{
			// Cleared on every exit, including the early FILE_NOT_FOUND return, so a later
			// abortTransfer finds no old stream and returns false.
			transferStream = null;
		}
	}

	public void uploadFile(String localFilePath)
	{
		// Stores the file under its base name in the login folder: "/sdcard/x/a.pdf" becomes
		// "a.pdf".
		uploadFile(localFilePath, new File(localFilePath).getName());
	}

	public void uploadFile(String sourceFile, String destinationFile)
	{
		FileInputStream in = null;
		try
		{
			in = new FileInputStream(sourceFile);
			uploadFile(in, destinationFile);
		}
		catch (IOException e)
		{
			// Only opening the local file can throw here, because the inner overload catches its
			// own IOExceptions.
			messageID = FILE_NOT_FOUND;
			exceptionMessage = e.getMessage();
		}
		finally
		{
			// This overload opened the stream, so it closes it here; the inner overload leaves it
			// open.
			closeQuietly(in);
		}
	}

	/**
	 * The stream is not closed here.
	 */
	public void uploadFile(FileInputStream sourceFileStream, String destinationFile)
	{
		OutputStream out = null;
		aborted = false;
		exceptionMessage = null;
		try
		{
			// null when the server refuses the STOR or the data connection can't be opened.
			out = ftpClient.storeFileStream(destinationFile);
			if (out == null)
			{
				messageID = IO_EXCEPTION;
				exceptionMessage = ftpClient.getReplyString();
				return;
			}
			transferStream = out;
			copy(sourceFileStream, out);
			out.close();
			out = null;
			transferStream = null;
			// An abort that arrives after copy has finished would otherwise go unnoticed; throwing
			// here reports it through setExceptionResult as 41005.
			if (aborted)
			{
				throw new IOException("Transfer aborted");
			}
			if (ftpClient.completePendingCommand())
			{
				messageID = FTP_UPLOAD_SUCCESS;
			}
			else
			{
				messageID = IO_EXCEPTION;
				exceptionMessage = ftpClient.getReplyString();
			}
		}
		catch (IOException e)
		{
			setExceptionResult(e);
			closeQuietly(out);
		}
		finally
		{
			transferStream = null;
		}
	}

	/**
	 * Called from another thread while a transfer blocks: closing its data stream makes the
	 * transfer return with 41005.
	 */
	public boolean abortTransfer()
	{
		// The flag is set before closing, so the copy loop, on hitting the resulting IOException,
		// treats it as a cancellation.
		aborted = true;
		// Read once into a local because the transfer thread may clear the field at any moment.
		Closeable stream = transferStream;
		// Returns false when no transfer is running; aborted stays true until the next transfer or
		// connect clears it.
		if (stream == null)
			return false;
		closeQuietly(stream);
		return true;
	}

	/**
	 * Logs out and disconnects; safe when not connected.
	 */
	public void close()
	{
		if (ftpClient != null && ftpClient.isConnected())
		{
			try
			{
				// Logout errors are ignored so that disconnect still runs.
				ftpClient.logout();
			}
			catch (IOException e)
			{
				// The server may already have closed the session.
			}
			try
			{
				ftpClient.disconnect();
			}
			catch (IOException e)
			{
				CommonLogger.log(getClass().getSimpleName(), "close : " + e.getMessage());
			}
		}
	}

	public void destroy()
	{
		close();
		// After this, only close can be called without throwing, because close checks ftpClient
		// for null.
		ftpClient = null;
		downloadPath = null;
		exceptionMessage = null;
	}

	/**
	 * Copies in to out; a failure on the local side (a full storage while downloading) or any
	 * failure after abortTransfer reports 41005.
	 */
	private void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[8192];
		int length;
		while (true)
		{
			try
			{
				length = in.read(buffer);
			}
			catch (IOException e)
			{
				// A read failure counts as a cancellation only when abortTransfer ran; otherwise
				// it propagates as a network error.
				if (aborted)
					throw new TransferAbortedException(e.getMessage());
				throw e;
			}
			if (length == -1)
				break;
			try
			{
				out.write(buffer, 0, length);
			}
			catch (IOException e)
			{
				// A write failure on a local file, such as a full disk during a download, reports
				// 41005. In an upload, out is the stream from storeFileStream, so only an abort
				// turns its failures into 41005.
				if (aborted || out instanceof FileOutputStream)
					throw new TransferAbortedException(e.getMessage());
				throw e;
			}
		}
	}

	/**
	 * Marks failures that setExceptionResult reports as 41005 whatever the state of the aborted
	 * flag.
	 */
	private static class TransferAbortedException extends IOException
	{
		TransferAbortedException(String message)
		{
			super(message);
		}
	}

	private void setExceptionResult(IOException e)
	{
		// Cancellation is checked first, so an abort reports 41005 whatever exception it caused.
		// ConnectException must come before SocketException, its superclass.
		if (aborted || e instanceof TransferAbortedException)
			messageID = STORAGE_NO_SPACE;
		else if (e instanceof UnknownHostException)
			messageID = UNKNOWN_HOST_EXCEPTION;
		else if (e instanceof SocketTimeoutException)
			messageID = SOCKET_TIMEOUT_EXCEPTION;
		else if (e instanceof ConnectException)
			messageID = CONNECTION_FAILURE;
		else if (e instanceof SocketException)
			messageID = SOCKET_EXCEPTION;
		else
			messageID = IO_EXCEPTION;
		exceptionMessage = e.getMessage();
	}

	/**
	 * Close errors are dropped, because the callers already hold a result they need to keep.
	 */
	private static void closeQuietly(Closeable stream)
	{
		if (stream != null)
		{
			try
			{
				stream.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	public void setDownloadPath(String downloadPath)
	{
		this.downloadPath = downloadPath;
	}

	public void setDefaultTimeout(int timeout)
	{
		// Milliseconds, as commons-net takes them. The default and connect timeouts take effect on
		// the next connect.
		ftpClient.setDefaultTimeout(timeout);
	}

	public int getDefaultTimeout()
	{
		return ftpClient.getDefaultTimeout();
	}

	public void setConnectionTimeout(int timeout)
	{
		ftpClient.setConnectTimeout(timeout);
	}

	public int getConnectionTimeout()
	{
		return ftpClient.getConnectTimeout();
	}

	public void setDataTimeout(int timeout)
	{
		dataTimeout = timeout;
		// Applies to data connections opened after this call, one per transfer.
		ftpClient.setDataTimeout(timeout);
	}

	public int getDataTimeout()
	{
		return dataTimeout;
	}

	@Override
	public int getMessageID()
	{
		return messageID;
	}

	@Override
	public String getExceptionMessage()
	{
		return exceptionMessage;
	}
}
