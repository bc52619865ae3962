/*
 * Binder callback contract through which a caller fetches a UserBehaviour object and sends a
 * success flag. provideBehaviorData (code 1) sends only the token and receives the object behind a
 * presence flag. feedbackStatus (code 2) sends a boolean encoded as an int. Stub.onTransact
 * mirrors both encodings, and the Proxy reroutes to a registered default implementation when a
 * transaction is not handled.
 */
package com.oplus.onet.mm.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.oplus.onet.mm.model.ums.UserBehaviour;

public interface IUserBehavioProviderCallback extends IInterface {
    public UserBehaviour provideBehaviorData() throws RemoteException;

    /**
     * Sent as transaction code 2, with the boolean as a single int.
     */
    public void feedbackStatus(boolean success) throws RemoteException;

    public static abstract class Stub extends Binder implements IUserBehavioProviderCallback {
        private static final String DESCRIPTOR = "com.oplus.onet.mm.callback.IUserBehavioProviderCallback";
        /**
         * Codes 1 and 2; onTransact and Proxy use the same values as literals.
         */
        static final int TRANSACTION_provideBehaviorData = 1;
        static final int TRANSACTION_feedbackStatus = 2;

        public Stub() {
            this.attachInterface(this, "com.oplus.onet.mm.callback.IUserBehavioProviderCallback");
        }

        /**
         * Null yields null, a same-process binder yields the local implementation, and any other
         * binder yields a new Proxy.
         */
        public static IUserBehavioProviderCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.oplus.onet.mm.callback.IUserBehavioProviderCallback");
                return iin != null && iin instanceof IUserBehavioProviderCallback ? (IUserBehavioProviderCallback)iin : new IUserBehavioProviderCallback.Stub.Proxy(obj);
            }
        }

        public static IUserBehavioProviderCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * One-time setter: it throws if a default already exists, and null returns false and sets
         * nothing.
         */
        public static boolean setDefaultImpl(IUserBehavioProviderCallback impl) {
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
            // Holds the decoded flag for code 2.
            boolean success;
            switch(code) {
                case 1:
                    data.enforceInterface("com.oplus.onet.mm.callback.IUserBehavioProviderCallback");
                    // The implementation is called first. Its result then follows the success
                    // header behind a 1/0 presence flag, which is the layout
                    // Proxy.provideBehaviorData reads.
                    UserBehaviour _result = this.provideBehaviorData();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        // Flag 1 is the Parcelable return-value write flag.
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                case 2:
                    data.enforceInterface("com.oplus.onet.mm.callback.IUserBehavioProviderCallback");
                    // Any nonzero int decodes as true, matching the 1 or 0 the Proxy writes.
                    success = 0 != data.readInt();
                    this.feedbackStatus(success);
                    reply.writeNoException();
                    return true;
                case 1598968902:
                    reply.writeString("com.oplus.onet.mm.callback.IUserBehavioProviderCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements IUserBehavioProviderCallback {
            private IBinder mRemote;
            /**
             * Fallback shared by every proxy of this callback type.
             */
            public static IUserBehavioProviderCallback sDefaultImpl;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.oplus.onet.mm.callback.IUserBehavioProviderCallback";
            }

            /**
             * Sends only the interface token; the object comes back in the reply.
             */
            public UserBehaviour provideBehaviorData() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                UserBehaviour _result;
                try {
                    _data.writeInterfaceToken("com.oplus.onet.mm.callback.IUserBehavioProviderCallback");
                    boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                    // Normal path: readException rethrows a remote failure, then the presence flag
                    // decides between unparcelling a UserBehaviour and returning null.
                    if (_status || IUserBehavioProviderCallback.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The flag must be read before the object, because onTransact wrote it
                        // first.
                        if (0 != _reply.readInt()) {
                            _result = UserBehaviour.CREATOR.createFromParcel(_reply);
                        } else {
                            _result = null;
                        }

                        return _result;
                    }

                    // Reached only when transact returned false and a default implementation is
                    // set; its result is returned after the parcels are recycled.
                    _result = IUserBehavioProviderCallback.Stub.getDefaultImpl().provideBehaviorData();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public void feedbackStatus(boolean success) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.oplus.onet.mm.callback.IUserBehavioProviderCallback");
                    // true is sent as 1 and false as 0.
                    _data.writeInt(success ? 1 : 0);
                    boolean _status = this.mRemote.transact(2, _data, _reply, 0);
                    // Same fallback rule as provideBehaviorData.
                    if (_status || IUserBehavioProviderCallback.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    IUserBehavioProviderCallback.Stub.getDefaultImpl().feedbackStatus(success);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }

    /**
     * No-op implementation: it provides null, ignores feedback and has no binder.
     */
    public static class Default implements IUserBehavioProviderCallback {
        public IBinder asBinder() {
            return null;
        }

        public UserBehaviour provideBehaviorData() throws RemoteException {
            return null;
        }

        public void feedbackStatus(boolean success) throws RemoteException {
        }
    }
}
