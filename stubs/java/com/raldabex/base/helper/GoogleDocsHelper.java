/*
 * Stand-in for the helper that uploaded crash reports as documents to an online folder through an
 * HTTP proxy. CrashReportHandler never enables the upload (run() clears googleDocsEnabled), so
 * this stand-in opens no connection.
 */
package com.raldabex.base.helper;

public class GoogleDocsHelper {

	/**
	 * The upload is never enabled: nothing is sent, to the proxy or anywhere else.
	 */
	public void uploadDocumentToFolder(final String proxyHost, final String proxyPort, final String document) {
	}
}
