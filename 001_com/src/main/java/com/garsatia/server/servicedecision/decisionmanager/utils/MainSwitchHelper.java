/*
 * Reports whether the main switch is on. It returns true on supported devices. On other devices it
 * reads the user behavior manager's setting, caches it in a static field and logs it.
 */
package com.garsatia.server.servicedecision.decisionmanager.utils;

import com.oplus.ums.card.common.variable.SystemValueSupplier;
import com.garsatia.server.common.utils.DeviceSupportUtil;
import com.oplus.ums.common.logger.LogUtils2;
import com.garsatia.server.servicedecision.userbehavior.UserBehaviorDataManager;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.JvmStatic;

import context.AppContextHolder;

public final class MainSwitchHelper {
    private static final String TAG = "MainSwitchHelper";
    /**
     * Keeps its last value on supported devices, because the supported path returns true without
     * writing this field.
     */
    public static boolean mainSwitchOn = true;

    static {
        new AtomicBoolean(false);
    }

    @JvmStatic
    public static final boolean isMainSwitchOn() {
        boolean switchOn;
        // Only on unsupported devices does the method read the user's setting; a supported device
        // always gets true.
        if (DeviceSupportUtil.isSupported(AppContextHolder.instance.getContext())) {
            switchOn = true;
        } else {
            mainSwitchOn = UserBehaviorDataManager.Companion.getInstance().isBreenoEnabled();
            LogUtils2.logLazy(TAG, new SystemValueSupplier(8));
            switchOn = mainSwitchOn;
        }
        return switchOn;
    }
}
