/*
 * Wraps FTPAccess so each call runs one upload or download as a connect, optional passive mode,
 * transfer and close sequence. The accessFile overloads share this flow and record the outcome in
 * messageID and exceptionMessage, which callers read through the MessageInterface getters after
 * the call returns. Server settings and the passive flag are plain fields read on each call, so
 * changing them affects only later transfers. After destroy() the client and the settings are
 * null, and the object is not meant to be used again.
 */
package com.velnedor.hiteach;

import com.velnedor.commonutils.commoninterface.MessageInterface;
import com.velnedor.network.FTPAccess;
import com.velnedor.commonutils.utils.CommonLogger;

import java.io.FileInputStream;

public class EBookFTPClient implements MessageInterface {
	
	public static final int UPLOAD_FILE = 1001;
	public static final int DOWNLOAD_FILE = 1002;
	
	private String exceptionMessage;
	private int messageID;
	
	private String serverIP;
	private String serverPort;
	private String userID;
	private String userPWD;
	
	/**
	 * Used only by the two-argument accessFile; the other overloads take the passive choice as a
	 * parameter.
	 */
	private boolean ftpPassiveMode = false;
	
	/**
	 * One FTPAccess instance is reused for every transfer, and accessFile closes it after each
	 * successful connection.
	 */
	private FTPAccess ftpClient = new FTPAccess();
	
	
	public EBookFTPClient(String _ip, String _port, String _uID, String _uPWD) {
		serverIP   = _ip;
		serverPort = _port;
		userID     = _uID;
		userPWD    = _uPWD;
	}
	
	public void destroy() {
		ftpClient.destroy();

		ftpClient = null;
		serverIP = null;
		serverPort = null;
		userID = null;
		userPWD = null;
		exceptionMessage = null;		
	}
	
	@Override
	public String getExceptionMessage() {
		return exceptionMessage;
	}

