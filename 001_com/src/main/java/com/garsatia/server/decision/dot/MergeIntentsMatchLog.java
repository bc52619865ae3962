/*
 * Formats, when invoked, a mergeIntents log line saying which service id matched an entry type,
 * along with the matching decision results.
 */
package com.garsatia.server.decision.dot;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;

public final class MergeIntentsMatchLog implements Function0 {
    public final List decisionResults;
    public final int entryType;
    public final String serviceId;

    public MergeIntentsMatchLog(int entryType, String serviceId, ArrayList decisionResults) {
        this.entryType = entryType;
        this.serviceId = serviceId;
        this.decisionResults = decisionResults;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // The list is printed through its own toString, so it is read at invoke time rather than
        // at construction.
        return "[mergeIntents] entryType:" + this.entryType + " matched by serviceId:" + this.serviceId + " decisionResults:" + this.decisionResults;
    }
}
