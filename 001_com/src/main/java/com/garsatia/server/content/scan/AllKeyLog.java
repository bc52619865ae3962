/*
 * Holds a key list and, on invoke, renders it as a log message, building the text only when it is
 * asked for.
 */
package com.garsatia.server.content.scan;

import java.util.List;

import kotlin.jvm.functions.Function0;

public final class AllKeyLog implements Function0 {
    public final List allKey;

    public AllKeyLog(List allKey) {
        this.allKey = allKey;
    }

    @Override
    public final Object invoke() {
        return "allKey = " + allKey;
    }
}
