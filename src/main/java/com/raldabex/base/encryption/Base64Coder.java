/*
 * Encodes bytes as standard Base64 characters for callers that want a char array rather than a
 * String.
 */
package com.raldabex.base.encryption;

import java.util.Base64;

/**
 * Base64 encoding, handed on to java.util.Base64.
 */
public class Base64Coder {

	/**
	 * Encodes the bytes with padding and without line breaks.
	 */
	public static char[] encode(byte[] in) {
		return Base64.getEncoder().encodeToString(in).toCharArray();
	}
}
