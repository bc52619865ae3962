// Stand-in for the account service's binder interface (the vendor's account service is not rebuilt):
// a request goes in, its answer comes back through the receiver. Stub.asInterface wraps the binder
// that the account service's provider hands out.
package com.platform.usercenter.account.ams.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ResultReceiver;

public interface IAmsBinder extends IInterface {
    void execute(IpcRequest request, ResultReceiver receiver) throws RemoteException;

    final class Stub {
        private static final String DESCRIPTOR = "com.platform.usercenter.account.ams.ipc.IAmsBinder";
        private static final int TRANSACTION_EXECUTE = IBinder.FIRST_CALL_TRANSACTION;

        private Stub() {
        }

        public static IAmsBinder asInterface(final IBinder remote) {
            if (remote == null) {
                return null;
            }
            return new IAmsBinder() {
                @Override
                public void execute(IpcRequest request, ResultReceiver receiver) throws RemoteException {
                    Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeInt(request.requestType);
                        data.writeString(request.paramsJson);
                        data.writeString(request.basicInfo);
                        data.writeString(request.traceId);
                        receiver.writeToParcel(data, 0);
                        remote.transact(TRANSACTION_EXECUTE, data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        data.recycle();
                    }
                }

                @Override
                public IBinder asBinder() {
                    return remote;
                }
            };
        }
    }
}
