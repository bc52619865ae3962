/*
 * Builds a log message only when invoked, prefixing the stored children-mode state, so state 1
 * gives "isChildrenModeOn :1".
 */
package com.garsatia.server.common.utils;

import kotlin.jvm.functions.Function0;

public final class ChildrenModeLogFunction implements Function0 {
    public final int state;

    public ChildrenModeLogFunction(int state) {
        this.state = state;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "isChildrenModeOn :" + this.state;
    }
}
