/*
 * Holds six descriptive strings about a teaching server, each read and written through a getter
 * and setter pair with no checks or side effects. Every field starts as an empty string, so a
 * getter returns non-null until its setter is given null. It implements the constants interface
 * only to reach those constants, since that interface has no methods.
 */
package com.velnedor.hiteach.metadata;

import com.velnedor.hiteach.interfacedef.HiTeachInterface;

public class HiTeachServerInfo implements HiTeachInterface {
	private String	className 		= "";
	private String	hiTeachVer 		= "";
	private String	ebookServerVer 	= "";
	private String	resolution 		= "";
	private String	computerName 	= "";
	private String	userName 		= "";

	public HiTeachServerInfo() {
	
	}

	public String getClassname() {
		return className;
	}

	public void setClassname(String className) {
		this.className = className;
	}
	
	public String getHiTeachVer() {
		return hiTeachVer;
	}

	public void setHiTeachVer(String hiTeachVer) {
		this.hiTeachVer = hiTeachVer;
	}

	public String getEbookServerVer() {
		return ebookServerVer;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getComputerName() {
		return computerName;
	}

	public void setComputerName(String computerName) {
		this.computerName = computerName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setEbookServerVer(String ebookServerVer) {
		this.ebookServerVer = ebookServerVer;
	}
	
}
