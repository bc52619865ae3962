/*
 * Produces a string chosen by classId: the stored value itself, a checkAndSetSwitchAddressToTaxi
 * result message, or a message that CloudSettingProvider builds from the value.
 */
package com.oplus.ums.card.common.proxy;

import com.garsatia.server.content.servicecore.provider.CloudSettingProvider;


import kotlin.jvm.functions.Function0;

public final class SwitchAddressSupplier implements Function0 {
    public final int classId;
    public final String value;

    /**
     * The argument order is value first, then classId.
     */
    public SwitchAddressSupplier(String value, int classId) {
        this.classId = classId;
        this.value = value;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.classId) {
            case 0:
                return this.value;
            case 1:
                return "checkAndSetSwitchAddressToTaxi result: " + this.value;
            default:
                return CloudSettingProvider.logServiceIdMessage(this.value);
        }
    }
}
