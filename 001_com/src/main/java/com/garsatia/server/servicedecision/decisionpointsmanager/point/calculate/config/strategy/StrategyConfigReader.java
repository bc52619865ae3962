/*
 * Loads a StrategyConfig from the bundled asset calculate/calculate_strategy_config.json or from
 * JSON text passed in, keeping the accepted config in shared static fields. updateConfig parses
 * the text with Gson and swaps in the new config only when its version is strictly above the held
 * one. A source with an older version therefore cannot overwrite a newer config. Null, empty,
 * blank or unparsable text changes nothing.
 */
package com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.strategy;


import androidx.window.embedding.ValteVexTaskSupplier;
import context.AppContextHolder;

import app.utils.AssetReader;

import com.oplus.ums.common.utils.JsonUtils2;
import com.oplus.ums.common.logger.LogUtils2;

import kotlin.jvm.JvmStatic;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.Nullable;

public final class StrategyConfigReader {
    @Nullable
    public static StrategyConfig currentConfig = null;
    /**
     * Starts at 0, so a config with version 0 or less is never accepted.
     */
    public static long currentVersion = 0;

    /**
     * Feeds the asset text through updateConfig and returns the held config afterwards. That may
     * be an older accepted config if the asset version is not higher. It is null if none was ever
     * accepted or if reading the asset throws.
     */
    @JvmStatic
    @Nullable
    public static final StrategyConfig loadLocalConfig() {
        try {
            updateConfig(AssetReader.readAssetText(AppContextHolder.INSTANCE.getContext(), "calculate/calculate_strategy_config.json"));
            return currentConfig;
        } catch (Throwable error) {
            LogUtils2.logThrowable("DT_Calculate_StrategyConfigReader", "CalculateStrategyConfigReader loadLocalConfig error:", error);
            return null;
        }
    }

    @JvmStatic
    public static final void updateConfig(@Nullable String newMappingConfig) {
        try {
            LogUtils2.logLazy("DT_Calculate_StrategyConfigReader", new ValteVexTaskSupplier(6));
            if (!(newMappingConfig == null || newMappingConfig.length() == 0)) {
                Object parsed = null;
                // blank text yields no config
                if (!StringsKt.isBlank(newMappingConfig)) {
                    // A parse failure is caught and logged, so bad JSON never escapes this method.
                    try {
                        parsed = JsonUtils2.gson().fromJson(newMappingConfig, StrategyConfig.class);
                    } catch (Throwable parseError) {
                        LogUtils2.logError("GsonExtensions", "fromJson " + String.valueOf(StrategyConfig.class) + " error:" + parseError);
                    }
                }
                StrategyConfig strategyConfig = (StrategyConfig) parsed;
                // Reached for blank text or a failed parse, and the held config is kept.
                if (strategyConfig == null) {
                    return;
                }
                long version = strategyConfig.getVersion();
                LogUtils2.logInfo("DT_Calculate_StrategyConfigReader", "updateConfig config new version is:" + version + ", old version:" + currentVersion);
                long oldVersion = currentVersion;
                // For example, when holding version 4, text with version 7 replaces it, while text
                // with version 4 or 2 is skipped with a warning.
                if (version > oldVersion) {
                    currentConfig = strategyConfig;
                    currentVersion = version;
                    LogUtils2.logInfo("DT_Calculate_StrategyConfigReader", "updateConfig, update service config succeed: " + version + ", mapping config:" + strategyConfig);
                } else {
                    LogUtils2.logWarning("DT_Calculate_StrategyConfigReader", "updateConfig, skipped because of downgrade version: " + oldVersion + " to " + version);
                }
            } else {
                LogUtils2.logWarning("DT_Calculate_StrategyConfigReader", "CalculateStrategyConfigReader updateConfig mapping config is null or empty.");
            }
        } catch (Throwable error) {
            LogUtils2.logThrowable("DT_Calculate_StrategyConfigReader", "CalculateStrategyConfigReader updateConfig error:", error);
        }
    }
}
