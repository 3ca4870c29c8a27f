/*
 * Validates IPv4 addresses and moves them between a dotted string and an array of part editors.
 * Combining joins the editor texts with dots without checking them, and populating drops any
 * ":port" before splitting. isValidIPAddress applies the part check to each of exactly four parts.
 */
package com.velnedor.commonutils.utils;

import android.widget.EditText;

/**
 * IPv4 address helpers for the four-part address editors.
 */
public class IPAddressUtils
{
	private IPAddressUtils(){}

	/**
	 * @return	true for 1 to 3 digits with a value of 0 to 255
	 */
	public static boolean isValidIPPart(String part)
	{
		// The pattern rejects empty text, signs, spaces and more than three digits; "256" passes
		// the pattern but fails the range, and "007" is valid as 7.
		if ((part == null) || !part.matches("\\d{1,3}"))
			return false;
		return Integer.parseInt(part) <= 255;
	}

	/**
	 * @return	true for a dotted quad such as "192.168.0.1"
	 */
	public static boolean isValidIPAddress(String ip)
	{
		if (ip == null)
			return false;
		// The -1 limit keeps trailing empty parts, so "1.2.3." gives four parts, the last empty,
		// and fails.
		String[] parts = ip.split("\\.", -1);
		if (parts.length != 4)
			return false;
		for (String part : parts)
		{
			if (!isValidIPPart(part))
				return false;
		}
		return true;
	}

	public static String combineIPFourPartsIntoIPAddress(EditText[] ipPartEdits)
	{
		StringBuilder ip = new StringBuilder();
		for (int i = 0; i < ipPartEdits.length; i++)
		{
			if (i > 0)
				ip.append('.');
			// The text is taken as typed; empty editors give strings like "1...".
			ip.append(ipPartEdits[i].getText().toString());
		}
		return ip.toString();
	}

	/**
	 * Fill the part editors from an address; a ":port" suffix is left out. An empty or null
	 * address leaves the editors as they are.
	 */
	public static void populateIPAddressIntoIPFourParts(EditText[] ipPartEdits, String ip)
	{
		if ((ip == null) || ip.equals(""))
			return;
		int portIndex = ip.indexOf(':');
		if (portIndex >= 0)
			ip = ip.substring(0, portIndex);
		String[] parts = ip.split("\\.");
		// Parts beyond the editor count are ignored; editors without a part keep their text.
		for (int i = 0; (i < parts.length) && (i < ipPartEdits.length); i++)
			ipPartEdits[i].setText(parts[i]);
	}
}
