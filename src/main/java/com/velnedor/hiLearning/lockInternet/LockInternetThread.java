package com.velnedor.hiLearning.lockInternet;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.velnedor.utils.CommonLogger;

import java.util.List;

/**
 * Runs one lock or unlock pass on the Wi-Fi network the device is connected to. Call
 * setLockInternet before start() to choose the mode.
 */
public class LockInternetThread extends Thread {
	private Context context;
	/**
	 * Defaults to false, so a thread started without setLockInternet does an unlock.
	 */
	private boolean lockInternet = false;
	
	public LockInternetThread(Context context) {
		this.context = context;
	}
	
	public void setLockInternet(boolean lockInternet) { this.lockInternet = lockInternet; }
	
	@Override
	public void run() {
		/********************************/
		/* do lock or unlock action	    */
		/********************************/
		if(lockInternet)
			CommonLogger.log(getClass().getSimpleName(), "Lock Internet thread start!");
		else
			CommonLogger.log(getClass().getSimpleName(), "Unlock Internet thread start!");
		
		// Get configured network list
		WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// This list is only walked when Wi-Fi is enabled, because getConfiguredNetworks can return
		// null while Wi-Fi is off.
		List<WifiConfiguration> configuredNetworks = wifiMan.getConfiguredNetworks();
		WifiConfiguration wifiConf = null;
		
		// Get specified configured network
		//  - Select current wifi connection
		if(wifiMan.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiMan.getConnectionInfo();
			for(WifiConfiguration conf : configuredNetworks) {
				// There is no break, so if several configured SSIDs contain the current one, the
				// last match is used.
				if(conf.SSID.contains(wifiInfo.getSSID())) {
					wifiConf = conf;
				}
			}
		}

		// Do action
		if(wifiConf != null) {
			// Construct ip config instance
			WifiConfigurationUpdater wifiConfUpdater = new WifiConfigurationUpdater(context, wifiConf);
			int conn_id = wifiConf.networkId;
			
			// Do lock or unlock action
			if(lockInternet) {
				/* doing lock action */
				// show current IP info & store current IP info to file only when doing lock action
				wifiConfUpdater.displayCurrentIPAssignment(); // current ip assignment
				wifiConfUpdater.displayCurrentGateway();	  // current gateway

				// Save before changing anything. The save methods never overwrite an existing
				// file, so a second lock keeps the settings saved by the first.
				wifiConfUpdater.saveIPAssignmentToFile();		// save current ip assignment to file
				wifiConfUpdater.saveGatewayToFile();			// save current gateway to file
				
				wifiConfUpdater.setIpAssignment("STATIC");		// set ip assignment to STATIC
				wifiConfUpdater.setDummyGateway();				// set gateway to an invalid address
				// Edits to wifiConf stay local until updateNetwork. The disconnect and
				// enableNetwork then reconnect so the new settings take effect.
				wifiMan.updateNetwork(wifiConf);				// update WifiConfiguration
				wifiMan.disconnect();							// disconnect from current wifi access point
				wifiMan.enableNetwork(conn_id, true);			// enable network connection with changed IP config
				
				CommonLogger.log(getClass().getSimpleName(), "Lock Internet success!");
			} else {
			    /* doing unlock action */
				String ipAssignment = wifiConfUpdater.loadIPAssignmentFromFile();  // load original ip assignment
				CommonLogger.log("ipAssignment from file = " + ipAssignment);
				
				if(ipAssignment.equals("DHCP")) {
					// set ip assignment to DHCP if original setting of ip assignment is DHCP
					wifiConfUpdater.setIpAssignment("DHCP");
				} else if(ipAssignment.equals("STATIC")) {
					// load saved gateway to IP info of specified WifiConfiguration instance
					wifiConfUpdater.loadGatewayFromFile(false);     	 // load original gateway
					wifiConfUpdater.displayCurrentGateway();			 // display new gateway
				}
				
				// apply changed IP info & recreate network connection
				wifiMan.updateNetwork(wifiConf);						// update WifiConfiguration
				wifiMan.disconnect();									// disconnect from current wifi access point
				wifiMan.enableNetwork(conn_id, true);					// enable network connection with changed IP config
								
				// delete IP info file after restore to original IP info
				wifiConfUpdater.deleteIPAssignmentFile();
				wifiConfUpdater.deleteGatewayFile();
				
				// show new IP info
				wifiConfUpdater.displayCurrentIPAssignment(); // current ip assignment
				
				CommonLogger.log(getClass().getSimpleName(), "Unlock Internet success!");
			}
		}
	}
	
}
