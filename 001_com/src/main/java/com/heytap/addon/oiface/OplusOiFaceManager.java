/*
 * Connects the system game-performance service (OifaceManager) to an app-supplied
 * OplusOifaceCallBack and reads which packages support game start. One lazily created instance
 * wraps the platform manager on R or later and a null manager below R, so each service call checks
 * the version first. registerOifaceCallback stores the app callback and registers one internal
 * binder stub with the service. The service then calls that stub, which forwards each event to
 * whichever callback is stored at that moment.
 */
package com.heytap.addon.oiface;

import android.os.RemoteException;
import android.util.Log;

import com.heytap.addon.utils.VersionUtils;
import com.oplus.oiface.IOIfaceCallback;
import com.oplus.oiface.OifaceManager;

/**
 * @hide
 */
public class OplusOiFaceManager {
    private static  final String TAG = "OplusOiFaceManager";
    private static volatile OplusOiFaceManager sInstance;
    /**
     * Null below R; each method checks the version before touching it.
     */
    private OifaceManager mOifaceManager = null;
    /**
     * Read by the stub when the service delivers events, and replaced by each
     * registerOifaceCallback call; null until a callback is registered.
     */
    private OplusOifaceCallBack mOplusOifaceCallBack = null;

    private OplusOiFaceManager(OifaceManager oifaceManager) {
        mOifaceManager = oifaceManager;
    }

    /**
     * The tag reaches the platform only when this call creates the instance; later calls return
     * that instance and ignore their tag.
     */
    public static OplusOiFaceManager getInstance(String tag) {
        if (sInstance == null) {
            synchronized (OplusOiFaceManager.class) {
                if (sInstance == null) {
                    if (VersionUtils.greaterOrEqualsToR()) {
                        sInstance = new OplusOiFaceManager(OifaceManager.getInstance(tag));
                    } else {
                        sInstance = new OplusOiFaceManager(null);
                    }
                }
            }
        }
        return sInstance;
    }

    public String getSupportGameRoundPackages() {
        if (VersionUtils.greaterOrEqualsToR()) {
            return mOifaceManager.getSupportGameStartPackage();
        }
        Log.i(TAG, "getSupportGameRoundPackages(), version below R, not support");
        return "";
    }

    /**
     * The same stub object is handed to the service on every registration, so registering again
     * only changes the forwarded target. Each event method passes its arguments unchanged to the
     * stored callback, or logs and drops the event if none is set.
     */
    private IOIfaceCallback mIofaceCallBack = new IOIfaceCallback.Stub() {

        public void onEngineBoostINfo(String packageName, int status, int value) throws RemoteException {
            if (mOplusOifaceCallBack != null) {
                mOplusOifaceCallBack.onEngineBoostINfo(packageName, status, value);
            } else {
                Log.i(TAG, "mIofaceCallBack = null!");
            }
        }


        // Returns the app callback's reply; with no callback stored, the service receives null.
        public String onFBNotification(int frmae) throws RemoteException {
            if (mOplusOifaceCallBack != null) {
               return mOplusOifaceCallBack.onFBNotification(frmae);
            } else {
                Log.i(TAG, "mIofaceCallBack = null!");
            }
            return null;
        }


        // Like onFBNotification, sends null back when no callback is stored.
        public String onGPANotification(String packageName) throws RemoteException {
            if (mOplusOifaceCallBack != null) {
                return mOplusOifaceCallBack.onGPANotification(packageName);
            } else {
                Log.i(TAG, "mIofaceCallBack = null!");
            }
            return null;
        }


        public void onGameJitter(String packageName, int step) throws RemoteException {
            if (mOplusOifaceCallBack != null) {
                mOplusOifaceCallBack.onGameJitter(packageName, step);
            } else {
                Log.i(TAG, "mIofaceCallBack = null!");
            }
        }


        public void onGameStatusChanged(String packageName, String status) throws RemoteException {
            if (mOplusOifaceCallBack != null) {
                mOplusOifaceCallBack.onGameStatusChanged(packageName, status);
            } else {
                Log.i(TAG, "mIofaceCallBack = null!");
            }
        }


        public void onHyperBoostInfo(String packageName, int status, int value) throws RemoteException {
            if (mOplusOifaceCallBack != null) {
                mOplusOifaceCallBack.onHyperBoostInfo(packageName, status, value);
            } else {
                Log.i(TAG, "mIofaceCallBack = null!");
            }
        }


        public void onNetworkChanged(String packageName, int value) throws RemoteException {
            if (mOplusOifaceCallBack != null) {
                mOplusOifaceCallBack.onNetworkChanged(packageName, value);
            } else {
                Log.i(TAG, "mIofaceCallBack = null!");
            }
        }


        public void onOifaceGeneralInfo(String packageName, int funcNum, int iData1, int iData2) throws RemoteException {
            if (mOplusOifaceCallBack != null) {
                mOplusOifaceCallBack.onOifaceGeneralInfo(packageName, funcNum, iData1, iData2);
            } else {
                Log.i(TAG, "mIofaceCallBack = null!");
            }
        }


        public void onSystemNotify(String message) throws RemoteException {
            if (mOplusOifaceCallBack != null) {
                mOplusOifaceCallBack.onSystemNotify(message);
            } else {
                Log.i(TAG, "mIofaceCallBack = null!");
            }
        }


        public void onTGPAInfo(String packageName, int status, int value) throws RemoteException {
            if (mOplusOifaceCallBack != null) {
                mOplusOifaceCallBack.onTGPAInfo(packageName, status, value);
            } else {
                Log.i(TAG, "mIofaceCallBack = null!");
            }
        }


        public void onThermalStatusChanged(String tData) throws RemoteException {
            if (mOplusOifaceCallBack != null) {
                mOplusOifaceCallBack.onThermalStatusChanged(tData);
            } else {
                Log.i(TAG, "mIofaceCallBack = null!");
            }
        }
    };

    /**
     * The callback is stored before the version check. Below R it is kept but never called,
     * because nothing is registered with the service and false is returned. On R or later the
     * result is whatever the platform registration reports.
     */
    public boolean registerOifaceCallback(OplusOifaceCallBack callback) {
        mOplusOifaceCallBack = callback;
        if (VersionUtils.greaterOrEqualsToR()) {
            return mOifaceManager.registerOifaceCallback(mIofaceCallBack);
        }
        Log.i(TAG, "registerOifaceCallback(), version below R, not support");
        return false;
    }
}
