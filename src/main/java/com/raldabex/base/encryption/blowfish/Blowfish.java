/*
 * Holds the Blowfish block size and maximum key length, in bytes, for the cipher classes.
 */
package com.raldabex.base.encryption.blowfish;

/**
	Class Blowfish defines some constants used by the
	implementation of the Blowfish cipher.
*/

public class Blowfish {
	static final public int BLOCKSIZE = 8;   // block size in bytes
	static final public int MAXKEYLENGTH = 56;  // Max key length in bytes
}
