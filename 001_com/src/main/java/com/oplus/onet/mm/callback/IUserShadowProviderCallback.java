/*
 * Binder callback contract with one call, code 1, that returns a UserShadow object or null. The
 * Proxy sends just the interface token and reads the result behind a 1/0 presence flag.
 * Stub.onTransact calls the local provideUserShadow and writes the result in that same layout.
 * When the transaction is not handled and a default implementation is registered, the Proxy
 * returns that implementation's result instead.
 */
package com.oplus.onet.mm.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.oplus.onet.mm.model.metis.UserShadow;

public interface IUserShadowProviderCallback extends IInterface {
    public UserShadow provideUserShadow() throws RemoteException;

    public static abstract class Stub extends Binder implements IUserShadowProviderCallback {
        private static final String DESCRIPTOR = "com.oplus.onet.mm.callback.IUserShadowProviderCallback";
        static final int TRANSACTION_provideUserShadow = 1;

        public Stub() {
            this.attachInterface(this, "com.oplus.onet.mm.callback.IUserShadowProviderCallback");
        }

        /**
         * Null gives null, a same-process binder gives the local implementation, and any other
         * binder gets a new Proxy.
         */
        public static IUserShadowProviderCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.oplus.onet.mm.callback.IUserShadowProviderCallback");
                return iin != null && iin instanceof IUserShadowProviderCallback ? (IUserShadowProviderCallback)iin : new IUserShadowProviderCallback.Stub.Proxy(obj);
            }
        }

        public static IUserShadowProviderCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Succeeds at most once: null returns false and leaves the default unset, and a repeat
         * call after a success throws.
         */
        public static boolean setDefaultImpl(IUserShadowProviderCallback impl) {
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

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1:
                    data.enforceInterface("com.oplus.onet.mm.callback.IUserShadowProviderCallback");
                    // The result goes after the success header, prefixed by 1 when present and by
                    // 0 when null.
                    UserShadow _result = this.provideUserShadow();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        // Flag 1 marks the write as a return value.
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                // Descriptor query, answered with the descriptor string alone.
                case 1598968902:
                    reply.writeString("com.oplus.onet.mm.callback.IUserShadowProviderCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements IUserShadowProviderCallback {
            private IBinder mRemote;
            /**
             * Fallback shared by every proxy of this type, set through Stub.setDefaultImpl.
             */
            public static IUserShadowProviderCallback sDefaultImpl;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.oplus.onet.mm.callback.IUserShadowProviderCallback";
            }

            /**
             * Synchronous: it blocks in transact until the implementation has produced the object.
             */
            public UserShadow provideUserShadow() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                UserShadow _result;
                try {
                    _data.writeInterfaceToken("com.oplus.onet.mm.callback.IUserShadowProviderCallback");
                    boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                    // Normal path: readException rethrows a remote failure before the presence
                    // flag and the object are read.
                    if (_status || IUserShadowProviderCallback.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        if (0 != _reply.readInt()) {
                            _result = UserShadow.CREATOR.createFromParcel(_reply);
                        } else {
                            _result = null;
                        }

                        return _result;
                    }

                    // Used only when transact returned false and a default implementation exists.
                    _result = IUserShadowProviderCallback.Stub.getDefaultImpl().provideUserShadow();
                } finally {
                    // The parcels are recycled on every exit; on the normal path the object has
                    // already been read out of the reply before this runs.
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }
    }

    /**
     * Null-returning provider with no binder.
     */
    public static class Default implements IUserShadowProviderCallback {
        public IBinder asBinder() {
            return null;
        }

        public UserShadow provideUserShadow() throws RemoteException {
            return null;
        }
    }
}
