/*
 * Builds the log line that reports a master switch value.
 */
package com.garsatia.server.servicedecision.decisionmanager.utils;

import kotlin.jvm.functions.Function0;

public final class MasterSwitchStatusLogSupplier implements Function0<Object> {
    public final /* synthetic */ boolean $enabled;

    /**
     * The flag is captured at construction, so the log shows the value that was passed in.
     */
    public MasterSwitchStatusLogSupplier(boolean enabled) {
        this.$enabled = enabled;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "setMasterSwitchStatus " + this.$enabled;
    }
}
