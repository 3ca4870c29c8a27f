/*
 * A background thread that edits the stored configuration of the connected Wi-Fi network, either
 * switching it to a dummy gateway or restoring what was saved before. Set the mode with
 * setLockInternet before starting the thread, because run reads the flag once. Locking first saves
 * the IP assignment and routes to files through WifiConfigurationUpdater, then forces static
 * assignment with a single dummy route. Unlocking reads those files back, restores the saved state
 * and deletes the files. Both paths push the edited configuration and reconnect so that it takes
 * effect.
 */
package com.velnedor.hiLearningProduct.lockInternet;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.velnedor.commonutils.utils.CommonLogger;

import java.util.List;

public class LockInternetThread extends Thread {
	private Context context;
	private boolean lockInternet = false;
	
	public LockInternetThread(Context context) {
		this.context = context;		
	}
	
	public void setLockInternet(boolean lockInternet) {
		this.lockInternet = lockInternet;
	}
	
	public void run() {
		if (lockInternet) {
			CommonLogger.log(getClass().getSimpleName(), "Lock Internet thread start!");
		}
		else {
			CommonLogger.log(getClass().getSimpleName(), "Unlock Internet thread start!");			
		}
		
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> listConfigured = wifiManager.getConfiguredNetworks();
		WifiConfiguration selConfig = null;
		
		// With Wi-Fi off no network is chosen, selConfig stays null and run does nothing more.
		// Among the configured networks, the last one whose SSID contains the connected SSID is
		// used.
		if(wifiManager.isWifiEnabled() == true){
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			for(WifiConfiguration conf : listConfigured) {
				if(conf.SSID.contains(wifiInfo.getSSID()))
					selConfig = conf;
				}				
			}
		if (selConfig != null) {
			WifiConfigurationUpdater confUpdater = new WifiConfigurationUpdater(context, selConfig);
			int netId = selConfig.networkId;
			if(lockInternet) {		
				confUpdater.displayCurrentIPAssignment();
				confUpdater.displayCurrentGateway();

				// The save methods keep any file that already exists, so locking twice does not
				// overwrite the pre-lock values with the locked ones.
				confUpdater.saveIPAssignmentToFile();
				confUpdater.saveGatewayToFile();

				confUpdater.setIpAssignment(WifiConfigurationUpdater.STATIC_IP_ASSIGNMENT);
				confUpdater.setDummyGateway();						
				
				// Disconnecting and then enabling the network with true makes the device
				// reconnect, which applies the edited configuration.
				wifiManager.updateNetwork(selConfig);
				wifiManager.disconnect();
				wifiManager.enableNetwork(netId, true);
				
				CommonLogger.log(getClass().getSimpleName(), "Lock Internet success!");
			}
			else{
				String ipAssignment = confUpdater.loadIPAssignmentFromFile();
				CommonLogger.log("ipAssignment from file = " + ipAssignment);
				// An empty string (no saved file) or any other stored value matches neither
				// branch. The configuration is still pushed and the files are still deleted.
				if (ipAssignment.equals(WifiConfigurationUpdater.DHCP_IP_ASSIGNMENT)) {
					confUpdater.setIpAssignment(WifiConfigurationUpdater.DHCP_IP_ASSIGNMENT);
				}
				else if (ipAssignment.equals(WifiConfigurationUpdater.STATIC_IP_ASSIGNMENT)) {
					confUpdater.loadGatewayFromFile(false);
					confUpdater.displayCurrentGateway();
				}
				
				wifiManager.updateNetwork(selConfig);
				wifiManager.disconnect();
				wifiManager.enableNetwork(netId, true);
				
				confUpdater.deleteIPAssignmentFile();
				confUpdater.deleteGatewayFile();
				
				confUpdater.displayCurrentIPAssignment();

				CommonLogger.log(getClass().getSimpleName(), "Unlock Internet success!");
			}
										
		}
	}
}
