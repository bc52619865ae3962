// Stand-in for the vendor OS's split-screen observer interface, which only the vendor's devices have: the binder callback the split-screen service calls.
package com.oplus.app;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOplusSplitScreenObserver extends IInterface {
    void onStateChanged(String state, Bundle info) throws RemoteException;

    abstract class Stub extends Binder implements IOplusSplitScreenObserver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
