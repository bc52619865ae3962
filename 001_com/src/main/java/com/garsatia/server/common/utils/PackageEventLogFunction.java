/*
 * Holds one string and a selector, and on invoke returns one of three log lines about package or
 * service events built around that string.
 */
package com.garsatia.server.common.utils;

import com.garsatia.server.servicedecision.lifeCycleManager.EventHandleManager;

import kotlin.jvm.functions.Function0;

public final class PackageEventLogFunction implements Function0 {
    public PackageEventLogFunction(String value, int selectorType) {
        this.selectorType = selectorType;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        // Selector 0 gives "getOblaRo: X not installed", 1 gives the installed-package line, and
        // any other value, such as 2, gives the remove-order-view line with the value as the
        // service id.
        switch (this.selectorType) {
            case 0:
                return "getOblaRo: " + this.value + " not installed";
            case 1:
                return "getInstalledAccessPackages: packageName = " + this.value;
            default:
                EventHandleManager.Companion companion = EventHandleManager.Companion;
                return "dealWithRemoveOrderView serviceId :" + this.value + " notifyResultChanged";
        }
    }

    public final String value;
    public final int selectorType;
}
