/*
 * Mutable bean holding one announced server's five datagram fields and the time it was last heard
 * from.
 */
package com.velnedor.network.metadata;

/**
 * One classroom server announced by UDP: the names shown in the service list, and the host IP and
 * HTTP port that a tap on the row copies into the setting frame.
 */
public class HostServiceInfo
{
	/**
	 * Fields start as empty strings, not null, so the collector's equals calls work on a new entry
	 * before its setters run.
	 */
	private String className = "";
	private String hostName = "";
	private String loginUser = "";
	/**
	 * hostIP and listenPort together identify the entry; the collector never changes them once it
	 * has set them.
	 */
	private String hostIP = "";
	/**
	 * Kept as text, exactly as the datagram gave it.
	 */
	private String listenPort = "";
	/**
	 * System time (ms) of the last datagram from this server; HostServiceInfoCollector expires by it.
	 */
	private long lastUpdateTime = 0;

	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getHostName() {
		return hostName;
	}
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	public String getLoginUser() {
		return loginUser;
	}
	public void setLoginUser(String loginUser) {
		this.loginUser = loginUser;
	}
	public String getHostIP() {
		return hostIP;
	}
	public void setHostIP(String hostIP) {
		this.hostIP = hostIP;
	}
	public String getListenPort() {
		return listenPort;
	}
	public void setListenPort(String listenPort) {
		this.listenPort = listenPort;
	}
	public long getLastUpdateTime() {
		return lastUpdateTime;
	}
	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
}
