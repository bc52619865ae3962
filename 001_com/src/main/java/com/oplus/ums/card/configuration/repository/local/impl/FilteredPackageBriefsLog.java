/*
 * Lazy log message that reports how many package briefs are left once a scan has filtered out
 * invalid entries.
 */
package com.oplus.ums.card.configuration.repository.local.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function0;

public final class FilteredPackageBriefsLog implements Function0 {

    public final Map packageBriefs;

    public FilteredPackageBriefsLog(LinkedHashMap packageBriefs) {
        this.packageBriefs = packageBriefs;
    }

    @Override
    public final Object invoke() {
        // The map is held by reference and its size is read only at invoke time, so the count
        // reflects the map when the message is logged.
        return "scan, after filter invalid, finalPackageBriefs.size=" + this.packageBriefs.size();
    }
}
