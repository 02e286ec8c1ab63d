/*
 * Stand-in for the analytics SDK's stanza factory: reads back a log written by
 * JsonMessage.getXml.
 */
package com.evriza.capptain;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class StanzaFactory {

	/**
	 * The parser must be on the log's start tag; it is left on its end tag.
	 */
	public JsonMessage parse(final XmlPullParser xpp) throws XmlPullParserException, IOException {
		final JsonMessage message = new JsonMessage(xpp.getName());
		for (int i = 0; i < xpp.getAttributeCount(); i++) {
			// The namespace is written again by getXml when the log is sent on its own.
			if (!"xmlns".equals(xpp.getAttributeName(i))) {
				message.set(xpp.getAttributeName(i), xpp.getAttributeValue(i));
			}
		}
		while (xpp.nextTag() == XmlPullParser.START_TAG) {
			final String name = xpp.getName();
			if ("param".equals(name)) {
				message.put(xpp.getAttributeValue(null, "name"), xpp.nextText());
			} else if ("extras".equals(name)) {
				message.extras = xpp.nextText();
			} else if ("payload".equals(name)) {
				message.setPayload(xpp.nextText());
			} else if ("body".equals(name)) {
				message.setBody(xpp.nextText());
			} else {
				throw new XmlPullParserException("Unknown log element: " + name, xpp, null);
			}
		}
		return message;
	}
}
