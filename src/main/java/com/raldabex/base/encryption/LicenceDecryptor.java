/*
 * Extracts an IMEI string from licence data made of back-to-back sections. Each section starts
 * with three 4-byte fields (a signature, its total size and an id), each decoded separately with
 * CustomeAlgDecoder. getSectionList walks the sections by their sizes until the next four bytes no
 * longer decode to the signature. decryptImei then picks fixed offsets out of the decoded data of
 * the first section that has the activate id.
 */
package com.raldabex.base.encryption;

import java.util.Arrays;
import java.util.Vector;

public final class LicenceDecryptor {

	private static final byte[] SIGNATURE_VALUE_CONST = new byte[] {
			(byte) 0x7A, (byte) 0x35, (byte) 0x6F, (byte) 0x27 };
	/**
	 * Offsets into the decoded section data. The 20 entries give a 20-character string, and the
	 * largest offset, 0x4F, needs at least 80 data bytes.
	 */
	private static final int[] IMEI_MATRIX = new int[] { 0x10, 0x1D, 0x2A,
			0x37, 0x44, 0x0E, 0x1B, 0x35, 0x42, 0x4F, 0x19, 0x26, 0x33, 0x40,
			0x4D, 0x0A, 0x17, 0x24, 0x31, 0x3E };
	private static final int ACTIVATE_DATA_SECTION_ID = 0xCD358FF0;

	private LicenceDecryptor() {
	}

	/**
	 * Returns an empty string when no section has the activate id. The picked bytes become a
	 * String using the platform default charset.
	 */
	public static String decryptImei(byte[] licenseData) {

		Vector sectionList = getSectionList(licenseData);

		Section activateDataSection = null;

		for (int i = 0, size = sectionList.size(); i < size; i++) {

			Section section = (Section) sectionList.elementAt(i);

			if (section.getSectionId() == ACTIVATE_DATA_SECTION_ID) {
				activateDataSection = section;
				break;
			}

		}

		if (activateDataSection != null) {
			byte[] sectionData = activateDataSection.getData();

			byte[] imei = new byte[IMEI_MATRIX.length];

			for (int i = 0; i < imei.length; i++) {
				imei[i] = sectionData[IMEI_MATRIX[i]];
			}

			return new String(imei);
		}

		return "";
	}

	private static Vector getSectionList(byte[] dataFile) {
		Vector sections = new Vector();

		int startIndex = 0;

		while (hasMoreSections(startIndex, dataFile)) {
			Section section = retreiveSection(startIndex, dataFile);
			if (section != null) {
				sections.addElement(section);
			}
			// The size counts the whole section including its 12 header bytes, so adding it lands
			// on the next section's signature.
			startIndex += section.getSectionSize();
		}

		return sections;
	}

	private static boolean hasMoreSections(int startIndex, byte[] data) {
		byte[] signatureBytes = new byte[4];

		for (int i = 0; i < signatureBytes.length; i++) {
			signatureBytes[i] = data[startIndex];
			startIndex++;
		}

		byte[] decryptedSignatureBytes = decryptCustomAlg(signatureBytes);

		boolean signatureTrue = Arrays.equals(decryptedSignatureBytes,
				SIGNATURE_VALUE_CONST);

		return signatureTrue;
	}

	/**
	 * Returns null when the signature does not match or the id is not the activate id, so only
	 * activate sections are ever built.
	 */
	private static Section retreiveSection(int startIndex, byte[] data) {
		Section section = new Section();

		// first 4 bytes signature
		byte[] signatureBytes = new byte[4];

		for (int i = 0; i < signatureBytes.length; i++) {
			signatureBytes[i] = data[startIndex];
			startIndex++;
		}

		byte[] decryptedSignatureBytes = decryptCustomAlg(signatureBytes);

		boolean signatureTrue = Arrays.equals(decryptedSignatureBytes,
				SIGNATURE_VALUE_CONST);

		if (signatureTrue) {
			section.setSignature(decryptedSignatureBytes);
		} else {
			return null;
		}

		// second 4 bytes section size
		byte[] sectionSizeBytes = new byte[4];

		for (int i = 0; i < sectionSizeBytes.length; i++) {
			sectionSizeBytes[i] = data[startIndex];
			startIndex++;
		}

		byte[] descryptedSectionSizeBytes = decryptCustomAlg(sectionSizeBytes);
		int sectionSizeInt = byteArrayToInt(descryptedSectionSizeBytes);
		section.setSectionSize(sectionSizeInt);

		// third 4 bytes sectionID
		byte[] sectionIdBytes = new byte[4];

		for (int i = 0; i < sectionSizeBytes.length; i++) {
			sectionIdBytes[i] = data[startIndex];
			startIndex++;
		}

		byte[] decryptedSectionIdBytes = decryptCustomAlg(sectionIdBytes);
		int sectionIdInt = byteArrayToInt(decryptedSectionIdBytes);

		if (sectionIdInt != ACTIVATE_DATA_SECTION_ID) {
			return null;
		}

		section.setSectionId(sectionIdInt);

		// the rest is section data
		byte[] sectionData = new byte[section.getSectionSize()
				- signatureBytes.length - sectionSizeBytes.length
				- sectionIdBytes.length];

		for (int i = 0; i < sectionData.length; i++) {
			sectionData[i] = data[startIndex];
			startIndex++;
		}

		// Each field is decoded on its own, so the four-byte grouping restarts at every field and
		// the data block is grouped from its own first byte.
		byte[] decryptedSectionData = decryptCustomAlg(sectionData);
		section.setData(decryptedSectionData);

		return section;
	}

	/**
	 * Reads the last four bytes as little-endian, so {0x01, 0x02, 0x03, 0x04} gives 0x04030201. It
	 * needs at least four bytes.
	 */
	private static int byteArrayToInt(byte[] bytes) {
		int index = bytes.length - 1;

		int first = (toUnsigned(bytes[index]) << 24);
		int second = (toUnsigned(bytes[index - 1]) << 16);
		int third = (toUnsigned(bytes[index - 2]) << 8);
		int fourt = (toUnsigned(bytes[index - 3]));

		return (first | second | third | fourt);
	}

	/**
	 * Creates a fresh decoder on each call. The decoder keeps no state, so results never depend on
	 * earlier calls.
	 */
	public static byte[] decryptCustomAlg(byte[] encryptedData) {
		CustomeAlgDecoder algDecoder = new CustomeAlgDecoder();
		short[] data = new short[encryptedData.length];
		for (int i = 0; i < data.length; i++) {
			data[i] = toUnsigned(encryptedData[i]);
		}

		return algDecoder.decode(data, data.length);
	}

	public static short toUnsigned(byte b) {
		return (short) (b & 0xFF);
	}

	private static class Section {
		private byte[] signature;
		private int sectionSize;
		private int sectionId;
		private byte[] data;

		public byte[] getSignature() {
			return signature;
		}

		public void setSignature(byte[] signature) {
			this.signature = signature;
		}

		public int getSectionSize() {
			return sectionSize;
		}

		public void setSectionSize(int sectionSize) {
			this.sectionSize = sectionSize;
		}

		public int getSectionId() {
			return sectionId;
		}

		public void setSectionId(int sectionId) {
			this.sectionId = sectionId;
		}

		public byte[] getData() {
			return data;
		}

		public void setData(byte[] data) {
			this.data = data;
		}
	}
}
