/*
 * Binder callback contract that carries one string, named a JSON response, per call. The Proxy
 * writes the token and the string as transaction 1. Stub.onTransact reads them back and calls
 * onResponse on the local implementation. When the transaction is not handled and a default
 * implementation is registered, the Proxy calls that implementation instead.
 */
package com.oplus.onet.mm.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMMRequestCallBack extends IInterface {
    public void onResponse(String jsonResponse) throws RemoteException;

    public static abstract class Stub extends Binder implements IMMRequestCallBack {
        private static final String DESCRIPTOR = "com.oplus.onet.mm.callback.IMMRequestCallBack";
        static final int TRANSACTION_onResponse = 1;

        public Stub() {
            this.attachInterface(this, "com.oplus.onet.mm.callback.IMMRequestCallBack");
        }

        /**
         * A null binder gives null, a same-process binder gives the local implementation, and a
         * remote binder gets a new Proxy.
         */
        public static IMMRequestCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.oplus.onet.mm.callback.IMMRequestCallBack");
                return iin != null && iin instanceof IMMRequestCallBack ? (IMMRequestCallBack)iin : new IMMRequestCallBack.Stub.Proxy(obj);
            }
        }

        public static IMMRequestCallBack getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Can be set only once: null returns false without setting anything, and a second set
         * after a successful one throws.
         */
        public static boolean setDefaultImpl(IMMRequestCallBack impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Code 1 checks the token, reads the string written by Proxy.onResponse and invokes the
         * implementation before writing the success header.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1:
                    data.enforceInterface("com.oplus.onet.mm.callback.IMMRequestCallBack");
                    String jsonResponse = data.readString();
                    this.onResponse(jsonResponse);
                    reply.writeNoException();
                    return true;
                // Descriptor query, answered with the descriptor string only.
                case 1598968902:
                    reply.writeString("com.oplus.onet.mm.callback.IMMRequestCallBack");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements IMMRequestCallBack {
            private IBinder mRemote;
            /**
             * Fallback shared by all proxies of this callback type.
             */
            public static IMMRequestCallBack sDefaultImpl;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.oplus.onet.mm.callback.IMMRequestCallBack";
            }

            /**
             * Synchronous call: it blocks in transact until the implementation has run and
             * replied, so a slow onResponse delays the caller.
             */
            public void onResponse(String jsonResponse) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.oplus.onet.mm.callback.IMMRequestCallBack");
                    _data.writeString(jsonResponse);
                    boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                    // Falls through to readException, which rethrows a reported remote exception,
                    // unless transact returned false and a default implementation exists.
                    if (_status || IMMRequestCallBack.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    IMMRequestCallBack.Stub.getDefaultImpl().onResponse(jsonResponse);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }

    /**
     * No-op callback whose asBinder returns null.
     */
    public static class Default implements IMMRequestCallBack {
        public IBinder asBinder() {
            return null;
        }

        public void onResponse(String jsonResponse) throws RemoteException {
        }
    }
}
