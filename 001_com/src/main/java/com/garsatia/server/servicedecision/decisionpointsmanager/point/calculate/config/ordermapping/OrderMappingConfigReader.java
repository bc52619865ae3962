/*
 * Parses JSON text into an OrderMappingConfig with Gson and holds it in shared static fields. The
 * held config is replaced only when the parsed version is strictly higher than the held one. Null,
 * empty, blank or unparsable text leaves the held state untouched. Every exception is caught and
 * logged, so callers never see a failure from updateConfig.
 */
package com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.ordermapping;


import androidx.window.embedding.FlowTaskSupplier;
import com.oplus.ums.common.utils.JsonUtils2;
import com.oplus.ums.common.logger.LogUtils2;

import kotlin.jvm.JvmStatic;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.Nullable;

public final class OrderMappingConfigReader {
    /**
     * Stays null until the first config with a positive version is accepted.
     */
    @Nullable
    public static OrderMappingConfig currentConfig = null;
    /**
     * Starts at 0, so a config whose version is 0 or below is never accepted.
     */
    public static long currentVersion = 0;

    @JvmStatic
    public static final void updateConfig(@Nullable String newMappingConfig) {
        try {
            LogUtils2.logLazy("DT_Calculate_MappingConfigReader", new FlowTaskSupplier(10));
            if (!(newMappingConfig == null || newMappingConfig.length() == 0)) {
                Object parsed = null;
                // blank text yields no config
                if (!StringsKt.isBlank(newMappingConfig)) {
                    // A parse failure is caught and logged, so bad JSON never escapes this method.
                    try {
                        parsed = JsonUtils2.gson().fromJson(newMappingConfig, OrderMappingConfig.class);
                    } catch (Throwable parseError) {
                        LogUtils2.logError("GsonExtensions", "fromJson " + String.valueOf(OrderMappingConfig.class) + " error:" + parseError);
                    }
                }
                OrderMappingConfig orderMappingConfig = (OrderMappingConfig) parsed;
                // Blank text or a parse error leaves parsed null, and the method then returns
                // without touching the held state.
                if (orderMappingConfig == null) {
                    return;
                }
                long version = orderMappingConfig.getVersion();
                LogUtils2.logInfo("DT_Calculate_MappingConfigReader", "updateConfig config new version is:" + version + ", old version:" + currentVersion);
                long oldVersion = currentVersion;
                // Equal versions are skipped too: when holding version 3, a new version 3 logs a
                // downgrade warning and keeps the old config.
                if (version > oldVersion) {
                    currentConfig = orderMappingConfig;
                    currentVersion = version;
                    LogUtils2.logInfo("DT_Calculate_MappingConfigReader", "updateConfig, update service config succeed: " + version + ", mapping config:" + orderMappingConfig);
                    return;
                }
                LogUtils2.logWarning("DT_Calculate_MappingConfigReader", "updateConfig, skipped because of downgrade version: " + oldVersion + " to " + version);
                return;
            }
            LogUtils2.logWarning("DT_Calculate_MappingConfigReader", "updateConfig mapping config is null or empty.");
        } catch (Throwable error) {
            LogUtils2.logThrowable("DT_Calculate_MappingConfigReader", "update config error:", error);
        }
    }
}
