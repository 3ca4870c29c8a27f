/*
 * Receives connectivity broadcasts and tracks, in static flags shared by every instance, whether
 * the device is connected. A broadcast carrying EXTRA_NO_CONNECTIVITY marks it disconnected; a
 * later broadcast whose active network is Wi-Fi marks it connected again and posts message 62001
 * to the main thread handler. Each event is written to the optional TextView or, without one, to
 * the logger. The handler and connectivity manager must be set before the first broadcast, as
 * onReceive uses both unchecked.
 */
package com.velnedor.hiLearningProduct.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.velnedor.commonutils.utils.CommonLogger;
import com.velnedor.commonutils.utils.UIHelper;

import java.util.Locale;

public class NetworkStateReceiver extends BroadcastReceiver {
	public static final String WIFI_TYPE_NAME   = "WIFI";
	public static final String MOBILE_TYPE_NAME = "MOBILE";
	
	/**
	 * Static, so state outlives any one receiver; initialize resets only isFirstRun, and the first
	 * broadcast afterwards reports Wi-Fi even while isConnected is true.
	 */
	private static boolean				isFirstRun			= true;
	private static boolean				isConnected			= true;
	private ConnectivityManager			connectivityManager;
	private static int					count				= 0;
	private Handler						mainThreadHandler;
	private TextView					messageText;
	
	public void onReceive(Context context, Intent intent) {
		NetworkInfo netInfo = null;
		Bundle extras = intent.getExtras();
		String action = intent.getAction();
		
		if (extras != null) {
			for (String key: extras.keySet()) {
				// Only the key's presence counts, not its value, and once disconnected further
				// copies are ignored until Wi-Fi returns.
				if (((! isConnected) && (! isFirstRun)) || (! key.equals(ConnectivityManager.EXTRA_NO_CONNECTIVITY)))
					continue;
				isConnected = false;
				if (messageText != null) {
					UIHelper.appendTextView("Received " + (count++) + 
							" " + action, messageText);
					UIHelper.appendTextView("[" + key + "] " + 
							extras.get(key).toString(), messageText);
					UIHelper.appendTextView("", messageText);
				}
				else
					CommonLogger.log(getClass().getSimpleName(), "Received " + (count++) + 
							" [" + key + "] " + extras.get(key).toString());
			}
		}
		netInfo = connectivityManager.getActiveNetworkInfo();
		if (((! isConnected) || isFirstRun) && (netInfo != null) && 
				(netInfo.getTypeName().equalsIgnoreCase(WIFI_TYPE_NAME))) {
			isConnected = true;
			Message msg = mainThreadHandler.obtainMessage(62001);
			mainThreadHandler.sendMessage(msg);
			if (messageText != null) {
				UIHelper.appendTextView("Received " + (count++) + " " + action, messageText);
				UIHelper.appendTextView("Type/subtype  : " + netInfo.getTypeName() + " " + 
						netInfo.getSubtypeName(), messageText);
				UIHelper.appendTextView("Network state : " + netInfo.getState(), messageText);
				UIHelper.appendTextView("", messageText);
			}
			else {
				String hint = String.format(Locale.US, "Received %d %s %s %s", count++,
						netInfo.getTypeName(), netInfo.getSubtypeName(), netInfo.getState());
				CommonLogger.log(getClass().getSimpleName(), hint);
			}
		}
		// After the first broadcast isFirstRun becomes false and stays so until initialize.
		if (isFirstRun)
			isFirstRun = (isFirstRun == true) ? false : true;
	}

	public void setMainThreadHandler(Handler mainThreadHandler) {
		this.mainThreadHandler = mainThreadHandler;
	}
	
	public void setMessageText(TextView messageText) {
		this.messageText = messageText;
	}
	
	public void setConnectivityManager(ConnectivityManager connectivityManager) {
		this.connectivityManager = connectivityManager;
	}
	
	public static void initialize() {
		isFirstRun = true;
	}

}
