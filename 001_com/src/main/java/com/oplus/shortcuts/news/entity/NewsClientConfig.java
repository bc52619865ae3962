package com.oplus.shortcuts.news.entity;

import androidx.appcompat.app.l_2;

import org.jetbrains.annotations.NotNull;

/**
 * Client settings; only the log switch is stored per instance.
 */
public final class NewsClientConfig {
    public final boolean openLog;

    public NewsClientConfig(boolean openLog) {
        this.openLog = openLog;
    }

    @Override // java.lang.Object
    @NotNull
    public final String toString() {
        // The other fields in the text are fixed, so only openLog varies between instances.
        return l_2.c(new StringBuilder("NewsClientConfig(openLog="), this.openLog,
                ", logLevel=4, logTagPrefix='', logger=null, imageLoader=null)");
    }
}
