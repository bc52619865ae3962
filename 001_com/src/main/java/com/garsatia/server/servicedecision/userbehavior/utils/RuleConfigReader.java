/*
 * Keeps the current rule configuration in static state and replaces it only with a newer version.
 * loadLocalConfig reads a bundled JSON asset, hands it to updateConfig and returns whatever config
 * is stored afterwards. updateConfig parses the text with Gson and accepts the result only when
 * its version code exceeds the last accepted one. Exceptions are logged, not thrown.
 */
package com.garsatia.server.servicedecision.userbehavior.utils;

import com.oplus.ums.card.common.variable.PropertyValueSupplier;
import app.utils.AssetReader;

import com.oplus.ums.common.utils.JsonUtils2;
import com.oplus.ums.common.logger.LogUtils2;

import kotlin.jvm.JvmStatic;
import kotlin.text.StringsKt;

import context.AppContextHolder;

import org.jetbrains.annotations.Nullable;

public final class RuleConfigReader {
    /**
     * Both fields start empty, so lastVersion is 0 and a config is stored only if its version code
     * is above 0; a config without version_code is never stored.
     */
    @Nullable
    public static RuleConfig config;
    public static long lastVersion;

    @JvmStatic
    @Nullable
    public static final RuleConfig loadLocalConfig() {
        RuleConfig ruleConfigFromJson;
        try {
            String text = AssetReader.readAssetText(AppContextHolder.instance.getContext(), "rule-config.json");
            updateConfig(text);
            // Returns the stored config after the update attempt. This may be an older config, or
            // null if nothing has been accepted.
            ruleConfigFromJson = config;
        } catch (Throwable e) {
            LogUtils2.errorWithCause("RuleConfigReader", "RuleConfigReader loadLocalConfig error:", e);
            return null;
        }
        return ruleConfigFromJson;
    }

    @JvmStatic
    public static final void updateConfig(@Nullable String str) {
        try {
            LogUtils2.debugLazy("RuleConfigReader", new PropertyValueSupplier(9));
            // Null or empty text only logs a warning; blank text skips parsing and returns
            // quietly.
            if (str != null && str.length() != 0) {
                boolean blank = StringsKt.isBlank(str);
                Object parsedConfig = null;
                if (!blank) {
                    // A parse failure is caught and logged, so bad JSON never escapes this method.
                    try {
                        parsedConfig = JsonUtils2.gson().fromJson(str, RuleConfig.class);
                    } catch (Throwable parseError) {
                        LogUtils2.error("GsonExtensions", "fromJson " + String.valueOf(RuleConfig.class) + " error:" + parseError);
                    }
                }
                RuleConfig ruleConfig = (RuleConfig) parsedConfig;
                if (ruleConfig == null) {
                    return;
                }
                long versionCode = ruleConfig.getVersionCode();
                LogUtils2.info("RuleConfigReader", "updateConfig config new version is:" + versionCode + ", old version:" + lastVersion);
                long oldVersion = lastVersion;
                // The version must be strictly greater: with 5 stored, a new 5 is skipped as a
                // downgrade and a new 6 is accepted.
                if (versionCode > oldVersion) {
                    config = ruleConfig;
                    lastVersion = versionCode;
                    LogUtils2.info("RuleConfigReader", "updateConfig, update service config succeed: " + versionCode);
                    return;
                }
                LogUtils2.warn("RuleConfigReader", "updateConfig, skipped because of downgrade version: " + oldVersion + " to " + versionCode);
                return;
            }
            LogUtils2.warn("RuleConfigReader", "updateConfig mapping config is null or empty.");
        } catch (Throwable e) {
            LogUtils2.errorWithCause("RuleConfigReader", "update config error:", e);
        }
    }
}
