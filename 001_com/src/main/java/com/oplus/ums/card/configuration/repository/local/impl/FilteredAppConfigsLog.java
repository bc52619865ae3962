/*
 * Lazy log message that reports how many app card configs are left once a scan has filtered out
 * invalid entries.
 */
package com.oplus.ums.card.configuration.repository.local.impl;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.jvm.functions.Function0;

public final class FilteredAppConfigsLog implements Function0 {

    public final Set appCardConfigs;

    public FilteredAppConfigsLog(LinkedHashSet appCardConfigs) {
        this.appCardConfigs = appCardConfigs;
    }

    @Override
    public final Object invoke() {
        // The set is held by reference and its size is read only at invoke time, so the count
        // reflects the set when the message is logged.
        return "scan, after filter invalid, finalAppCardConfigs.size=" + this.appCardConfigs.size();
    }
}
