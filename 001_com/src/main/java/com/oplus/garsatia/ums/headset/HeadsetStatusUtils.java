/*
 * Holds process-wide static headset flags and the observer for the headset entrance switch. The
 * connection state is kept in shared preferences under "headset_connect_status":
 * updateCurrentState loads it, and setHeadsetConnected writes it when it changes. Every call to
 * setHeadsetConnected then runs startOrStopService, which launches a coroutine in GlobalScope on
 * the IO dispatcher and returns at once. setFluidHeadsetObserver registers the observer. On each
 * change the observer rechecks the switch status under this process's identity.
 */
package com.oplus.garsatia.ums.headset;

import android.database.ContentObserver;
import android.os.Binder;

import com.oplus.ums.common.env.UmsEnv;
import com.oplus.ums.common.logger.LogUtils2;
import com.oplus.ums.common.switches.SwitchStatusHelper;
import com.garsatia.server.common.utils.SharedPrefsUtils;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

import org.jetbrains.annotations.NotNull;

public final class HeadsetStatusUtils {
    /**
     * Written only by setHeadsetConnected and updateCurrentState in this class.
     */
    public static boolean headsetConnected;
    public static boolean serviceRunning;
    public static boolean fluidRunning;
    /** The headset entrance's switch, as the settings report it. */
    public static boolean status;
    @NotNull
    public static final ContentObserver fluidHeadsetStateObserver = new ContentObserver(null) {
        @Override // android.database.ContentObserver
        public final void onChange(boolean selfChange) {
            super.onChange(selfChange);
            LogUtils2.LogFacade.debug("HeadsetStatusUtils", "fluidHeadsetStateObserver onChange: " + selfChange);
            // check the switch with this process's identity instead of the caller's
            long clearCallingIdentity = Binder.clearCallingIdentity();
            SwitchStatusHelper.checkHeadsetSwitchStatus();
            Binder.restoreCallingIdentity(clearCallingIdentity);
        }
    };

    /**
     * Fire and forget: the job is not kept, so callers cannot wait for it or cancel it. Repeated
     * calls each launch a new coroutine.
     */
    public static final void startOrStopService() {
        BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT,
                new HeadsetStatusUtilsStartOrStopServiceClosure(0L));
    }

    public static boolean getStatus() {
        return status;
    }

    public static void setStatus(boolean enabled) {
        status = enabled;
    }

    public static boolean isHeadsetConnected() {
        return headsetConnected;
    }

    /** Whether a decision result offers a service on the headset entrance. */
    public static boolean hasHeadsetService() {
        return fluidRunning;
    }

    /** Watches the headset entrance's switch, which the observer reads again on each change. */
    public static void setFluidHeadsetObserver() {
        // With notifyForDescendants set to false, only changes to this exact URI reach the
        // observer, not changes to its child URIs.
        UmsEnv.getApplicationContext().getContentResolver()
                .registerContentObserver(SwitchStatusHelper.getSubdomainUri(), false, fluidHeadsetStateObserver);
    }

    /** Takes the headset connection last stored. */
    public static void updateCurrentState() {
        // When nothing is stored, false is the default. Any value that is not Boolean TRUE,
        // including null, counts as disconnected.
        Object stored = SharedPrefsUtils.get(UmsEnv.getApplicationContext(), "headset_connect_status", false, null);
        headsetConnected = Boolean.TRUE.equals(stored);
    }

    public static void setHeadsetConnected(boolean connected) {
        // The preference is written only when the value changes, which avoids redundant writes.
        // The service check below still runs on every call, even when the value is unchanged.
        if (headsetConnected != connected) {
            headsetConnected = connected;
            SharedPrefsUtils.putBoolean(UmsEnv.getApplicationContext(), "headset_connect_status", connected, null, false);
        }
        startOrStopService();
    }
}
