/*
 * Captures an int count of deletions by package name and returns it as a log line on invoke; for
 * example, 4 gives "deleteByPackageName = 4".
 */
package com.garsatia.server.content.scan;

import kotlin.jvm.functions.Function0;

public final class DeleteByPackageNameLog implements Function0 {
    public final int deleteByPackageName;

    public DeleteByPackageNameLog(int deleteByPackageName) {
        this.deleteByPackageName = deleteByPackageName;
    }

    @Override
    public final Object invoke() {
        return "deleteByPackageName = " + deleteByPackageName;
    }
}
