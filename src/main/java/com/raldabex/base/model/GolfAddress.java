/*
 * Holds a course's street address, city and zip code and formats them into one display line.
 */
package com.raldabex.base.model;

import java.io.Serializable;

/**
 * Postal address of a golf course.
 */
public class GolfAddress implements Serializable {

	private static final long serialVersionUID = 1L;

	private String address;
	private String city;
	private String zipCode;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	/**
	 * The non-empty parts joined by ", "; empty when the course has no address.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Order is address, zip code, city; e.g. "1 Main St", an empty zip and "Springfield" give
		// "1 Main St, Springfield".
		for (String s : new String[] { address, zipCode, city }) {
			if (s != null && s.length() > 0) {
				// The separator goes only between parts, so skipped parts leave no stray comma.
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(s);
			}
		}
		return sb.toString();
	}
}
