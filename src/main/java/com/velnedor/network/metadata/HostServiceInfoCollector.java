/*
 * Keeps the list of servers heard over UDP, keyed by host IP and port. addServiceInfo parses one
 * datagram and either updates the matching entry or adds a new one, stamping it with the current
 * time. removeExpiredServiceInfo then drops entries whose stamp is too old. All changes are made
 * to one list, which callers may hold on to between calls.
 */
package com.velnedor.network.metadata;

import com.velnedor.commonclient.interfacedef.CommonClientInterface;
import com.velnedor.commonutils.utils.CommonLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Collects the servers announced by UDP datagrams "className/hostName/userName/hostIP/httpPort".
 * getServiceInfoList always hands out the same list, which a list adapter keeps, so the list is
 * changed in place only. All calls come from the UI thread.
 */
public class HostServiceInfoCollector implements CommonClientInterface
{
	/**
	 * A server whose datagram has not come for this long (ms) is removed.
	 */
	public static final long SERVICE_EXPIRED_TIME = 5000;

	/**
	 * Final and only changed in place, so a reference taken from getServiceInfoList stays current.
	 */
	private final List<HostServiceInfo> serviceInfoList = new ArrayList<HostServiceInfo>();
	private boolean isDebugMode;

	public HostServiceInfoCollector(boolean isDebugMode)
	{
		this.isDebugMode = isDebugMode;
	}

	/**
	 * A datagram with fewer than five fields is ignored. A server already listed (same host IP and
	 * port) gets its names and time refreshed.
	 */
	public void addServiceInfo(String udpData)
	{
		// String.split drops trailing empty fields, so a datagram whose last fields are empty
		// counts as fewer than five and is ignored; fields after the fifth are ignored.
		String[] fields = udpData.trim().split(COMMON_SERVICE_FIELD_SEPERATOR);
		if (fields.length < 5)
		{
			if (isDebugMode)
				CommonLogger.log(getClass().getSimpleName(), "addServiceInfo : invalid data = " + udpData);
			return;
		}

		HostServiceInfo serviceInfo = null;
		// No break, so the last match wins; entries are only added when none matches, so at most
		// one can match.
		for (HostServiceInfo info : serviceInfoList)
		{
			if (info.getHostIP().equals(fields[3]) && info.getListenPort().equals(fields[4]))
				serviceInfo = info;
		}
		if (serviceInfo == null)
		{
			serviceInfo = new HostServiceInfo();
			serviceInfo.setHostIP(fields[3]);
			serviceInfo.setListenPort(fields[4]);
			serviceInfoList.add(serviceInfo);
			if (isDebugMode)
				CommonLogger.log(getClass().getSimpleName(), "addServiceInfo : new service " + udpData);
		}
		serviceInfo.setClassName(fields[0]);
		serviceInfo.setHostName(fields[1]);
		serviceInfo.setLoginUser(fields[2]);
		// Every valid datagram from a known server refreshes the stamp that
		// removeExpiredServiceInfo checks.
		serviceInfo.setLastUpdateTime(System.currentTimeMillis());
	}

	public void removeExpiredServiceInfo()
	{
		long now = System.currentTimeMillis();
		for (Iterator<HostServiceInfo> it = serviceInfoList.iterator(); it.hasNext();)
		{
			// Strictly greater: with a stamp at 1000 ms, the entry survives a check at 6000 and is
			// removed at 6001; it.remove avoids ConcurrentModificationException.
			if (now - it.next().getLastUpdateTime() > SERVICE_EXPIRED_TIME)
				it.remove();
		}
	}

	/**
	 * clear keeps the same list object instead of replacing it.
	 */
	public void initializeServiceInfoList()
	{
		serviceInfoList.clear();
	}

	public List<HostServiceInfo> getServiceInfoList()
	{
		return serviceInfoList;
	}

	public void cleanResources()
	{
		serviceInfoList.clear();
	}
}
