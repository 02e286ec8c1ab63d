/*
 * Holds one AES/CBC/PKCS5Padding cipher for encrypting and one for decrypting, both set up once in
 * the constructor from a key and the fixed IV. encrypt streams data through a CipherOutputStream,
 * while decrypt handles a whole array in one call.
 */
package com.raldabex.base.encryption;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESEncrypter {
	// default key material goes here
	private static byte[] KEY = new byte[16];
	private static final byte[] IV = new byte[] { 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00 };

	Cipher ecipher;
	Cipher dcipher;

	byte[] buf = new byte[1024];

	/**
	 * The key must be 16, 24 or 32 bytes long for AES. Otherwise init throws, the error is only
	 * printed, and the cipher fields stay null.
	 */
	public AESEncrypter(byte[] key) {
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
		AlgorithmParameterSpec paramSpec = new IvParameterSpec(IV);
		try {
			ecipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			dcipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			ecipher.init(Cipher.ENCRYPT_MODE, skeySpec, paramSpec);
			dcipher.init(Cipher.DECRYPT_MODE, skeySpec, paramSpec);
		} catch (Exception e) {
			// Exceptions are thrown by Cipher.getInstance(),cipher.init()...
			e.printStackTrace();
		}
	}

	public AESEncrypter() {
		this(KEY);
	}

	public void encrypt(InputStream in, OutputStream out) {

		OutputStream out1;
		try {
			// Bytes written to out will be encrypted
			out1 = new CipherOutputStream(out, ecipher);

			// Read in the cleartext bytes and write to out to encrypt
			int numRead = 0;
			while ((numRead = in.read(buf)) >= 0) {
				out1.write(buf, 0, numRead);
			}
			// Closing writes the final padded block, so the output is incomplete until this runs.
			out1.close();
		} catch (IOException e) {
			// errors while encrypting are ignored
		}
	}

	public byte[] decrypt(byte[] input) throws Exception {
		return dcipher.doFinal(input);
	}
}
