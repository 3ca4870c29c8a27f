/*
 * Collects the device description in one mutable object that is filled step by step before it is
 * sent. The device model is fixed once in the constructor from the system screen configuration and
 * has no setter. The connection type and name are always set together by setConnectionType from
 * the active network, so they describe the same network. The remaining fields have plain setters,
 * and every string field except deviceModel starts as "" rather than null.
 */
package com.velnedor.hiteach.metadata;

import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velnedor.hiteach.interfacedef.HiTeachInterface;

/**
 * What the device reports to the classroom server (setClientInfo): roster device OID, software
 * type and version, device model and OS, connection type and name, resolution and UUID.
 */
public class HiTeachClientInfo implements HiTeachInterface {
	private int deviceOID;
	/**
	 * Defaults to the HiLearning type, so isSoftwareTypeMobile is true only after setSoftwareType
	 * stores the mobile constant.
	 */
	private String softwareType = SOFT_TYPE_HILEARNING;
	private String softwareVersion = "";
	private String deviceModel;
	private String deviceOS = DEVICE_OS_ANDROID;
	private String connectionType = "";
	private String connectionName = "";
	private String deviceResolution = "";
	private String deviceUUID = "";

	/**
	 * Reads Resources.getSystem() once, so the model reflects the system configuration when the
	 * object is created; later configuration changes are not picked up.
	 */
	public HiTeachClientInfo() {
		// Android counts a screen of at least 600dp on its smallest side as a tablet.
		deviceModel = Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600 ?
				DEVICE_MODEL_TABLET : DEVICE_MODEL_PHONE;
	}

	public int getDeviceOID() {
		return deviceOID;
	}
	public void setDeviceOID(int deviceOID) {
		this.deviceOID = deviceOID;
	}
	public String getSoftwareType() {
		return softwareType;
	}
	public void setSoftwareType(String softwareType) {
		this.softwareType = softwareType;
	}
	public boolean isSoftwareTypeMobile() {
		// The constant is compared first, so a null softwareType gives false instead of throwing.
		return SOFT_TYPE_HILEARNING_MOBILE.equals(softwareType);
	}
	public String getSoftwareVersion() {
		return softwareVersion;
	}
	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}
	public String getDeviceModel() {
		return deviceModel;
	}
	public String getDeviceOS() {
		return deviceOS;
	}
	public String getConnectionType() {
		return connectionType;
	}
	public String getConnectionName() {
		return connectionName;
	}

	/**
	 * Takes the type and name of the active network: "WiFi" with its SSID, "Lan", or "3G" with the
	 * mobile network kind; both stay "" without an active network.
	 */
	public void setConnectionType(ConnectivityManager connectivityManager) {
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Both are cleared first, so a call with no active network, or with a network type not
		// handled below, doesn't keep the previous network's values.
		connectionType = "";
		connectionName = "";
		if (networkInfo == null)
			return;
		if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			connectionType = CONNECT_TYPE_WIFI;
			// The Wi-Fi name is stored exactly as getExtraInfo reports it, without changes.
			connectionName = networkInfo.getExtraInfo();
		} else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
			connectionType = CONNECT_TYPE_LAN;
		} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			connectionType = CONNECT_TYPE_3G;
			// For a mobile network this is the platform's subtype name, for example "LTE".
			connectionName = networkInfo.getSubtypeName();
		}
	}

	public String getDeviceResolution() {
		return deviceResolution;
	}
	public void setDeviceResolution(String deviceResolution) {
		this.deviceResolution = deviceResolution;
	}
	public String getDeviceUUID() {
		return deviceUUID;
	}
	public void setDeviceUUID(String deviceUUID) {
		this.deviceUUID = deviceUUID;
	}
}
