/*
 * Formats a boxed delete count into a log line on invoke; a null count prints as "deleteCount =
 * null" instead of failing.
 */
package com.garsatia.server.content.scan;

import kotlin.jvm.functions.Function0;

public final class DeleteCountLog implements Function0 {
    public final Integer deleteCount;

    public DeleteCountLog(Integer deleteCount) {
        this.deleteCount = deleteCount;
    }

    @Override
    public final Object invoke() {
        return "deleteCount = " + deleteCount;
    }
}
