/*
 * Turns a string into its SHA-1 digest written as lower-case hex, for callers that compare or
 * store hashes as text.
 */
package com.velnedor.commonsecurity.hash;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils
{
	private HashUtils(){}

	/**
	 * @return	SHA-1 digest of the UTF-8 text as 40 lower-case hex digits
	 */
	public static String computeSHA1Hash(String plain)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(plain.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			// %02x prints a Byte as unsigned, so -1 gives "ff" and 10 is padded to "0a"; the 20
			// digest bytes give 40 characters.
			for (byte b : digest)
				hex.append(String.format("%02x", b));
			return hex.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			// every Java platform has SHA-1
			throw new IllegalStateException(e);
		}
	}
}
