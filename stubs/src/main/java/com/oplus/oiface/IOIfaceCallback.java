// Stand-in for the vendor OS's OIface callback interface, which only the vendor's devices have: the binder callback the game-performance service calls.
package com.oplus.oiface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOIfaceCallback extends IInterface {
    void onEngineBoostINfo(String packageName, int status, int value) throws RemoteException;

    String onFBNotification(int frame) throws RemoteException;

    String onGPANotification(String packageName) throws RemoteException;

    void onGameJitter(String packageName, int step) throws RemoteException;

    void onGameStatusChanged(String packageName, String status) throws RemoteException;

    void onHyperBoostInfo(String packageName, int status, int value) throws RemoteException;

    void onNetworkChanged(String packageName, int value) throws RemoteException;

    void onOifaceGeneralInfo(String packageName, int funcNum, int iData1, int iData2) throws RemoteException;

    void onSystemNotify(String message) throws RemoteException;

    void onTGPAInfo(String packageName, int status, int value) throws RemoteException;

    void onThermalStatusChanged(String tData) throws RemoteException;

    /**
     * Overrides no onTransact, so Binder's default dispatches none of these methods, unlike an
     * AIDL-generated Stub, which maps each transaction to one.
     */
    abstract class Stub extends Binder implements IOIfaceCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
