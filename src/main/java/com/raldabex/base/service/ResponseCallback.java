/*
 * Turns a Message sent from any thread into a call to onSuccessResponse or onFailureResponse,
 * choosing failure whenever the message data holds an ERROR_RESPONSE string.
 */
package com.raldabex.base.service;

import android.os.Handler;
import android.os.Message;

/**
 * Base functionality for any callback
 * that uses in case we need to wait for
 * the background process ends with success or failure.
 */
public abstract class ResponseCallback {

	public static final String ERROR_RESPONSE = "failure";
	
	/**
	 * A Handler made without a Looper binds to the creating thread's Looper, so callbacks run
	 * there.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			String errorResponse = msg.getData().getString(ERROR_RESPONSE);
			if (errorResponse == null) {
				onSuccessResponse(msg);
			} else {
				onFailureResponse(msg);
			}
		}
		
	};
	
	public abstract void onSuccessResponse(Message message);
	
	public abstract void onFailureResponse(Message message);
	
	public void sendMessage(Message message) {
		handler.sendMessage(message);
	}
	
}
