/*
 * Android service that runs a Skyhook XPS session and relays its periodic fixes and errors to
 * bound clients. Clients bind, then send MSG_REGISTER_CLIENT with a replyTo messenger.
 * onStartCommand creates the XPS session once and requests periodic locations with this service as
 * the callback. The XPS callbacks post to the service's own messenger, and IncomingHandler
 * forwards each message to every registered client. When the last client unregisters, or the
 * service is destroyed, stop aborts XPS and stops the service.
 */
package com.raldabex.base.service.gps;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.skyhookwireless.wps.RegistrationCallback;
import com.skyhookwireless.wps.WPSAuthentication;
import com.skyhookwireless.wps.WPSContinuation;
import com.skyhookwireless.wps.WPSLocation;
import com.skyhookwireless.wps.WPSPeriodicLocationCallback;
import com.skyhookwireless.wps.WPSReturnCode;
import com.skyhookwireless.wps.XPS;

import java.util.ArrayList;

public class SkyhookService extends Service implements
		WPSPeriodicLocationCallback {

	private static final String TAG = "Skyhook";
	
	private XPS xps = null;
	
	private WPSAuthentication wpsAuth = new WPSAuthentication("YOUR_SKYHOOK_USERNAME", "YOUR_SKYHOOK_REALM");
	private ArrayList<Messenger> clients = new ArrayList<Messenger>();
	
	/**
	 * Message codes shared with SkyhookReceiver; both sides switch on these values, so they must
	 * stay distinct.
	 */
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_LOCATION_UPDATED = 3;
	public static final int MSG_ERROR_HANDLED = 4;
	
	/**
	 * Its binder is handed to clients in onBind, and the XPS callbacks also send through it, so
	 * all client-list work goes through IncomingHandler.
	 */
	private final Messenger messenger = new Messenger(new IncomingHandler());
	
	private class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				case MSG_REGISTER_CLIENT:
					clients.add(message.replyTo);
	            	Log.i(TAG, "msg_register_client");
					break;
				case MSG_UNREGISTER_CLIENT: {
	            	clients.remove(message.replyTo);
	            	Log.i(TAG, "msg_unregister_client");
	            	// Unregistering the last client shuts down both the XPS session and the
	            	// service.
	            	if(clients.isEmpty()) {
	            		stop();
	            	}
					break;
				}
				case MSG_LOCATION_UPDATED:{
					WPSLocation location = (WPSLocation)message.obj;
					for(int i = 0; i < clients.size(); i++) {
		                try {
		                    clients.get(i).send(Message.obtain(null, MSG_LOCATION_UPDATED, location));
		                } catch (RemoteException e) {
		                }
		            }
					break;
				}
				case MSG_ERROR_HANDLED: {
					String errorStr = (String)message.obj;
					for(int i = 0; i < clients.size(); i++) {
		                try {
		                    clients.get(i).send(Message.obtain(null, MSG_ERROR_HANDLED, errorStr));
		                } catch (RemoteException e) {
		                }
		            }
					break;
				}
				default:
					super.handleMessage(message);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "start service");
		// The xps null check makes repeated start commands reuse the running session; stop resets
		// it so a later start builds a new one.
		if(xps == null) {
			clients.clear();
			
			xps = new XPS(this);
			
			xps.registerUser(wpsAuth, null, new RegistrationCallback() {
				public void handleSuccess() {
				}
	
				public WPSContinuation handleError(WPSReturnCode error) {
					// Registration errors answer WPS_CONTINUE, the same answer the location
					// callbacks give.
					return WPSContinuation.WPS_CONTINUE;
				}
	
				public void done() {
				}
			});
			xps.getXPSLocation(wpsAuth, 5, 50, this);
			Log.i(TAG, "create xps");
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		stop();
		super.onDestroy();
		Log.i(TAG, "destroyed");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	public void done() {
		Log.i(TAG, "done");
	}

	/**
	 * The null check means the call from onDestroy, after stopSelf has already run here, does
	 * nothing more.
	 */
	public void stop() {
		if(xps!=null) {
			xps.abort();
			xps = null;
			
			Log.i(TAG, "stop");
			stopSelf();
		}
	}

	public WPSContinuation handleError(WPSReturnCode returnCode) {
		try {
			messenger.send(Message.obtain(null, MSG_ERROR_HANDLED, returnCode.toString()));
		} catch (RemoteException e) {
		}
		return WPSContinuation.WPS_CONTINUE;
	}

	/**
	 * Returning WPS_CONTINUE asks XPS to keep delivering periodic fixes.
	 */
	public WPSContinuation handleWPSPeriodicLocation(WPSLocation location) {
		try {
			messenger.send(Message.obtain(null, MSG_LOCATION_UPDATED, location));
		} catch (RemoteException e) {
		}
		return WPSContinuation.WPS_CONTINUE;
	}
}
