/*
 * Exposes package freeze state, unfreeze and the super-firewall flag through one API that works
 * across OS versions. The constructor fills just one backend field: the Oplus manager on R and
 * later, the Oppo manager on Q, or the plain PackageManager below Q. Each method repeats the same
 * R-then-Q check, so it always reaches the field the constructor filled. Below Q, methods look up
 * the vendor method by name on the PackageManager's runtime class through reflection.
 */
package com.heytap.addon.content.pm;

import android.content.Context;
import android.content.pm.OppoPackageManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import com.heytap.addon.utils.VersionUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OplusPackageManager {

    private static String TAG = "OplusPackageManager";
    private PackageManager mPackageManager;
    private OppoPackageManager mOppoPackageManager;
    private android.content.pm.OplusPackageManager mOplusPackageManager;

    /**
     * Every branch of the static block assigns 2 here, so the value does not depend on the OS
     * version.
     */
    public static int STATE_OPLUS_FREEZE_FREEZED;

    /**
     * Every branch of the static block assigns 1 here.
     */
    public static int OPLUS_UNFREEZE_FLAG_NORMAL;

    static {
        if (VersionUtils.greaterOrEqualsToR()) {
            STATE_OPLUS_FREEZE_FREEZED = 2;
            OPLUS_UNFREEZE_FLAG_NORMAL = 1;
        } else if (VersionUtils.greaterOrEqualsToQ()) {
            STATE_OPLUS_FREEZE_FREEZED = 2;
            OPLUS_UNFREEZE_FLAG_NORMAL = 1;
        } else {
            STATE_OPLUS_FREEZE_FREEZED = 2;
            OPLUS_UNFREEZE_FLAG_NORMAL = 1;
        }
    }

    /**
     * Only one of the three backend fields is set; the other two stay null for the life of the
     * instance.
     */
    public OplusPackageManager(Context context) {
        if (VersionUtils.greaterOrEqualsToR()) {
            mOplusPackageManager = new android.content.pm.OplusPackageManager(context);
        } else if (VersionUtils.greaterOrEqualsToQ()) {
            mOppoPackageManager = new OppoPackageManager(context);
        } else {
            mPackageManager = context.getPackageManager();
        }
    }


    /**
     * Below Q, an exception thrown by the vendor method is rethrown as a RemoteException carrying
     * its message. Any other failure becomes a RemoteException naming the SDK level, for example a
     * missing method or a null result that cannot unbox to int.
     */
    public int getOplusFreezePackageState(String packageName, int userId) throws RemoteException {
        if (VersionUtils.greaterOrEqualsToR()) {
            return mOplusPackageManager.getOplusFreezePackageState(packageName, userId);
        } else if (VersionUtils.greaterOrEqualsToQ()) {
            return mOppoPackageManager.getOppoFreezePackageState(packageName, userId);
        } else {
            try {
                Method method = mPackageManager.getClass().getMethod("getOppoFreezePackageState",
                        String.class, Integer.TYPE);
                return (Integer) method.invoke(mPackageManager, packageName, userId);
            } catch (InvocationTargetException e) {
                throw new RemoteException(e.getTargetException().getMessage());
            } catch (Exception e) {
                throw new RemoteException("UnSupport this Api In Version " + Build.VERSION.SDK_INT);
            }
        }
    }


    /**
     * Below Q, any failure is logged and falls through to return false, so false can mean either
     * that the firewall is not closed or that the call failed.
     */
    public boolean isClosedSuperFirewall() {
        if (VersionUtils.greaterOrEqualsToR()) {
            return mOplusPackageManager.isClosedSuperFirewall();
        } else if (VersionUtils.greaterOrEqualsToQ()) {
            return mOppoPackageManager.isClosedSuperFirewall();
        } else {
            try {
                Method method = mPackageManager.getClass().getMethod("isClosedSuperFirewall");
                return (boolean)method.invoke(mPackageManager);
            } catch (InvocationTargetException e) {
                Log.e(TAG, "exception:" + e.getTargetException());
            } catch (Exception e) {
                Log.e(TAG, "UnSupport this Api In Version "+  Build.VERSION.SDK_INT);
            }
        }
        return false;
    }

    /**
     * Below Q, the reflective call binds the four-argument oppoUnFreezePackage, so operation is
     * not passed on that path.
     */
    public int unFreezePackage(String packageName, int userId, int type,
                               int flag, String operation) throws Exception {
        if (VersionUtils.greaterOrEqualsToR()) {
            return mOplusPackageManager.oplusUnFreezePackage(packageName, userId, type, flag, operation);
        } else if (VersionUtils.greaterOrEqualsToQ()) {
            return mOppoPackageManager.oppoUnFreezePackage(packageName, userId, type, flag, operation);
        } else {
            try {
                Method method = mPackageManager.getClass().getMethod("oppoUnFreezePackage",
                        String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE);
                return (Integer) method.invoke(mPackageManager, packageName, userId, type, flag);
            } catch (InvocationTargetException e) {
                // Wraps the vendor method's own exception as the cause of a plain Exception; a
                // reflection failure is rethrown unchanged by the next catch.
                throw new Exception(e.getTargetException());
            } catch (Exception e) {
                throw e;
            }
        }
    }
}
