/*
 * Formats, when invoked, a log line showing the ids found by the death-list lookup.
 */
package com.garsatia.server.decision.result;


import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;

public final class DeathListResultLog implements Function0 {
    public final List results;

    public DeathListResultLog(ArrayList results) {
        this.results = results;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        List list = this.results;
        // The list is rendered with its toString at invoke time.
        return "findDeathListId result: " + list;
    }
}
