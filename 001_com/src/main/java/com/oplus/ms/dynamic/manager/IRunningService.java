/*
 * Defines the calls the main process makes on the dynamic-card runtime, with a Stub that receives
 * them and a Proxy that sends them over a Binder. Every method returns void, so each reply carries
 * only the exception status. The Stub checks the interface token once, then reads each method's
 * arguments in the order the Proxy wrote them. The Proxy builds requests through request(), which
 * writes the token, and sends them through call(), which waits for the reply and recycles both
 * Parcels. register carries an IRemoteCallback binder the other way.
 */
package com.oplus.ms.dynamic.manager;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.oplus.ms.dynamic.manager.beans.UpdateResultEntity;

/**
 * Binder interface of RunningService, the dynamic-card runtime in its own process: the main
 * process (RunningServiceHelper, AppCardWidgetProvider, AppCardEventProvider, PreviewCallbackImpl)
 * forwards card life-cycle events, data and UI events through it. Written from its callers in the
 * form the aidl tool gives.
 */
public interface IRunningService extends IInterface {
    String DESCRIPTOR = "com.oplus.ms.dynamic.manager.IRunningService";

    void register(IRemoteCallback callback) throws RemoteException;

    void asyncKillSelf() throws RemoteException;

    void asyncCardUpdateData(String serviceId, String seedlingCardId, String pageId, long aldeVikCode, Bundle data)
            throws RemoteException;

    void asyncCardHide(String serviceId, String seedlingCardId, String pageId) throws RemoteException;

    void asyncUIEvent(String serviceId, String event, long timestamp, String eventData) throws RemoteException;

    void asyncSubscribed(String serviceId, String seedlingCardId, String pageId) throws RemoteException;

    void asyncCardCreate(String serviceId, String seedlingCardId, String pageId, long aldeVikCode)
            throws RemoteException;

    void asyncUnSubscribed(String serviceId, String seedlingCardId, String pageId) throws RemoteException;

    void asyncCardDestroy(String serviceId, String seedlingCardId, String pageId) throws RemoteException;

    void asyncAllCardUpdateData(UpdateResultEntity entity) throws RemoteException;

    void asyncULEServiceClear(String serviceId, String upkid) throws RemoteException;

    void asyncCardShow(String serviceId, String seedlingCardId, String pageId, long aldeVikCode)
            throws RemoteException;

    void onTrimMemory(int level) throws RemoteException;

    abstract class Stub extends Binder implements IRunningService {
        /**
         * The thirteen codes run without gaps from FIRST_CALL_TRANSACTION to
         * FIRST_CALL_TRANSACTION + 12. onTransact's range check uses the first and last of them,
         * so a code added after TRANSACTION_onTrimMemory is turned away unless that check moves
         * too. Both processes must use the same numbering.
         */
        static final int TRANSACTION_register = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_asyncKillSelf = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_asyncCardUpdateData = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_asyncCardHide = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_asyncUIEvent = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_asyncSubscribed = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_asyncCardCreate = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_asyncUnSubscribed = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_asyncCardDestroy = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_asyncAllCardUpdateData = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_asyncULEServiceClear = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_asyncCardShow = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_onTrimMemory = IBinder.FIRST_CALL_TRANSACTION + 12;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the Stub itself when the Binder lives in this process, skipping Parcels, and
         * otherwise a Proxy around the remote Binder; null in gives null out.
         */
        public static IRunningService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IRunningService) {
                return (IRunningService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the query for the interface name before the range check, since
            // INTERFACE_TRANSACTION lies outside the range of this interface's codes.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this interface's range go to Binder's own handling, so only known
            // codes reach enforceInterface and the switch below.
            if (code < TRANSACTION_register || code > TRANSACTION_onTrimMemory) {
                return super.onTransact(code, data, reply, flags);
            }
            // Checked once for every method: the request must begin with this interface's token,
            // or a SecurityException is thrown before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_register:
                    // The callback arrives as a raw Binder; asInterface turns it into an
                    // IRemoteCallback, a Proxy when it lives in another process, or null when the
                    // caller sent none.
                    register(IRemoteCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_asyncKillSelf:
                    asyncKillSelf();
                    break;
                case TRANSACTION_asyncCardUpdateData:
                    // The Bundle is read with the Stub's class loader, so Parcelable values inside
                    // it must be classes this loader can find.
                    asyncCardUpdateData(data.readString(), data.readString(), data.readString(), data.readLong(),
                            data.readBundle(getClass().getClassLoader()));
                    break;
                case TRANSACTION_asyncCardHide:
                    asyncCardHide(data.readString(), data.readString(), data.readString());
                    break;
                case TRANSACTION_asyncUIEvent:
                    asyncUIEvent(data.readString(), data.readString(), data.readLong(), data.readString());
                    break;
                case TRANSACTION_asyncSubscribed:
                    asyncSubscribed(data.readString(), data.readString(), data.readString());
                    break;
                case TRANSACTION_asyncCardCreate:
                    asyncCardCreate(data.readString(), data.readString(), data.readString(), data.readLong());
                    break;
                case TRANSACTION_asyncUnSubscribed:
                    asyncUnSubscribed(data.readString(), data.readString(), data.readString());
                    break;
                case TRANSACTION_asyncCardDestroy:
                    asyncCardDestroy(data.readString(), data.readString(), data.readString());
                    break;
                case TRANSACTION_asyncAllCardUpdateData:
                    // readTypedObject first reads a marker saying whether an object follows,
                    // matching writeTypedObject in the Proxy; with a 0 marker the entity is null.
                    asyncAllCardUpdateData(data.readTypedObject(UpdateResultEntity.CREATOR));
                    break;
                case TRANSACTION_asyncULEServiceClear:
                    asyncULEServiceClear(data.readString(), data.readString());
                    break;
                case TRANSACTION_asyncCardShow:
                    asyncCardShow(data.readString(), data.readString(), data.readString(), data.readLong());
                    break;
                // Only onTrimMemory is left here, because the range check above has already turned
                // away every code that is not in this switch.
                default:
                    onTrimMemory(data.readInt());
                    break;
            }
            // Written after whichever method ran, so the Proxy's readException finds a clean
            // status and returns.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IRunningService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Every request starts with the interface token, which the Stub's enforceInterface
             * expects before any argument.
             */
            private static Parcel request() {
                Parcel request = Parcel.obtain();
                request.writeInterfaceToken(DESCRIPTOR);
                return request;
            }

            /** Sends the request and waits for the reply; a failure on the far side is rethrown here. */
            private void call(int code, Parcel request) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make this a two-way call: even the methods named async block the
                    // caller until the other side's onTransact has returned.
                    mRemote.transact(code, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    // The request built by the caller is recycled here too, so a caller must not
                    // touch it after call.
                    request.recycle();
                }
            }

            /**
             * Shared body of the four card events that carry only serviceId, seedlingCardId and
             * pageId, in that order, which is the order the Stub reads them.
             */
            private void cardEvent(int code, String serviceId, String seedlingCardId, String pageId)
                    throws RemoteException {
                Parcel request = request();
                request.writeString(serviceId);
                request.writeString(seedlingCardId);
                request.writeString(pageId);
                call(code, request);
            }

            /**
             * Same as above with aldeVikCode appended as a long; create and show use it.
             */
            private void cardEvent(int code, String serviceId, String seedlingCardId, String pageId, long aldeVikCode)
                    throws RemoteException {
                Parcel request = request();
                request.writeString(serviceId);
                request.writeString(seedlingCardId);
                request.writeString(pageId);
                request.writeLong(aldeVikCode);
                call(code, request);
            }

            @Override
            public void register(IRemoteCallback callback) throws RemoteException {
                Parcel request = request();
                // The callback is sent as its Binder so the other process gets a handle back into
                // this one; null is passed through as a null Binder.
                request.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_register, request);
            }

