/*
 * Converts text to and from Base64 through its UTF-8 bytes; decoding failures give null.
 */
package com.velnedor.commonutils.utils;

import java.nio.charset.StandardCharsets;

import android.util.Base64;

/**
 * Base64 of UTF-8 text.
 */
public class Base64Utils
{
	private Base64Utils(){}

	public static String encode(String plain)
	{
		// NO_WRAP leaves out line breaks, so the result is a single line.
		return Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/**
	 * @return	the decoded text, or null when the input is not Base64
	 */
	public static String decode(String base64)
	{
		try
		{
			// DEFAULT decoding accepts line breaks; malformed input throws
			// IllegalArgumentException.
			return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
		}
		catch (IllegalArgumentException e)
		{
			CommonLogger.log("Base64Utils", "decode : invalid input " + e.getMessage());
			return null;
		}
	}
}
