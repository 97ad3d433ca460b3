/*
 * Binder contract for a remote service. Its four calls report a service version, ask whether a
 * package is primary, and push a package's login state (qid and cookie) and local version. Callers
 * wrap an IBinder with Stub.asInterface: inside the same process they get the service object
 * itself, and across processes they get a Proxy. The Proxy writes the interface token and then the
 * arguments into a Parcel and sends them under a transaction code. Stub.onTransact checks the
 * token, reads the arguments in the same order, calls the real method and writes the result back.
 */
package com.qihoo.gamecenter.sdk.suspend.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IQRemoteService extends IInterface {
	public abstract int getRunnableServiceVers() throws RemoteException;

	public abstract boolean isPrimary(String packageName) throws RemoteException;

	public abstract void updateLoginedState(String packageName, String qid, String cookie)
			throws RemoteException;

	public abstract void updateQlocalVersion(String packageName, int version) throws RemoteException;

	public static abstract class Stub extends Binder implements IQRemoteService {
		private static final String DESCRIPTOR = "com.qihoo.gamecenter.sdk.suspend.remote.IQRemoteService";
		/**
		 * The Proxy sends these codes and onTransact's switch matches on them, so both sides must
		 * keep the same number for each method.
		 */
		static final int TRANSACTION_getRunnableServiceVers = 4;
		static final int TRANSACTION_isPrimary = 1;
		static final int TRANSACTION_updateLoginedState = 2;
		static final int TRANSACTION_updateQlocalVersion = 3;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * queryLocalInterface returns the service object only when it lives in this process.
		 * Otherwise the binder is wrapped in a Proxy, so each call becomes a transaction. A null
		 * binder gives null.
		 */
		public static IQRemoteService asInterface(IBinder obj) {
			IInterface iin;
			if (obj == null) {
				iin = null;
			} else {
				iin = obj.queryLocalInterface(DESCRIPTOR);
				if ((iin != null) && ((iin instanceof IQRemoteService))) {
					iin = (IQRemoteService) iin;
				} else {
					iin = new Proxy(obj);
				}
			}
			return ((IQRemoteService) iin);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			boolean result = true;
			boolean primary;
			switch (code) {
			// This code asks for the interface name, and the reply carries DESCRIPTOR without
			// reading or checking any token.
			case 1598968902:
				reply.writeString(DESCRIPTOR);
				break;

			case TRANSACTION_isPrimary:
				// enforceInterface rejects a Parcel whose leading token is not DESCRIPTOR. This
				// matches the writeInterfaceToken call each Proxy method makes first.
				data.enforceInterface(DESCRIPTOR);
				primary = isPrimary(data.readString());
				reply.writeNoException();
				// The boolean travels as an int. The Proxy reads any nonzero value as true.
				reply.writeInt(primary ? 1 : 0);
				break;
				
			case TRANSACTION_updateLoginedState:
				data.enforceInterface(DESCRIPTOR);
				updateLoginedState(data.readString(), data.readString(), data.readString());
				reply.writeNoException();
				break;
				
			case TRANSACTION_updateQlocalVersion:
				data.enforceInterface(DESCRIPTOR);
				updateQlocalVersion(data.readString(), data.readInt());
				reply.writeNoException();
				break;
			
			case TRANSACTION_getRunnableServiceVers:
				data.enforceInterface(DESCRIPTOR);
				int version = getRunnableServiceVers();
				reply.writeNoException();
				reply.writeInt(version);
				// Returning here gives the same result as a break, because result is still true.
				return result;
				
			default:
				// Codes not handled above go to Binder's default handling, and its return value
				// becomes the result.
				result = super.onTransact(code, data, reply, flags);
				break;
			}

			return result;
		}

		/**
		 * Client side of the contract. Each method takes two Parcels, writes the token and
		 * arguments in the order onTransact reads them, and calls transact with flags 0 so the
		 * call waits for the reply.
		 */
		private static final class Proxy implements IQRemoteService {
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			public final IBinder asBinder() {
				return remote;
			}

			public final int getRunnableServiceVers() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getRunnableServiceVers, data, reply, 0);
					// readException rethrows a failure that the remote side wrote into the reply.
					// On success it consumes the no-exception marker, so the return value can be
					// read next.
					reply.readException();
					int version = reply.readInt();
					return version;
				} finally {
					// Recycling happens in finally, so both Parcels are returned even when
					// transact or readException throws.
					reply.recycle();
					data.recycle();
				}
			}

			public final boolean isPrimary(String packageName) throws RemoteException {
				boolean result = true;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(packageName);
					remote.transact(TRANSACTION_isPrimary, data, reply, 0);
					reply.readException();
					// Only an exact 0 gives false: a reply of 1 or any other nonzero int stays
					// true.
					if (reply.readInt() == 0) {
						result = false;
					}
					
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public final void updateLoginedState(String packageName, String qid, String cookie)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(packageName);
					data.writeString(qid);
					data.writeString(cookie);
					remote.transact(TRANSACTION_updateLoginedState, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public final void updateQlocalVersion(String packageName, int version) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(packageName);
					data.writeInt(version);
					remote.transact(TRANSACTION_updateQlocalVersion, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