            @Override
            public void asyncKillSelf() throws RemoteException {
                call(TRANSACTION_asyncKillSelf, request());
            }

            @Override
            public void asyncCardUpdateData(String serviceId, String seedlingCardId, String pageId, long aldeVikCode,
                    Bundle data) throws RemoteException {
                Parcel request = request();
                request.writeString(serviceId);
                request.writeString(seedlingCardId);
                request.writeString(pageId);
                request.writeLong(aldeVikCode);
                // The Bundle is written after the four plain arguments, the order in which the
                // Stub reads them.
                request.writeBundle(data);
                call(TRANSACTION_asyncCardUpdateData, request);
            }

            @Override
            public void asyncCardHide(String serviceId, String seedlingCardId, String pageId) throws RemoteException {
                cardEvent(TRANSACTION_asyncCardHide, serviceId, seedlingCardId, pageId);
            }

            @Override
            public void asyncUIEvent(String serviceId, String event, long timestamp, String eventData)
                    throws RemoteException {
                Parcel request = request();
                // The timestamp sits between event and eventData, matching the Stub's reads of
                // string, string, long, string.
                request.writeString(serviceId);
                request.writeString(event);
                request.writeLong(timestamp);
                request.writeString(eventData);
                call(TRANSACTION_asyncUIEvent, request);
            }

            @Override
            public void asyncSubscribed(String serviceId, String seedlingCardId, String pageId) throws RemoteException {
                cardEvent(TRANSACTION_asyncSubscribed, serviceId, seedlingCardId, pageId);
            }

            @Override
            public void asyncCardCreate(String serviceId, String seedlingCardId, String pageId, long aldeVikCode)
                    throws RemoteException {
                cardEvent(TRANSACTION_asyncCardCreate, serviceId, seedlingCardId, pageId, aldeVikCode);
            }

            @Override
            public void asyncUnSubscribed(String serviceId, String seedlingCardId, String pageId)
                    throws RemoteException {
                cardEvent(TRANSACTION_asyncUnSubscribed, serviceId, seedlingCardId, pageId);
            }

            @Override
            public void asyncCardDestroy(String serviceId, String seedlingCardId, String pageId) throws RemoteException {
                cardEvent(TRANSACTION_asyncCardDestroy, serviceId, seedlingCardId, pageId);
            }

            @Override
            public void asyncAllCardUpdateData(UpdateResultEntity entity) throws RemoteException {
                Parcel request = request();
                // Flags 0 write the entity without PARCELABLE_WRITE_RETURN_VALUE; writeTypedObject
                // also writes the null marker that readTypedObject expects.
                request.writeTypedObject(entity, 0);
                call(TRANSACTION_asyncAllCardUpdateData, request);
            }

            @Override
            public void asyncULEServiceClear(String serviceId, String upkid) throws RemoteException {
                Parcel request = request();
                request.writeString(serviceId);
                request.writeString(upkid);
                call(TRANSACTION_asyncULEServiceClear, request);
            }

            @Override
            public void asyncCardShow(String serviceId, String seedlingCardId, String pageId, long aldeVikCode)
                    throws RemoteException {
                cardEvent(TRANSACTION_asyncCardShow, serviceId, seedlingCardId, pageId, aldeVikCode);
            }

            @Override
            public void onTrimMemory(int level) throws RemoteException {
                Parcel request = request();
                // The trim level goes out as a plain int, which the Stub's default branch reads
                // with readInt.
                request.writeInt(level);
                call(TRANSACTION_onTrimMemory, request);
            }
        }
    }
}
