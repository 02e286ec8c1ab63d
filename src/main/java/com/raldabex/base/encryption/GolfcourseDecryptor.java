/*
 * Unpacks an encrypted course file in four layers. The 16-byte key block near the end is decrypted
 * with Blowfish, and the resulting bytes key an AES decryption of everything before it. The AES
 * output is run through CustomeAlgDecoder, the result is unzipped, and only the first entry is
 * returned. One eagerly created instance is shared and holds a single decoder, which keeps no
 * state between calls.
 */
package com.raldabex.base.encryption;

import android.util.Log;

import com.raldabex.base.encryption.blowfish.BlowFishEncryption;
import com.raldabex.base.utils.FileUtils;

import java.util.List;

public final class GolfcourseDecryptor {

	private static final String TAG = GolfcourseDecryptor.class.getName();

	private final static GolfcourseDecryptor instance = new GolfcourseDecryptor();
	private CustomeAlgDecoder customeAlgDecoder = new CustomeAlgDecoder();

	public static GolfcourseDecryptor getInstance() {
		return instance;
	}

	private GolfcourseDecryptor() {
	}

	private byte[] decryptBlowFish(byte[] encryptedData) {

		// blowfish key material goes here
		byte[] key = new byte[16];
		BlowFishEncryption blowFish = new BlowFishEncryption(key,
				encryptedData);

		byte[] decryptedData = blowFish.decrypt();

		return decryptedData;
	}

	/**
	 * Returns null, after logging the error, if the AES cipher cannot be built or decryption
	 * fails.
	 */
	private byte[] decryptAES(byte[] encryptedData, byte[] password) {
		byte[] result = null;
		try {
			AESEncrypter aesEncrypter = new AESEncrypter(password);
			result = aesEncrypter.decrypt(encryptedData);
		} catch (Exception e) {
			Log.e(TAG, "error during decrypting AES", e);
		}
		return result;
	}

	private byte[] decryptCustomAlg(byte[] encryptedData) {
		short[] data = new short[encryptedData.length];
		for (int i = 0; i < data.length; i++) {
			data[i] = toUnsigned(encryptedData[i]);
		}
		return customeAlgDecoder.decode(data, data.length);
	}

	/**
	 * Null input yields an empty array, and input shorter than 20 bytes makes the array sizes
	 * negative. For a 100-byte input, bytes 0-79 are AES data, bytes 80-95 are the key block and
	 * bytes 96-99 are ignored.
	 */
	public byte[] processDecrypt(byte[] input) {
		if (input == null) {
			return new byte[0];
		}

		final int headerSize = 4; // trailing bytes that are skipped
		final int cryptoHeaderSize = 16; // blowfish encrypted AES key

		int actualLength = input.length - headerSize;

		byte[] aesEncryptedData = new byte[actualLength - cryptoHeaderSize];

		byte[] bfEncryptedData = new byte[cryptoHeaderSize];

		// extract aes encrypted data
		System.arraycopy(input, 0, aesEncryptedData, 0, actualLength
				- cryptoHeaderSize);

		// extract the blow fish encrypted key to decrypt aes
		// encrypted data
		System.arraycopy(input, actualLength - cryptoHeaderSize,
				bfEncryptedData, 0, cryptoHeaderSize);

		// FIRST decrypt aes key with blowfish
		byte[] aesKey = decryptBlowFish(bfEncryptedData);

		// SECOND now decrypt aes encrypted data with aes key
		byte[] aesDecryptedData = decryptAES(aesEncryptedData, aesKey);

		// THIRD final decryption is using custom algorithm
		byte[] zippedFiles = decryptCustomAlg(aesDecryptedData);

		// FOURTH unzipping the files
		List<byte[]> actualFile = FileUtils.unzipToByteArray(zippedFiles);

		byte[] result = actualFile.get(0);

		return result;
	}

	/**
	 * For example, (byte) 0xF0, which is -16, becomes 240.
	 */
	public static short toUnsigned(byte b) {
		return (short) (b & 0xFF);
	}

	public static byte toSigned(short i) {
		return (byte) (i);
	}

}
