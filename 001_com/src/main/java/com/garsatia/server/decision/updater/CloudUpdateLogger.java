/*
 * Builds the checkCloudUpdate log line on demand: the data string is captured at construction and
 * is only joined into the message when invoke runs.
 */
package com.garsatia.server.decision.updater;

import kotlin.jvm.functions.Function0;

public final class CloudUpdateLogger implements Function0 {
    public final String $data;

    public CloudUpdateLogger(String str) {
        this.$data = str;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "checkCloudUpdate, data:" + this.$data;
    }
}
