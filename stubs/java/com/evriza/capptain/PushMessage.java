/*
 * Stand-in for the analytics SDK's push message: a payload written as XML.
 */
package com.evriza.capptain;

public abstract class PushMessage {

	public abstract String toXml();
}
