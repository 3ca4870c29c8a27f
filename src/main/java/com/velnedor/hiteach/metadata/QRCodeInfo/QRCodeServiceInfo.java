/*
 * Extends HostServiceInfo with the two trailing QR fields. QRCodeServiceInfoUtils.parseFields
 * fills them and leaves these defaults when the scanned text is shorter.
 */
package com.velnedor.hiteach.metadata.QRCodeInfo;

import com.velnedor.network.metadata.HostServiceInfo;

/**
 * A classroom server read from a QR code: the host fields plus the class PIN and the roster ID
 * (-1 = none).
 */
public class QRCodeServiceInfo extends HostServiceInfo {
	private String pinCode = "";
	private int rosterID = -1;

	public String getPinCode() {
		return pinCode;
	}
	public void setPinCode(String pinCode) {
		this.pinCode = pinCode;
	}
	public int getRosterID() {
		return rosterID;
	}
	public void setRosterID(int rosterID) {
		this.rosterID = rosterID;
	}
}
