/*
 * Background poller, shared as a lazily created singleton, that repeatedly asks a DSC server for
 * its class list. initializeThread must be called before start to build the HTTP client for the
 * given host. Each pass submits DSC_SERVER_URL and, on the success code, splits the first response
 * string on "<br>". It keeps the segments that contain a comma and posts them to the handler as
 * MSG_DSC_SERVER_UP, then waits retryTime before the next pass. setThreadRun(false) ends the loop
 * and clears the singleton.
 */
package com.velnedor.hiLearningProduct.login;

import android.os.Handler;
import android.os.Message;

import com.velnedor.hiteach.interfacedef.HiTeachInterface;
import com.velnedor.hiteachclient.interfacedef.HiTeachClientInterface;
import com.velnedor.network.HTTPAccess;

import java.util.ArrayList;
import java.util.List;

public class DSCThread extends Thread implements HiTeachInterface, HiTeachClientInterface
{
	public static final String DSC_SERVER_URL 				= ":8080/server_state.php";
    
    private static DSCThread instance = null;	
	private HTTPAccess httpClient = null;	
	private Handler handler;
	private int httpTimeout = 4000,messageID; //網路連線逾時時間，單位：ms
	boolean retryFlag =true;
	private int retryTime =  5 * 1000; // 5 sec.
	private String exceptionMessage;
	
	/**
	 * The handler is bound only when the instance is created; later calls that pass another
	 * handler get the existing thread, which still posts to the first handler.
	 */
	public static DSCThread getInstance(Handler handler)
	{
		if(instance == null)
		{			
			instance = new DSCThread();
			instance.handler = handler;
		}
		return instance;
	}

	public void initializeThread(String dscIP)
	{
		httpClient = new HTTPAccess(dscIP);
		// With httpTimeout at 4000, connecting may take up to 4 s and reading up to 9 s (4000 +
		// 5000 ms).
		httpClient.setConnectionTimeout(httpTimeout);
		httpClient.setReadTimeout(httpTimeout+5000);
	}

 	public int downloadNumOfRetry = 10;
	public List<String> resultList = new ArrayList<String>();
	public void run()
	{
		StringBuffer uriBuffer = new StringBuffer("");
		List<String> tempStringList = new ArrayList<String>();
		
		while (retryFlag)
		{
				// The same list object is cleared and refilled on each pass, and that object is
				// what gets posted to the handler.
				tempStringList.clear();
				httpClient.submit(DSC_SERVER_URL, uriBuffer.toString());		
				messageID = httpClient.getMessageID();		
				// Only message ID 52000 leads to parsing and a message; any other ID just records
				// the client's exception message, and the loop waits and tries again.
				if(httpClient.getMessageID()== 52000)
				{			    			    	
					try {
						httpClient.receive(resultList);
					} catch (Exception e) {
						// A receive failure is recorded as 41003, but parsing and posting still go
						// ahead with whatever resultList holds.
						messageID = 41003;
						e.printStackTrace();
					}
					if( resultList.size() > 0)
					{						
						for(String obj : resultList.get(0).split("<br>"))
							if(obj.indexOf(",") != -1) tempStringList.add(obj);
					}
					
					Message msg = this.handler.obtainMessage(DSCFrameHnadler.MSG_DSC_SERVER_UP, tempStringList);
					this.handler.sendMessage(msg);
					
				}			     
				else 
				{			    	
					exceptionMessage = httpClient.getExceptionMessage();
				}
				
				try {
					// Waits 5 s between polls; the interrupt from setThreadRun cuts the wait short
					// so the loop rechecks retryFlag at once, and the catch keeps the interrupt
					// flag set.
					if(instance != null) sleep(retryTime);
				} catch (InterruptedException e) {
					currentThread().interrupt();
				} 
		}
	}
	
	public void setThreadRun(Boolean flag_){
		// Interrupts and forgets the current instance, so a later getInstance returns a new,
		// unstarted thread; an instance must exist when this is called.
		retryFlag = flag_;			
		instance.interrupt();	
		instance = null;
	}
	
}
