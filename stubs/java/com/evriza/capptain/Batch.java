/*
 * Stand-in for the analytics SDK's batch: one stanza carrying several logs (JsonMessages), with
 * the application id (none for the global channel) and the time it was made.
 */
package com.evriza.capptain;

import java.util.ArrayList;
import java.util.List;

public final class Batch extends Stanza {
	private final String appId;
	private long timestamp;
	private final List<JsonMessage> messages = new ArrayList<JsonMessage>();

	public Batch(final String appId) {
		this.appId = appId;
	}

	public void setTimestamp(final long timestamp) {
		this.timestamp = timestamp;
	}

	public List<JsonMessage> getMessages() {
		return messages;
	}

	/**
	 * The logs inside take the batch's namespace.
	 */
	@Override
	public String getXml() {
		final StringBuilder xml = new StringBuilder("<batch");
		attribute(xml, "xmlns", JsonMessage.NAMESPACE);
		attribute(xml, "id", id);
		attribute(xml, "type", (type == null) ? null : type.toString());
		attribute(xml, "appid", appId);
		attribute(xml, "timestamp", String.valueOf(timestamp));
		xml.append('>');
		for (final JsonMessage message : messages) {
			xml.append(message.getXml());
		}
		return xml.append("</batch>").toString();
	}
}
