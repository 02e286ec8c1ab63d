/*
 * Holds one zip entry's name with its full bytes in memory, so a large entry costs its whole size.
 */
package com.raldabex.base.model;

/**
 * One entry of a zip archive: its name and its whole content.
 */
public class RaldabexFile {

	private String name;
	private byte[] data;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
