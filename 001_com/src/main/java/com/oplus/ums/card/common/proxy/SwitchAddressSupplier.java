package com.oplus.ums.card.common.proxy;

import com.garsatia.server.content.servicecore.provider.CloudSettingProvider;


import kotlin.jvm.functions.Function0;

/**
 * One string value with three uses chosen by classId.
 */
public final class SwitchAddressSupplier implements Function0 {
    public final int classId;
    public final String value;

    public SwitchAddressSupplier(String str, int i) {
        this.classId = i;
        this.value = str;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.classId) {
            // Returns the captured string unchanged.
            case 0:
                String str = this.value;
                return str;
            case 1:
                String str2 = this.value;
                return "checkAndSetSwitchAddressToTaxi result: " + str2;
            // Any classId other than 0 or 1 goes to the service-id logger.
            default:
                String str3 = this.value;
                return CloudSettingProvider.logServiceIdMessage(str3);
        }
    }
}
