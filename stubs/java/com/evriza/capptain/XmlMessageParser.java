/*
 * Stand-in for the analytics SDK's XMPP message parser: reads back what XmppMessage.getXml wrote.
 * Elements other than subject, thread and body (attached logs included) come back as extensions.
 */
package com.evriza.capptain;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlMessageParser {

	/**
	 * The parser must be on the message's start tag; it is left on its end tag.
	 */
	public static Packet parse(final XmlPullParser xpp) throws XmlPullParserException, IOException {
		final XmppMessage message = new XmppMessage(xpp.getAttributeValue(null, "to"));
		message.setId(xpp.getAttributeValue(null, "id"));
		final String type = xpp.getAttributeValue(null, "type");
		if (type != null) {
			message.setType(XmppMessage.XmppMessageType.fromString(type));
		}
		while (xpp.nextTag() == XmlPullParser.START_TAG) {
			final String name = xpp.getName();
			if ("subject".equals(name)) {
				message.setSubject(xpp.nextText());
			} else if ("thread".equals(name)) {
				message.setThread(xpp.nextText());
			} else if ("body".equals(name)) {
				message.setBody(xpp.nextText());
			} else {
				message.addExtension(new XmlExtension(XmlExtension.copy(xpp)));
			}
		}
		return message;
	}
}
