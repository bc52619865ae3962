/*
 * Declares a Binder interface identified by DESCRIPTOR. Its Stub registers itself under that
 * descriptor, and Proxy2 wraps a binder from elsewhere. asInterface gives callers one object in
 * either case, and the single transaction code the Stub handles itself replies with the
 * descriptor.
 */
package com.oplus.pantanal.ms.headset;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHeadsetInterface extends IInterface {
    abstract class Stub extends Binder implements IHeadsetInterface {
        public static IHeadsetInterface asInterface(IBinder binder) {
            IInterface queryLocalInterface;
            if (binder == null) {
                // A null binder gives null rather than a proxy.
                return null;
            }
            IInterface queryLocalInterface2 = binder.queryLocalInterface(IHeadsetInterface.DESCRIPTOR);
            // A binder in the same process yields its own Stub, found through the descriptor
            // attached in the constructor; any other binder is wrapped in a new Proxy2.
            if (queryLocalInterface2 == null || !(queryLocalInterface2 instanceof IHeadsetInterface)) {
                Proxy2 proxy2 = new Proxy2();
                proxy2.remote = binder;
                queryLocalInterface = proxy2;
            } else {
                queryLocalInterface = (IHeadsetInterface) queryLocalInterface2;
            }
            return (IHeadsetInterface) queryLocalInterface;
        }

        public Stub() {
            // Without this registration queryLocalInterface finds nothing, and asInterface would
            // wrap even a local Stub in a proxy.
            attachInterface(this, IHeadsetInterface.DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
            // This one code is answered with the descriptor and reported as handled; every other
            // code goes to Binder's default handling.
            if (code == 1598968902) {
                reply.writeString(IHeadsetInterface.DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, parcel, reply, flags);
        }

        public static final class Proxy2 implements IHeadsetInterface {
            public IBinder remote;

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }
        }
    }

    String DESCRIPTOR = "com.oplus.pantanal.ms.headset.IHeadsetInterface";
}
