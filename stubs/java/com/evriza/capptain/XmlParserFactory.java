/*
 * Stand-in for the analytics SDK's shared pull parser factory (the platform's, not namespace
 * aware).
 */
package com.evriza.capptain;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class XmlParserFactory {
	private static XmlPullParserFactory factory;

	public static synchronized XmlPullParserFactory get() throws XmlPullParserException {
		if (factory == null) {
			factory = XmlPullParserFactory.newInstance();
		}
		return factory;
	}
}
