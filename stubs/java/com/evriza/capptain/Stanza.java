/*
 * Stand-in for the analytics SDK's stanza: a packet with an id and a type attribute.
 */
package com.evriza.capptain;

import java.util.Locale;

public abstract class Stanza extends Packet {

	public enum Type {
		BATCH;

		@Override
		public String toString() {
			return name().toLowerCase(Locale.US);
		}
	}

	String id;
	Type type;

	public void setId(final String id) {
		this.id = id;
	}

	public void setType(final Type type) {
		this.type = type;
	}
}
