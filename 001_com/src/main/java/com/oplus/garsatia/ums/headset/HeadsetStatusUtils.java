package com.oplus.garsatia.ums.headset;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Binder;

import com.oplus.ums.common.env.UmsEnv;
import com.oplus.ums.common.logger.LogUtils2;
import com.oplus.ums.common.switches.SwitchStatusHelper;
import com.garsatia.server.common.utils.SharedPrefsUtils;

import kotlinx.coroutines.f1_2;
import kotlinx.coroutines.s0_2;

import org.jetbrains.annotations.NotNull;

public final class HeadsetStatusUtils {
    public static boolean headsetConnected;
    public static boolean serviceRunning;
    public static boolean fluidRunning;
    @NotNull
    public static final ContentObserver fluidHeadsetStateObserver = new ContentObserver(null) {
        @Override // android.database.ContentObserver
        public final void onChange(boolean z) {
            super.onChange(z);
            LogUtils2.LogSwitchObserver logSwitchObserver = LogUtils2.observer;
            LogUtils2.LogFacade.debug("HeadsetStatusUtils", "fluidHeadsetStateObserver onChange: " + z);
            // check the switch with this process's identity instead of the caller's
            long clearCallingIdentity = Binder.clearCallingIdentity();
            SwitchStatusHelper.checkHeadsetSwitchStatus();
            Binder.restoreCallingIdentity(clearCallingIdentity);
        }
    };

    public static final void startOrStopService() {
        // Launches the start-or-stop work as a coroutine on a background dispatcher and returns
        // without waiting.
        kotlinx.coroutines.g_2.b(f1_2.a, s0_2.c, new HeadsetStatusUtilsStartOrStopServiceClosure(0L, null), 2);
    }

    public static void setHeadsetConnected(boolean z) {
        // Persists only on change, but the service start or stop is re-evaluated on every call.
        if (headsetConnected != z) {
            headsetConnected = z;
            Context applicationContext = UmsEnv.getApplicationContext();
            SharedPrefsUtils.putBoolean(applicationContext, "headset_connect_status", z, null, false);
        }
        startOrStopService();
    }
}
