/*
 * Stand-in for the analytics SDK's service interface (AIDL) and its Stub, the binder an
 * application calls. The service runs in-process here, so the Stub does no marshalling.
 */
package com.evriza.capptain;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICapptainService extends IInterface {
	void startActivity(String name, Bundle extras) throws RemoteException;

	void endActivity() throws RemoteException;

	void startJob(String name, Bundle extras) throws RemoteException;

	void endJob(String name) throws RemoteException;

	void sendEvent(String name, Bundle extras) throws RemoteException;

	void sendSessionEvent(String name, Bundle extras) throws RemoteException;

	void sendJobEvent(String name, String jobName, Bundle extras) throws RemoteException;

	void sendError(String name, Bundle extras) throws RemoteException;

	void sendSessionError(String name, Bundle extras) throws RemoteException;

	void sendJobError(String name, String jobName, Bundle extras) throws RemoteException;

	void sendXMPPMessage(Bundle params) throws RemoteException;

	void sendMessageToDevice(String destination, String type, String body) throws RemoteException;

	String getDeviceId() throws RemoteException;

	void sendAppInfo(Bundle appInfo) throws RemoteException;

	Bundle getInfo() throws RemoteException;

	void sendC2DMRegistrationId(String registrationId) throws RemoteException;

	void sendReachFeedback(String kind, String contentId, String status, Bundle extras) throws RemoteException;

	/**
	 * Unlike an AIDL-generated Stub, it calls no attachInterface and has no onTransact or
	 * asInterface, so queryLocalInterface gives null and cross-process calls reach no method.
	 */
	abstract class Stub extends Binder implements ICapptainService {

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