	@Override
	public int getMessageID() {
		return messageID;
	}
	
	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}
	
	public void setServerConfig(String _ip, String _port, String _uID, String _uPWD) {
		serverIP   = _ip;
		serverPort = _port;
		userID     = _uID;
		userPWD    = _uPWD;
	}
	
	public void setDownloadPath(String path) {
		ftpClient.setDownloadPath(path);
	}
	
	public void setPassiveMode(boolean isPassiveMode) {
		ftpPassiveMode = isPassiveMode;
	}
	
	/**
	 * The logged value is read back from FTPAccess, so the log shows what FTPAccess holds after
	 * the set.
	 */
	public void setDefaultTimeout(int timeout) {
		ftpClient.setDefaultTimeout(timeout);
		CommonLogger.log(getClass().getSimpleName(), "Set FTPClient DefaultTimeout = " + ftpClient.getDefaultTimeout());
	}
	
	public void setConnectionTimeout(int timeout) {
		ftpClient.setConnectionTimeout(timeout);
		CommonLogger.log(getClass().getSimpleName(), "Set FTPClient ConnectionTimeout = " + ftpClient.getConnectionTimeout());
	}
	
	public void setDataTimeout(int timeout) {
		ftpClient.setDataTimeout(timeout);
		CommonLogger.log(getClass().getSimpleName(), "Set FTPClient DataTimeout = " + ftpClient.getDataTimeout());
	}
	
	/**
	 * cmd should be UPLOAD_FILE or DOWNLOAD_FILE. Any other value connects and closes without a
	 * transfer and returns false.
	 */
	public boolean accessFile(int cmd, String fileName) {
		return accessFile(cmd, fileName, ftpPassiveMode);
	}	
	
	public boolean accessFile(int cmd, String fileName, boolean supportPassive) {
		boolean success = false;
		
		// Connection is tried at most twice, with a one-second pause between the tries. Only
		// status 51001 leads to a transfer; any other value after the retry takes the
		// connection-failure branch.
		ftpClient.connect(serverIP, serverPort, userID, userPWD);
		if (ftpClient.getMessageID() != 51001) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			
			ftpClient.connect(serverIP, serverPort, userID, userPWD);
			CommonLogger.log(getClass().getSimpleName(), "accessFile : Reconnect to EBook FTP Server!");
		}
		
		if (ftpClient.getMessageID() == 51001) {
			if (supportPassive) {
				ftpClient.setPassiveMode();
			}
			
			if (cmd == DOWNLOAD_FILE) {
				ftpClient.downloadFile(fileName);

				// Success depends only on the status code FTPAccess leaves after the transfer:
				// 53006 for a download here and 53004 for an upload below. On success
				// exceptionMessage is cleared, so a message from an earlier call does not remain.
				messageID = ftpClient.getMessageID();

				if (messageID == 53006) {
					exceptionMessage = null;
					success = true;
				} else {
					exceptionMessage = ftpClient.getExceptionMessage();
					success = false;
				}

			} else if (cmd == UPLOAD_FILE) {
				ftpClient.uploadFile(fileName);

				messageID = ftpClient.getMessageID();

				if (messageID == 53004) {
					exceptionMessage = null;
					success = true;
				} else {
					exceptionMessage = ftpClient.getExceptionMessage();
					success = false;
				}
			}

			// Logs the failure detail together with the status code.
			if (exceptionMessage != null) {
				CommonLogger.log(getClass().getSimpleName(), "accessFile : Exception = " + exceptionMessage + " messageID = " + messageID);
			}
			
			// The session is closed after each transfer whether or not it succeeded, so every
			// accessFile call opens its own connection.
			ftpClient.close();
		} else {
			// On connection failure the status and message are copied from FTPAccess, so callers
			// can read the reason through the getters.
			messageID = ftpClient.getMessageID();
			exceptionMessage = ftpClient.getExceptionMessage();
			success = false;
			
			CommonLogger.log(getClass().getSimpleName(), "accessFile : Connection failure");
			CommonLogger.log(getClass().getSimpleName(), "accessFile : IP/Port = " + serverIP + "/" + serverPort);
			if (exceptionMessage != null) {
				CommonLogger.log(getClass().getSimpleName(), "accessFile : " + exceptionMessage);
			}
		}
		
		return success;
	}	
	
	/**
	 * Same connect, transfer and close flow as above. An upload passes both sourceFile and
	 * destinationFile to FTPAccess, while a download uses only destinationFile.
	 */
	public boolean accessFile(int cmd, String sourceFile, String destinationFile, boolean supportPassive) {
		boolean success = false;
		
		ftpClient.connect(serverIP, serverPort, userID, userPWD);
		if (ftpClient.getMessageID() != 51001) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			
			ftpClient.connect(serverIP, serverPort, userID, userPWD);
			CommonLogger.log(getClass().getSimpleName(), "accessFile : Reconnect to EBook FTP Server!");
		}
		
		if (ftpClient.getMessageID() == 51001) {
			if (supportPassive) {
				ftpClient.setPassiveMode();
			}
			
			if (cmd == DOWNLOAD_FILE) {
				ftpClient.downloadFile(destinationFile);

				messageID = ftpClient.getMessageID();

				if (messageID == 53006) {
					exceptionMessage = null;
					success = true;
				} else {
					exceptionMessage = ftpClient.getExceptionMessage();
					success = false;
				}

			} else if (cmd == UPLOAD_FILE) {
				ftpClient.uploadFile(sourceFile, destinationFile);

				messageID = ftpClient.getMessageID();

				if (messageID == 53004) {
					exceptionMessage = null;
					success = true;
				} else {
					exceptionMessage = ftpClient.getExceptionMessage();
					success = false;
				}
			}

			if (exceptionMessage != null) {
				CommonLogger.log(getClass().getSimpleName(), "accessFile : Exception = " + exceptionMessage + " messageID = " + messageID);
			}
			
			ftpClient.close();
		} else {
			messageID = ftpClient.getMessageID();
			exceptionMessage = ftpClient.getExceptionMessage();
			success = false;
			
			CommonLogger.log(getClass().getSimpleName(), "accessFile : Connection failure");
			CommonLogger.log(getClass().getSimpleName(), "accessFile : IP/Port = " + serverIP + "/" + serverPort);
			if (exceptionMessage != null) {
				CommonLogger.log(getClass().getSimpleName(), "accessFile : " + exceptionMessage);
			}
		}
		
		return success;
	}
	
	/**
	 * Uploads from a stream the caller has already opened. A download here uses only
	 * destinationFile.
	 */
	public boolean accessFile(int cmd, FileInputStream sourceFileStream, String destinationFile, boolean supportPassive) {
		boolean success = false;
		
		ftpClient.connect(serverIP, serverPort, userID, userPWD);
		if (ftpClient.getMessageID() != 51001) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			
			ftpClient.connect(serverIP, serverPort, userID, userPWD);
			CommonLogger.log(getClass().getSimpleName(), "accessFile : Reconnect to EBook FTP Server!");
		}
		
		if (ftpClient.getMessageID() == 51001) {
			if (supportPassive) {
				ftpClient.setPassiveMode();
			}
			
			if (cmd == DOWNLOAD_FILE) {
				ftpClient.downloadFile(destinationFile);

				messageID = ftpClient.getMessageID();

				if (messageID == 53006) {
					exceptionMessage = null;
					success = true;
				} else {
					exceptionMessage = ftpClient.getExceptionMessage();
					success = false;
				}

			} else if (cmd == UPLOAD_FILE) {
				ftpClient.uploadFile(sourceFileStream, destinationFile);

				messageID = ftpClient.getMessageID();

				if (messageID == 53004) {
					exceptionMessage = null;
					success = true;
				} else {
					exceptionMessage = ftpClient.getExceptionMessage();
					success = false;
				}
			}

			if (exceptionMessage != null) {
				CommonLogger.log(getClass().getSimpleName(), "accessFile : Exception = " + exceptionMessage + " messageID = " + messageID);
			}
			
			ftpClient.close();
		} else {
			messageID = ftpClient.getMessageID();
			exceptionMessage = ftpClient.getExceptionMessage();
			success = false;
			
			CommonLogger.log(getClass().getSimpleName(), "accessFile : Connection failure");
			CommonLogger.log(getClass().getSimpleName(), "accessFile : IP/Port = " + serverIP + "/" + serverPort);
			if (exceptionMessage != null) {
				CommonLogger.log(getClass().getSimpleName(), "accessFile : " + exceptionMessage);
			}
		}
		
		return success;
	}	
	
	/**
	 * Closes the session and sets messageID to 51004 with a fixed message, so the getters then
	 * report a close by the client rather than the last transfer's outcome. Unlike destroy(), this
	 * leaves the object usable.
	 */
	public void close() {
		if (ftpClient != null) {
			ftpClient.close();
			
			messageID = 51004;
			exceptionMessage = "Connection close by client";
		}
	}
	
	/**
	 * Returns the FTPAccess result directly and does not update messageID.
	 */
	public boolean abortTransfer() {
		return ftpClient.abortTransfer();
	}
}
