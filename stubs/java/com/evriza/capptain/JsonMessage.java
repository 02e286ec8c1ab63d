/*
 * Stand-in for the analytics SDK's log message. The element is named after the message type:
 * attributes (set), params (put), the extras as JSON, a payload and a body, e.g.
 * <event sid='..'><param name='name'>new_game</param><extras>{"courseId":5}</extras></event>.
 * While it is being sent on its own (spooled, or attached to a message) it declares its
 * namespace; inside a batch it takes the batch's.
 */
package com.evriza.capptain;

import android.os.Bundle;

import com.evriza.capptain.utils.BundleToJSON;

import java.util.LinkedHashMap;
import java.util.Map;

public final class JsonMessage {
	static final String NAMESPACE = "urn:evriza:capptain:log:0";
	private final String type;
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	String extras;
	private String payload;
	private String body;
	private boolean sending;
	private Long id;

	public JsonMessage(final String type) {
		this.type = type;
	}

	public void put(final String name, final String value) {
		params.put(name, value);
	}

	public void putAll(final Map<String, String> values) {
		params.putAll(values);
	}

	/**
	 * Null extras are left out.
	 */
	public void putExtras(final Bundle extras) {
		if (extras != null) {
			this.extras = BundleToJSON.toString(extras);
		}
	}

	public void setPayload(final String payload) {
		this.payload = payload;
	}

	public void set(final String name, final String value) {
		attributes.put(name, value);
	}

	public void setAppId(final String appId) {
		set("appid", appId);
	}

	public void setBody(final String body) {
		this.body = body;
	}

	public void setSending(final boolean sending) {
		this.sending = sending;
	}

	/**
	 * Spool row id of this log, kept out of the XML.
	 */
	public void setId(final Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public String getXml() {
		final StringBuilder xml = new StringBuilder("<").append(type);
		if (sending) {
			Packet.attribute(xml, "xmlns", NAMESPACE);
		}
		for (final Map.Entry<String, String> attribute : attributes.entrySet()) {
			Packet.attribute(xml, attribute.getKey(), attribute.getValue());
		}
		xml.append('>');
		for (final Map.Entry<String, String> param : params.entrySet()) {
			if (param.getValue() != null) {
				xml.append("<param name='").append(Packet.escape(param.getKey())).append("'>").append(Packet.escape(param.getValue())).append("</param>");
			}
		}
		Packet.element(xml, "extras", extras);
		Packet.element(xml, "payload", payload);
		Packet.element(xml, "body", body);
		return xml.append("</").append(type).append('>').toString();
	}
}
