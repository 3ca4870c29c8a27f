/*
 * Turns Wi-Fi on, enables the saved network networkID with the others disabled unless it is
 * NULL_NETWORK_ID, then polls every four seconds until Wi-Fi reports enabled.
 */
package com.velnedor.hiLearningProduct.core;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.velnedor.hiLearningProduct.HiLearningMainActivity;

public class EnableWiFiThread extends Thread {
	public static final int NULL_NETWORK_ID = -1;
	private static final int CHECK_WIFI_DELAY = 4000;

	private HiLearningMainActivity mainActivity;
	private int networkID;
	
	public EnableWiFiThread(HiLearningMainActivity activity, int networkID) {
		this.mainActivity = activity;
		this.networkID = networkID;
	}
	
	@Override
	public void run() {
		WifiManager wifiMgr = (WifiManager) mainActivity.getApplicationContext().
				getSystemService(Context.WIFI_SERVICE);
		
		wifiMgr.setWifiEnabled(true);
		if (networkID != NULL_NETWORK_ID)
			wifiMgr.enableNetwork(networkID, true);
		// The thread ends only when Wi-Fi reports enabled; an interrupt just moves on to the next
		// check.
		while (true) {
			try {
				Thread.sleep(CHECK_WIFI_DELAY);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (wifiMgr.isWifiEnabled())
				break;
		}
	}

}
