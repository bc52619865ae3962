/*
 * Deferred log text for a result map. invoke reads the held map at call time, so the text shows
 * the map's contents at that moment.
 */
package com.garsatia.server.servicedecision.syntheticdecision;

import java.util.Map;

import kotlin.jvm.functions.Function0;

public final class ResultMapMessage implements Function0 {
    public final Map resultMap;

    public ResultMapMessage(Map resultMap) {
        this.resultMap = resultMap;
    }
    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "resultMap: " + this.resultMap;
    }
}
