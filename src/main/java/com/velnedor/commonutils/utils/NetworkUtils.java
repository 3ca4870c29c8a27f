/*
 * Writes the device's own addresses, or the IPv4 prefix length, into a TextView. Interfaces are
 * chosen by name prefix from the network type, and only interfaces that are up are used. Wi-Fi
 * matches wlan names, and every other type uses the mobile prefixes. If reading the interfaces
 * fails, the result is logged and the view gets whatever was collected, often an empty string.
 */
package com.velnedor.commonutils.utils;

import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.net.ConnectivityManager;
import android.widget.TextView;

/**
 * Shows the device's own addresses.
 */
public class NetworkUtils
{
	private NetworkUtils(){}

	/**
	 * Write the device's address on the given network type into the text view.
	 *
	 * @param networkType	ConnectivityManager.TYPE_WIFI (1) or TYPE_MOBILE (0)
	 * @param target		text view to write into
	 * @param includeIPv6	also list IPv6 addresses
	 */
	public static void displayLocalIPAddress(int networkType, TextView target, boolean includeIPv6)
	{
		StringBuilder text = new StringBuilder();
		// Addresses are separated by spaces; with none found, the view is set to "".
		for (InterfaceAddress address : getInterfaceAddresses(networkType))
		{
			if (!includeIPv6 && !(address.getAddress() instanceof Inet4Address))
				continue;
			if (text.length() > 0)
				text.append(' ');
			text.append(address.getAddress().getHostAddress());
		}
		target.setText(text.toString());
	}

	/**
	 * Write the IPv4 network prefix length ("/24") of the given network type into the text view.
	 */
	public static void displayNetworkPrefix(int networkType, TextView target)
	{
		String text = "";
		// Only the first IPv4 address's prefix is shown, e.g. "/24"; without one, the text is "".
		for (InterfaceAddress address : getInterfaceAddresses(networkType))
		{
			if (address.getAddress() instanceof Inet4Address)
			{
				text = "/" + address.getNetworkPrefixLength();
				break;
			}
		}
		target.setText(text);
	}

	private static List<InterfaceAddress> getInterfaceAddresses(int networkType)
	{
		// Wi-Fi interfaces are named wlan*, mobile data ones rmnet*/ccmni*
		String[] prefixes = (networkType == ConnectivityManager.TYPE_WIFI) ?
				new String[]{"wlan"} : new String[]{"rmnet", "ccmni", "pdp"};
		List<InterfaceAddress> result = new ArrayList<InterfaceAddress>();
		try
		{
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				// Interfaces that are down are skipped, even when their names match.
				if (!ni.isUp())
					continue;
				for (String prefix : prefixes)
				{
					// No two prefixes here share a start, so an interface's addresses are added at
					// most once.
					if (ni.getName().startsWith(prefix))
						result.addAll(ni.getInterfaceAddresses());
				}
			}
		}
		catch (SocketException e)
		{
			CommonLogger.log("NetworkUtils", "Read network interfaces failed : " + e.getMessage());
		}
		return result;
	}
}
