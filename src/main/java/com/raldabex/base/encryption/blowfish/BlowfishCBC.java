/*
 * Encrypts and decrypts with Blowfish in CBC mode through two platform ciphers made once from the
 * same key and initial vector. Any setup or update failure is rethrown unchecked as
 * IllegalStateException.
 */
package com.raldabex.base.encryption.blowfish;

import java.nio.ByteBuffer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish in CBC mode, handed on to the platform's "Blowfish/CBC/NoPadding". The data length must
 * be a multiple of Blowfish.BLOCKSIZE; input and output may be the same buffer. Each direction's
 * chain goes on from one call to the next.
 */
public class BlowfishCBC {

	/**
	 * Each cipher keeps its own chain, so blocks must be decrypted in the same order they were
	 * encrypted, across calls.
	 */
	Cipher ecipher;
	Cipher dcipher;

	/**
	 * @param iv the initial vector, its 8 bytes taken big-endian
	 */
	public BlowfishCBC(byte[] key, int ofs, int len, long iv) {
		SecretKeySpec skeySpec = new SecretKeySpec(key, ofs, len, "Blowfish");
		// putLong fills the buffer's first 8 bytes; e.g. iv 1 gives seven zero bytes followed by a
		// 1.
		IvParameterSpec paramSpec = new IvParameterSpec(ByteBuffer.allocate(Blowfish.BLOCKSIZE).putLong(iv).array());
		try {
			ecipher = Cipher.getInstance("Blowfish/CBC/NoPadding");
			dcipher = Cipher.getInstance("Blowfish/CBC/NoPadding");
			ecipher.init(Cipher.ENCRYPT_MODE, skeySpec, paramSpec);
			dcipher.init(Cipher.DECRYPT_MODE, skeySpec, paramSpec);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void encrypt(byte[] inbuf, int inpos, byte[] outbuf, int outpos, int len) {
		try {
			// With no padding, update gives output only for whole blocks, hence the length rule.
			ecipher.update(inbuf, inpos, len, outbuf, outpos);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void decrypt(byte[] inbuf, int inpos, byte[] outbuf, int outpos, int len) {
		try {
			dcipher.update(inbuf, inpos, len, outbuf, outpos);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
