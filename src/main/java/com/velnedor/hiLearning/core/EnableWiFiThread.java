/*
 * Turns Wi-Fi on in the background, enabling the radio when no network ID is given or else
 * enabling the given saved network while disabling the others, then waits in 4-second steps until
 * the system reports Wi-Fi enabled.
 */
package com.velnedor.hiLearning.core;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.velnedor.hiLearning.HiLearningMainActivity;

public class EnableWiFiThread extends Thread {
	private static final int CHECK_WIFI_DELAY = 4000;
	public static final int NULL_NETWORK_ID = -1;
	private HiLearningMainActivity mainActivity;
	private int networkID;

	public EnableWiFiThread(HiLearningMainActivity mainActivity, int networkID) {
		this.mainActivity = mainActivity;
		this.networkID = networkID;
	}

	@Override
	public void run() {
		WifiManager wifiManager = (WifiManager) mainActivity.getSystemService(Context.WIFI_SERVICE);

		if (networkID == NULL_NETWORK_ID) { // no networkID
			wifiManager.setWifiEnabled(true);
		} else {
			wifiManager.enableNetwork(networkID, true);
		}

		// Sleeps at least once before the first check; an interrupt only cuts that sleep short.
		do {
			try {
				sleep(CHECK_WIFI_DELAY);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} while (!wifiManager.isWifiEnabled());
	}
}
