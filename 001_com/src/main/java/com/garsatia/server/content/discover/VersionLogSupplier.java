/*
 * Lazily builds a log message that pairs a captured version with the updater's local version. The
 * local version is read only when invoke runs; for 5 and 3 the message is "version is 5, local
 * version is :3".
 */
package com.garsatia.server.content.discover;


import kotlin.jvm.functions.Function0;

public final class VersionLogSupplier implements Function0 {
    public final long version;

    public VersionLogSupplier(long version) {
        this.version = version;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        long version = this.version;
        long localVersion = XiaobuSubdomainConfigUpdater.INSTANCE.getVersion();
        return new StringBuilder("version is ").append(version).append(", local version is :").append(localVersion).toString();
    }
}
