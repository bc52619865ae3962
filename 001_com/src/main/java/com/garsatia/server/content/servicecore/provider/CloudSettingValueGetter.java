/*
 * Defers a call to CloudSettingProvider.logAddressTaxiSwitch until invoke, passing the stored type
 * first and the key second, and returns whatever that call yields.
 */
package com.garsatia.server.content.servicecore.provider;

import kotlin.jvm.functions.Function0;

public final class CloudSettingValueGetter implements Function0 {
    public final String key;
    public final int type;

    public CloudSettingValueGetter(String key, int type) {
        this.key = key;
        this.type = type;
    }

    @Override
    public final Object invoke() {
        String key = this.key;
                                 return CloudSettingProvider.logAddressTaxiSwitch(type, key);
    }
}
