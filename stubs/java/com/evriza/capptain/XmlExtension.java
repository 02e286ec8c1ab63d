/*
 * Stand-in for the analytics SDK's XML extension of a message: one well-formed element, checked
 * and rewritten by a pull parser.
 */
package com.evriza.capptain;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlExtension {
	private final String xml;

	public XmlExtension(final String xml) throws XmlPullParserException, IOException {
		final XmlPullParser xpp = XmlParserFactory.get().newPullParser();
		xpp.setInput(new StringReader(xml));
		xpp.nextTag();
		this.xml = copy(xpp);
	}

	String getXml() {
		return xml;
	}

	/**
	 * Writes out the element at the parser's start tag, leaving the parser on its end tag. The
	 * parser is not namespace aware, so xmlns attributes are copied like the others.
	 */
	static String copy(final XmlPullParser xpp) throws XmlPullParserException, IOException {
		final StringBuilder xml = new StringBuilder();
		int depth = 0;
		do {
			switch (xpp.getEventType()) {
			case XmlPullParser.START_TAG:
				xml.append('<').append(xpp.getName());
				for (int i = 0; i < xpp.getAttributeCount(); i++) {
					Packet.attribute(xml, xpp.getAttributeName(i), xpp.getAttributeValue(i));
				}
				xml.append('>');
				depth++;
				break;
			case XmlPullParser.END_TAG:
				xml.append("</").append(xpp.getName()).append('>');
				depth--;
				break;
			case XmlPullParser.TEXT:
				xml.append(Packet.escape(xpp.getText()));
				break;
			}
			if (depth > 0) {
				xpp.next();
			}
		} while (depth > 0);
		return xml.toString();
	}
}
