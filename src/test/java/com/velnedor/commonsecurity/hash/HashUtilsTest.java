/*
 * Checks that HashUtils.computeSHA1Hash returns the standard SHA-1 digests of "abc" and the empty
 * string as 40 lowercase hex digits.
 */
package com.velnedor.commonsecurity.hash;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HashUtilsTest {

	/** The class-mode password goes to the server as the SHA-1 hex of its UTF-8 bytes. */
	@Test
	public void sha1IsLowerCaseHexOfUtf8() {
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", HashUtils.computeSHA1Hash("abc"));
		// An empty input still gives a full 40-digit digest.
		assertEquals("da39a3ee5e6b4b0d3255bfef95601890afd80709", HashUtils.computeSHA1Hash(""));
	}
}
