/*
 * Stand-in for the analytics SDK's XMPP message: <message to= id= type=> with subject, thread,
 * body, its XML extensions and the logs attached to it.
 */
package com.evriza.capptain;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class XmppMessage extends Packet {

	public enum XmppMessageType {
		NORMAL, CHAT, GROUPCHAT, HEADLINE, ERROR;

		/**
		 * Throws a RuntimeException for a null or unknown type.
		 */
		public static XmppMessageType fromString(final String type) {
			return valueOf(type.toUpperCase(Locale.US));
		}

		@Override
		public String toString() {
			return name().toLowerCase(Locale.US);
		}
	}

	private final String to;
	private String id;
	private String subject;
	private String thread;
	private String body;
	private XmppMessageType type;
	private final List<XmlExtension> extensions = new ArrayList<XmlExtension>();
	private final List<JsonMessage> attachments = new ArrayList<JsonMessage>();

	public XmppMessage(final String to) {
		this.to = to;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setSubject(final String subject) {
		this.subject = subject;
	}

	public void setThread(final String thread) {
		this.thread = thread;
	}

	public void setBody(final String body) {
		this.body = body;
	}

	public void setType(final XmppMessageType type) {
		this.type = type;
	}

	public void addExtension(final XmlExtension extension) {
		extensions.add(extension);
	}

	public void attach(final JsonMessage message) {
		attachments.add(message);
	}

	@Override
	public String getXml() {
		final StringBuilder xml = new StringBuilder("<message");
		attribute(xml, "to", to);
		attribute(xml, "id", id);
		attribute(xml, "type", (type == null) ? null : type.toString());
		xml.append('>');
		element(xml, "subject", subject);
		element(xml, "thread", thread);
		element(xml, "body", body);
		for (final XmlExtension extension : extensions) {
			xml.append(extension.getXml());
		}
		for (final JsonMessage message : attachments) {
			xml.append(message.getXml());
		}
		return xml.append("</message>").toString();
	}
}
