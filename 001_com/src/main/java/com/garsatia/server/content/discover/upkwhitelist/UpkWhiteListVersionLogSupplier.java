/*
 * Formats a log line on demand that sets a given version beside the static lastVersion kept by
 * UpkWhiteListConfigUpdater.
 */
package com.garsatia.server.content.discover.upkwhitelist;

import kotlin.jvm.functions.Function0;


public final class UpkWhiteListVersionLogSupplier implements Function0 {
    public final long version;

    public UpkWhiteListVersionLogSupplier(long version) {
        this.version = version;
    }

    @Override
    public final Object invoke() {
        long version = this.version;
        // Read at invoke time, so the local figure is whatever lastVersion holds when the message
        // is built; with 5 given and 3 stored it reads "version is 5, local version is :3".
        long localVersion = UpkWhiteListConfigUpdater.lastVersion;
        StringBuilder message = new StringBuilder("version is ").append(version).append(", local version is :");
        message.append(localVersion);
        return message.toString();
    }
}
