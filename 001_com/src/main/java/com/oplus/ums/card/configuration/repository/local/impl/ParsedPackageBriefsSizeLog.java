/*
 * Lazy log message that reports how many package briefs a scan has after parsing.
 */
package com.oplus.ums.card.configuration.repository.local.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function0;

public final class ParsedPackageBriefsSizeLog implements Function0 {

    public final Map packageBriefs;

    public ParsedPackageBriefsSizeLog(LinkedHashMap packageBriefs) {
        this.packageBriefs = packageBriefs;
    }

    @Override
    public final Object invoke() {
        // The map is held by reference and its size is read at invoke time, so the count is taken
        // when the message is logged.
        return "scan, after parsed finalPackageBriefs.size=" + this.packageBriefs.size();
    }
}
