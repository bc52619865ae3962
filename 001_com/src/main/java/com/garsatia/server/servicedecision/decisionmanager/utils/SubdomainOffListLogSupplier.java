/*
 * Builds the log line that reports the subdomain switch status.
 */
package com.garsatia.server.servicedecision.decisionmanager.utils;

import kotlin.jvm.functions.Function0;

public final class SubdomainOffListLogSupplier implements Function0<Object> {
    public final /* synthetic */ boolean $subdomainSwitchStatus;

    /**
     * The status is captured here; the message text is only built when invoke runs.
     */
    public SubdomainOffListLogSupplier(boolean subdomainSwitchStatus) {
        this.$subdomainSwitchStatus = subdomainSwitchStatus;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "getSubdomainOffList subdomainSwitchStatus: " + this.$subdomainSwitchStatus;
    }
}
