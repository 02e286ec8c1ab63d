/*
 * Stand-in for the analytics SDK's packet: anything the channel hands to its transport as XML.
 */
package com.evriza.capptain;

public abstract class Packet {

	public abstract String getXml();

	/**
	 * Appends name='value' with the value escaped; a null value is left out.
	 */
	static void attribute(final StringBuilder xml, final String name, final String value) {
		if (value != null) {
			xml.append(' ').append(name).append("='").append(escape(value)).append('\'');
		}
	}

	/**
	 * Appends &lt;name&gt;text&lt;/name&gt; with the text escaped; a null text is left out.
	 */
	static void element(final StringBuilder xml, final String name, final String text) {
		if (text != null) {
			xml.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append('>');
		}
	}

	static String escape(final String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}
}
