/*
 * Sends a client-info record to the ebook server off the UI thread and reports back to the main
 * thread. The constructor sets up an EBookHTTPClient with the server address, timeouts and debug
 * flag. run makes the blocking setClientInfo call on this thread. It then reads the message ID the
 * client holds and posts it with the sender ID to the given Handler, so only the result reaches
 * the main thread.
 */
package com.velnedor.hiteachclient.core;

import android.os.Handler;
import android.os.Message;

import com.velnedor.hiteach.EBookHTTPClient;
import com.velnedor.hiteach.interfacedef.HiTeachInterface;
import com.velnedor.hiteach.metadata.HiTeachClientInfo;
import com.velnedor.commonutils.utils.CommonLogger;

public class SetClientInfoThread extends Thread implements HiTeachInterface {
	
	private HiTeachClientInfo clientInfo;
	private int messageID;
	private Handler mainThreadHandler;
	private int senderID;
	private boolean isDebugMode;
	private EBookHTTPClient ebookClient;
	
	public SetClientInfoThread(String ebookServerIP, int httpRequestTimeout, HiTeachClientInfo clientInfo, 
				Handler mainThreadHandler, int senderID, boolean isDebugMode) {
		this.clientInfo = null;
		messageID = 51802;
		this.isDebugMode = false;
		ebookClient = new EBookHTTPClient();
		ebookClient.setServerIP(ebookServerIP);
		ebookClient.setConnectionTimeout(httpRequestTimeout);
		// The read timeout is the connection timeout plus 10000, so a connection timeout of 4000
		// gives a read timeout of 14000.
		ebookClient.setReadTimeout(httpRequestTimeout + 10000);
		ebookClient.setDebugMode(isDebugMode);
		this.clientInfo = clientInfo;
		this.mainThreadHandler = mainThreadHandler;
		this.senderID = senderID;
		this.isDebugMode = isDebugMode;
	}
	
	@Override
	public void run() {
		CommonLogger.log(this.getClass().getSimpleName(), "Start set client info thread ...");
		ebookClient.setClientInfo(clientInfo);
		// The reported ID is whatever the client holds after the call and replaces the
		// constructor's initial value. It travels as arg1 and senderID as arg2 of the message.
		messageID = ebookClient.getMessageID();
		Message responseMsg = mainThreadHandler.obtainMessage(53504, messageID, senderID, null);
		mainThreadHandler.sendMessage(responseMsg);
	}
}
