/*
 * Lazy log message that reports how many app card configs a scan has after parsing.
 */
package com.oplus.ums.card.configuration.repository.local.impl;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.jvm.functions.Function0;

public final class ParsedAppConfigsSizeLog implements Function0 {

    public final Set appCardConfigs;

    public ParsedAppConfigsSizeLog(LinkedHashSet appCardConfigs) {
        this.appCardConfigs = appCardConfigs;
    }

    @Override
    public final Object invoke() {
        // The set is held by reference and its size is read at invoke time, so the count is taken
        // when the message is logged.
        return "scan, after parsed finalAppCardConfigs.size=" + this.appCardConfigs.size();
    }
}
