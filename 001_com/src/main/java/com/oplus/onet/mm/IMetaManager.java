/*
 * Defines a Binder IPC contract of three synchronous calls, each passing a credential string and a
 * callback binder to a service. A caller gets an IMetaManager through Stub.asInterface. In the
 * service's own process that is the implementation itself; elsewhere it is a Proxy that flattens
 * the arguments into a Parcel and sends them under a transaction code. Stub.onTransact reads the
 * Parcel back in the same order and calls the matching abstract method, so codes 1 to 3 and the
 * argument order must stay identical on both sides. If a transaction is not handled and a default
 * implementation is registered, the Proxy calls that implementation instead.
 */
package com.oplus.onet.mm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.oplus.onet.mm.callback.IMMRequestCallBack;
import com.oplus.onet.mm.callback.IUserBehavioProviderCallback;
import com.oplus.onet.mm.callback.IUserShadowProviderCallback;
import com.oplus.onet.mm.model.common.MMHeader;

public interface IMetaManager extends IInterface {
    /**
     * The header travels as an optional Parcelable: null is sent as a zero flag and arrives as
     * null on the service side.
     */
    public void requestData(String userCredential, MMHeader mmHeader, String jsonConfig, IMMRequestCallBack callBack) throws RemoteException;

    public void registerUserShadowDataProviderProxy(String userCredential, IUserShadowProviderCallback callBack) throws RemoteException;

    public void registeBehaviorDataProviderProxy(String userCredential, IUserBehavioProviderCallback callBack) throws RemoteException;

    /**
     * Service-side base: a subclass supplies the three methods, and onTransact turns incoming
     * transactions into calls on them.
     */
    public static abstract class Stub extends Binder implements IMetaManager {
        private static final String DESCRIPTOR = "com.oplus.onet.mm.IMetaManager";
        /**
         * Codes 1 to 3, which Proxy and onTransact both use as literals; if only one side changes,
         * calls land on the wrong method or go unhandled.
         */
        static final int TRANSACTION_requestData = 1;
        static final int TRANSACTION_registerUserShadowDataProviderProxy = 2;
        static final int TRANSACTION_registeBehaviorDataProviderProxy = 3;

        /**
         * Registers this object under the descriptor, so queryLocalInterface in the same process
         * returns it and calls skip parceling.
         */
        public Stub() {
            this.attachInterface(this, "com.oplus.onet.mm.IMetaManager");
        }

        /**
         * Returns null for a null binder, the local object when the binder lives in this process,
         * and otherwise a new Proxy wrapping the binder.
         */
        public static IMetaManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.oplus.onet.mm.IMetaManager");
                return iin != null && iin instanceof IMetaManager ? (IMetaManager)iin : new IMetaManager.Stub.Proxy(obj);
            }
        }

        public static IMetaManager getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Can succeed only once: a second call after a successful one throws. Passing null returns
         * false and leaves the slot empty, so a later call can still set it.
         */
        public static boolean setDefaultImpl(IMetaManager impl) {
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
         * Each case first checks the interface token, then reads the arguments in exactly the
         * order the matching Proxy method wrote them.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1: {
                    data.enforceInterface("com.oplus.onet.mm.IMetaManager");
                    String userCredential = data.readString();
                    MMHeader mmHeader;
                    // A nonzero int flag means a parcelled header follows; zero means the caller
                    // passed null.
                    if (0 != data.readInt()) {
                        mmHeader = MMHeader.CREATOR.createFromParcel(data);
                    } else {
                        mmHeader = null;
                    }

                    String jsonConfig = data.readString();
                    // A null binder yields a null callback; a remote binder is wrapped in a
                    // callback Proxy.
                    IMMRequestCallBack callBack = com.oplus.onet.mm.callback.IMMRequestCallBack.Stub.asInterface(data.readStrongBinder());
                    this.requestData(userCredential, mmHeader, jsonConfig, callBack);
                    // Writes the success header that the Proxy's readException expects to find
                    // before any results.
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.oplus.onet.mm.IMetaManager");
                    String userCredential = data.readString();
                    IUserShadowProviderCallback callBack = com.oplus.onet.mm.callback.IUserShadowProviderCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerUserShadowDataProviderProxy(userCredential, callBack);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.oplus.onet.mm.IMetaManager");
                    String userCredential = data.readString();
                    IUserBehavioProviderCallback callBack = com.oplus.onet.mm.callback.IUserBehavioProviderCallback.Stub.asInterface(data.readStrongBinder());
                    this.registeBehaviorDataProviderProxy(userCredential, callBack);
                    reply.writeNoException();
                    return true;
                }
                // Descriptor query, answered with the descriptor string alone and no exception
                // header.
                case 1598968902:
                    reply.writeString("com.oplus.onet.mm.IMetaManager");
                    return true;
                default:
                    // Unknown codes go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements IMetaManager {
            private IBinder mRemote;
            /**
             * Fallback implementation shared by all proxies of this interface; it is set only
             * through Stub.setDefaultImpl.
             */
            public static IMetaManager sDefaultImpl;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.oplus.onet.mm.IMetaManager";
            }

            /**
             * Writes the token, credential, header flag and header, config, then the callback
             * binder; this order must match case 1 of onTransact.
             */
            public void requestData(String userCredential, MMHeader mmHeader, String jsonConfig, IMMRequestCallBack callBack) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.oplus.onet.mm.IMetaManager");
                    _data.writeString(userCredential);
                    if (mmHeader != null) {
                        _data.writeInt(1);
                        mmHeader.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    _data.writeString(jsonConfig);
                    _data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                    // Flags 0 make this a synchronous call that blocks until the service replies.
                    boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                    // The call is rerouted only when transact returns false and a default
                    // implementation exists; otherwise readException rethrows any exception the
                    // service reported.
                    if (_status || IMetaManager.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    IMetaManager.Stub.getDefaultImpl().requestData(userCredential, mmHeader, jsonConfig, callBack);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Same encoding and fallback pattern as requestData, with code 2 and only the
             * credential and the callback binder.
             */
            public void registerUserShadowDataProviderProxy(String userCredential, IUserShadowProviderCallback callBack) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.oplus.onet.mm.IMetaManager");
                    _data.writeString(userCredential);
                    _data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                    boolean _status = this.mRemote.transact(2, _data, _reply, 0);
                    if (_status || IMetaManager.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    IMetaManager.Stub.getDefaultImpl().registerUserShadowDataProviderProxy(userCredential, callBack);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void registeBehaviorDataProviderProxy(String userCredential, IUserBehavioProviderCallback callBack) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.oplus.onet.mm.IMetaManager");
                    _data.writeString(userCredential);
                    _data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                    boolean _status = this.mRemote.transact(3, _data, _reply, 0);
                    if (_status || IMetaManager.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    IMetaManager.Stub.getDefaultImpl().registeBehaviorDataProviderProxy(userCredential, callBack);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }

    /**
     * No-op implementation: every call does nothing and asBinder returns null, so it can serve as
     * a default implementation.
     */
    public static class Default implements IMetaManager {
        public IBinder asBinder() {
            return null;
        }

        public void requestData(String userCredential, MMHeader mmHeader, String jsonConfig, IMMRequestCallBack callBack) throws RemoteException {
        }

        public void registerUserShadowDataProviderProxy(String userCredential, IUserShadowProviderCallback callBack) throws RemoteException {
        }

        public void registeBehaviorDataProviderProxy(String userCredential, IUserBehavioProviderCallback callBack) throws RemoteException {
        }
    }
}
