/*
 * Loads a PackageMappingConfig from the bundled asset calculate/package_mapping_config.json or
 * from JSON text passed in, and keeps the accepted one in shared static fields. Both paths go
 * through updateConfig. It parses with Gson and replaces the held config only when the new version
 * is strictly higher than the held version. Bad or empty input is logged and otherwise ignored.
 */
package com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.packagemapping;


import androidx.window.embedding.AccessTaskSupplier;
import context.AppContextHolder;

import app.utils.AssetReader;

import com.oplus.ums.common.utils.JsonUtils2;
import com.oplus.ums.common.logger.LogUtils2;

import kotlin.jvm.JvmStatic;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.Nullable;

public final class PackageMappingConfigReader {
    @Nullable
    public static PackageMappingConfig currentConfig = null;
    /**
     * Starts at 0, so only configs with a positive version can ever be accepted.
     */
    public static long currentVersion = 0;

    /**
     * Returns whatever is held after the update, not the asset's config as such. If a config with
     * version 5 was accepted earlier and the asset carries version 2, the asset is skipped and
     * version 5 is returned. Returns null when nothing was ever accepted or when reading the asset
     * throws.
     */
    @JvmStatic
    @Nullable
    public static final PackageMappingConfig loadLocalConfig() {
        try {
            updateConfig(AssetReader.readAssetText(AppContextHolder.INSTANCE.getContext(), "calculate/package_mapping_config.json"));
            return currentConfig;
        } catch (Throwable error) {
            LogUtils2.logThrowable("DT_Calculate_PackageMappingConfigReader", "PackageMappingConfigReader loadLocalConfig error:", error);
            return null;
        }
    }

    @JvmStatic
    public static final void updateConfig(@Nullable String newMappingConfig) {
        try {
            LogUtils2.logLazy("DT_Calculate_PackageMappingConfigReader", new AccessTaskSupplier(12));
            if (!(newMappingConfig == null || newMappingConfig.length() == 0)) {
                Object parsed = null;
                // blank text yields no config
                if (!StringsKt.isBlank(newMappingConfig)) {
                    // A parse failure is caught and logged, so bad JSON never escapes this method.
                    try {
                        parsed = JsonUtils2.gson().fromJson(newMappingConfig, PackageMappingConfig.class);
                    } catch (Throwable parseError) {
                        LogUtils2.logError("GsonExtensions", "fromJson " + String.valueOf(PackageMappingConfig.class) + " error:" + parseError);
                    }
                }
                PackageMappingConfig packageMappingConfig = (PackageMappingConfig) parsed;
                // Returns quietly here; any parse error was already logged above.
                if (packageMappingConfig == null) {
                    return;
                }
                long version = packageMappingConfig.getVersion();
                LogUtils2.logInfo("DT_Calculate_PackageMappingConfigReader", "updateConfig config new version is:" + version + ", old version:" + currentVersion);
                long oldVersion = currentVersion;
                // Strict comparison, so an equal version is treated like a downgrade and skipped.
                if (version > oldVersion) {
                    currentConfig = packageMappingConfig;
                    currentVersion = version;
                    LogUtils2.logInfo("DT_Calculate_PackageMappingConfigReader", "updateConfig, update service config succeed: " + version + ", mapping config:" + packageMappingConfig);
                } else {
                    LogUtils2.logWarning("DT_Calculate_PackageMappingConfigReader", "updateConfig, skipped because of downgrade version: " + oldVersion + " to " + version);
                }
            } else {
                LogUtils2.logWarning("DT_Calculate_PackageMappingConfigReader", "updateConfig mapping config is null or empty.");
            }
        } catch (Throwable error) {
            LogUtils2.logThrowable("DT_Calculate_PackageMappingConfigReader", "update config error:", error);
        }
    }
}
