/*
 * Supplies a log message lazily by wrapping the single string value in a label chosen by the type
 * code. Code 2 hands the formatting to SceneDecisionProvider instead. No text is built until
 * invoke is called.
 */
package com.oplus.ums.card.configuration.repository.local.impl;

import com.garsatia.server.content.discover.discover.switchs.SwitchProviderHelper;
import com.garsatia.server.decision.result.SceneDecisionProvider;

import java.util.concurrent.atomic.AtomicLong;

import kotlin.jvm.functions.Function0;

public final class ConfigStringLog implements Function0 {
    public final int type;

    public final String value;

    public ConfigStringLog(String value, int type) {
        this.type = type;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (this.type) {
            case 0:
                return "parseJson2CardConfigs: " + this.value;
            case 1:
                String subdomain = this.value;
                AtomicLong counter = SwitchProviderHelper.requestNonactiveTimestampMs;
                return "getBrandCodes subdomain " + subdomain;
            case 2:
                // For code 2 the message text comes from
                // SceneDecisionProvider.logQueryPlatformVersion.
                return SceneDecisionProvider.logQueryPlatformVersion(this.value);
            default:
                // Codes other than 0, 1 and 2, negatives included, log the value as the default
                // config path.
                return "defaultConfigPath: " + this.value;
        }
    }
}
