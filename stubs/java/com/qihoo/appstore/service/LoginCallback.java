/*
 * Stand-in for the account-service interface (AIDL) of the platform's app store, which the plug-in
 * binds to share the device's signed-in accounts. Only the members the plug-in calls: the user
 * list, the logout of one account and the login through the service; each returns 0 on success
 * and fills out[1] with its JSON. The app store is not part of this plug-in, so nothing here
 * implements the service; asInterface takes a binder that does.
 */
package com.qihoo.appstore.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface LoginCallback extends IInterface {
	/** the accounts signed in on the device: out[1] = {"account":"a;b"} */
	int a(String packageName, String appKey, int max, String[] out) throws RemoteException;

	/** signs one account out */
	int a(String packageName, String account, String appKey, String[] out) throws RemoteException;

	/** signs an account in: out[1] = {"qt","qid","auth_code","state","fields"} */
	int login(String packageName, String account, String appId, int accountType, String loginUrl, String extra,
			String[] out) throws RemoteException;

	abstract class Stub extends Binder implements LoginCallback {
		static final String DESCRIPTOR = "com.qihoo.appstore.service.LoginCallback";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static LoginCallback asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			return local instanceof LoginCallback ? (LoginCallback) local : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
