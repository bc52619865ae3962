/*
 * Formats, when invoked, a mergeIntents log line naming the entry type being merged.
 */
package com.garsatia.server.decision.dot;

import kotlin.jvm.functions.Function0;

public final class MergeIntentsEntryLog implements Function0 {
    public final int entryType;

    public MergeIntentsEntryLog(int entryType) {
        this.entryType = entryType;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "[mergeIntents] entryType:" + this.entryType;
    }
}
