/*
 * Immutable config that holds one flag, openLog. Its toString prints that flag next to fixed text
 * for log level, tag prefix, logger and image loader, and no field backs that text.
 */
package com.oplus.shortcuts.news.entity;

import org.jetbrains.annotations.NotNull;

public final class NewsClientConfig {
    public final boolean openLog;

    public NewsClientConfig(boolean openLog) {
        this.openLog = openLog;
    }

    @Override // java.lang.Object
    @NotNull
    public final String toString() {
        return new StringBuilder("NewsClientConfig(openLog=").append(this.openLog)
                .append(", logLevel=4, logTagPrefix='', logger=null, imageLoader=null)").toString();
    }
}
