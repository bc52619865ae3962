/*
 * Gathers system mode checks: settings URIs for children mode, breath mode and super power save,
 * and one shared observer for them. When the observer reports a change it logs the event and then
 * runs changeCallback if one is set, so it only logs while the callback is null. isSellMode
 * answers separately from two feature checks and does not touch the observer.
 */
package com.garsatia.server.common.utils;

import android.app.Application;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.ums.common.logger.LogUtils2;

import kotlin.jvm.JvmStatic;
import kotlin.jvm.functions.Function0;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SystemModeUtil {
    /**
     * Runs on every observed change; leaving it null means changes are only logged.
     */
    @Nullable
    public static Function0<Unit> changeCallback;
    public static final Uri childrenModeUri = Settings.Global.getUriFor("children_mode_on");
    /**
     * Built with a null Handler, so ContentObserver does not post its callbacks to any particular
     * looper.
     */
    @NotNull
    public static final SystemModeObserver observer = new SystemModeObserver(null);
    public static final Uri opBreathModeUri = Settings.Secure.getUriFor("op_breath_mode_status");
    public static final Uri superPowerSaveUri = Settings.System.getUriFor("super_powersave_launcher_enter");

    public static final class SystemModeObserver extends ContentObserver {
        public SystemModeObserver(Handler handler) {
            super(handler);
        }

        @Override // android.database.ContentObserver
        public final void onChange(boolean selfChange) {
            super.onChange(selfChange);
            LogUtils2.log("SystemModeUtil", "mContentObserver change :" + selfChange);
            // Reading the field once into a local means a reset to null between the check and the
            // call cannot cause a NullPointerException.
            Function0<Unit> function0 = SystemModeUtil.changeCallback;
            if (function0 != null) {
                function0.invoke();
            }
        }
    }

    @JvmStatic
    public static final boolean isSellMode(Application application) {
        // Either feature is enough; the package manager is consulted only when the Oplus feature
        // flag is absent.
        if (OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.pms_sellmode")) {
            return true;
        }
        return application.getPackageManager().hasSystemFeature("oppo.specialversion.exp.sellmode");
    }
}
