/*
 * Mutable holder filled through setters. Text fields start as "" and the roster ID as -1, so an
 * unset note reads as empty rather than null.
 */
package com.velnedor.hiteach.metadata;

/**
 * The answer of an IRS note: who sends it and the IRS button number as text ("" = none yet).
 */
public class IRSNote {
	private String deviceOID = "";
	/**
	 * Stays -1 until setRosterID is called, the same no-roster value that RosterInfo and
	 * QRCodeServiceInfo use.
	 */
	private int rosterID = -1;
	private String rosterName = "";
	private String irsData = "";

	public void setDeviceOID(String deviceOID) {
		this.deviceOID = deviceOID;
	}
	public int getRosterID() {
		return rosterID;
	}
	public void setRosterID(int rosterID) {
		this.rosterID = rosterID;
	}
	public String getRosterName() {
		return rosterName;
	}
	public void setRosterName(String rosterName) {
		this.rosterName = rosterName;
	}
	public String getIrsData() {
		return irsData;
	}
	public void setIrsData(String irsData) {
		this.irsData = irsData;
	}
}
