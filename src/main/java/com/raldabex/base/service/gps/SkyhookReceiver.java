/*
 * Replaces device GPS with fixes from SkyhookService, received over Android Messenger IPC. start
 * starts and binds the service; once it is connected, the receiver sends a register message that
 * carries its own messenger as the reply address. The service then posts location and error
 * messages, and IncomingHandler turns them into Location objects and listener notifications
 * through the base class. stop unregisters, unbinds, stops the service and drops all listeners.
 */
package com.raldabex.base.service.gps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.skyhookwireless.wps.WPSLocation;

public class SkyhookReceiver extends GpsReceiver {
	private static final String TAG = "SkyhookReceiver";
	
	private static SkyhookReceiver instance = null;
	
	private boolean isBound = false;
	private Messenger serviceMessenger = null;
	private String lastError = null;
	
	/**
	 * The Handler is created at construction and runs on the constructing thread's Looper.
	 * Constructing on a thread without a Looper throws, and GpsReceiver.getInstance catches that.
	 */
	final Messenger messenger = new Messenger(new IncomingHandler());

	public static GpsReceiver getInstance() {
		return getSkyhookInstance();
	}
	
	public static SkyhookReceiver getSkyhookInstance() {
		if(instance == null) {
			instance = new SkyhookReceiver();
		}
		return instance;
	}
	
	class IncomingHandler extends Handler {
		@Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	            case SkyhookService.MSG_LOCATION_UPDATED:
	                onLocationUpdated((WPSLocation)msg.obj);
	                break;
	            case SkyhookService.MSG_ERROR_HANDLED:
	            	onErrorHandled((String)msg.obj);
	                break;
	            default:
	                super.handleMessage(msg);
	        }
	    }
	}
	
	public void doBindService() {
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            serviceMessenger = new Messenger(service);
            Log.i(TAG, "attached to service");
            try {
                // The register message carries this receiver's messenger as replyTo, so the
                // service knows where to post updates.
                Message msg = Message.obtain(null, SkyhookService.MSG_REGISTER_CLIENT);
                msg.replyTo = messenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                Log.e(TAG, "gps service crashed");
            }
            isBound = true;
        }
        
        public void onServiceDisconnected(ComponentName className) {
        	serviceMessenger = null;
            Log.i(TAG, "disconnected from service");
            isBound = false;
        }
    };
    
	@Override
	public void start(Context context) {
		// The service is started as well as bound, because binding alone does not run
		// onStartCommand, which is where the service creates its XPS session.
		context.startService(new Intent(context, SkyhookService.class));
		if(!isBound) {
			try {
				// isBound is taken from the bindService result here and set again when the
				// connection arrives, so repeated start calls bind only once.
				isBound = context.bindService(new Intent(context, SkyhookService.class), serviceConnection,
						Context.BIND_AUTO_CREATE);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			} finally {
				Log.i(TAG, "started");
			}
		}
	}

	@Override
	public void stop(Context context) {
		boolean doneFlag = false;
		if(serviceMessenger != null) {
			try {
				// Unregistering lets the service stop XPS when this was its last client.
				Message msg = Message.obtain(null, SkyhookService.MSG_UNREGISTER_CLIENT);
				msg.replyTo = messenger;
				serviceMessenger.send(msg);
			} catch (RemoteException e) {
				Log.e(TAG, "stop remote exception");
			}
		}
		try {
			context.unbindService(serviceConnection);
		} catch (Exception e) {
			Log.e(TAG, "unbind problem. " + e.toString());
		}
		
		try {
			boolean stopService = context.stopService(new Intent(context, 
					SkyhookService.class));
			
			if(stopService) {
				doneFlag = true;
			}	
		} catch (Exception e) {
			Log.e(TAG, "stopService problem" + e.toString());
		}
		
		isBound = false;
		// Listeners are cleared on stop, so callers must add them again after a later start.
		getSatelliteListenerCollection().clear();
		getGpsLocationListenerCollection().clear();
		
		Log.i(TAG, (doneFlag) ? "service stopped" : " service not stopped");
	}
	
	public void onLocationUpdated(WPSLocation location) {
		// Wraps the Skyhook fix in a Location with provider "XPS". The receive time becomes its
		// timestamp and the getHPE value becomes its accuracy.
		Location current = new Location("XPS");
		current.setLatitude(location.getLatitude());
		current.setLongitude(location.getLongitude());
		current.setTime(System.currentTimeMillis());
		current.setAccuracy((float)location.getHPE());
		setCurrentLocation(current);
		fireGpsLocationListener(current);
		// Every Skyhook fix reports a fixed count of 5 to satellite listeners, and every error
		// reports 0.
		fireSatelliteListeners(5);
	}

	public void onErrorHandled(String error) {
		lastError = error;
		fireSatelliteListeners(0);
	}

	public String getLastError() {
		return lastError;
	}
	
	public boolean isStopped() {
		return false;
	}
	
	/**
	 * Not a real satellite count: it returns 2 when the current fix is under 15000 ms old, else 0.
	 * For example, a fix stamped 10 s ago gives 2 and one stamped 20 s ago gives 0.
	 */
	public int getLatestSatelliteNumber() {
		return (getCurrentLocation() != null && System.currentTimeMillis() -
				getCurrentLocation().getTime() < 15000) ? 2 : 0;
	}
}
