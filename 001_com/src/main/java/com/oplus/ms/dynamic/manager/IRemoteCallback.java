/*
 * Defines the calls the main process answers for the running-service process, with a Stub that
 * receives them and a Proxy that sends them over a Binder. asInterface hands a caller either the
 * local Stub or a Proxy. The Proxy writes the interface token and the arguments into a Parcel. The
 * Stub's onTransact checks the token, reads the arguments in the same order, calls the method, and
 * writes any result after the exception status.
 */
package com.oplus.ms.dynamic.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface that the running-service process calls back into the main process with
 * (RunningServiceCallback implements it, RunningService calls it): card data updates, permission
 * checks and UPK paths. Written from its callers in the form the aidl tool gives.
 */
public interface IRemoteCallback extends IInterface {
    String DESCRIPTOR = "com.oplus.ms.dynamic.manager.IRemoteCallback";

    void updateData(String seedlingCardInfo, String data, String option) throws RemoteException;

    int checkPermission(String serviceId, String permissionName) throws RemoteException;

    String getUpkPath(String serviceId, long aldeVikCode) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteCallback {
        /**
         * Both processes must agree on these codes; renumbering them sends a call to a different
         * method on the other side.
         */
        static final int TRANSACTION_updateData = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_checkPermission = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getUpkPath = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Inside the same process queryLocalInterface finds the Stub itself and calls go straight
         * to it without a Parcel; otherwise a Proxy wraps the remote Binder. A null binder gives
         * null.
         */
        public static IRemoteCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IRemoteCallback) {
                return (IRemoteCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Lets a caller ask which interface this Binder implements; the answer is the
                // descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_updateData: {
                    // Throws SecurityException when the Parcel does not start with this
                    // interface's token, as written by the Proxy's writeInterfaceToken.
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order the Proxy writes them; the three strings
                    // carry no names, so swapping them on one side mixes up the values.
                    updateData(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_checkPermission: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = checkPermission(data.readString(), data.readString());
                    reply.writeNoException();
                    // The result follows the exception status, because the Proxy calls
                    // readException before readInt.
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getUpkPath: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getUpkPath(data.readString(), data.readLong());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IRemoteCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void updateData(String seedlingCardInfo, String data, String option) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DESCRIPTOR);
                    request.writeString(seedlingCardInfo);
                    request.writeString(data);
                    request.writeString(option);
                    // Flags 0 make a two-way call: the caller blocks until the other side's
                    // onTransact has run the method and returned.
                    mRemote.transact(TRANSACTION_updateData, request, reply, 0);
                    // Rethrows an exception that the other side wrote into the reply in place of
                    // writeNoException.
                    reply.readException();
                } finally {
                    // Parcels come from a pool and go back to it in finally, on success and on
                    // failure alike.
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override
            public int checkPermission(String serviceId, String permissionName) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DESCRIPTOR);
                    request.writeString(serviceId);
                    request.writeString(permissionName);
                    mRemote.transact(TRANSACTION_checkPermission, request, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override
            public String getUpkPath(String serviceId, long aldeVikCode) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DESCRIPTOR);
                    request.writeString(serviceId);
                    // The Stub reads this with readLong, so both sides must keep aldeVikCode a
                    // long.
                    request.writeLong(aldeVikCode);
                    mRemote.transact(TRANSACTION_getUpkPath, request, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }
        }
    }
}
