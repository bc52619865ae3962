/*
 * Produces a log line describing a SeedlingCacheInfo, reading its versionCode and supportEntry
 * fields only when invoke runs.
 */
package com.garsatia.server.content.discover.net;

import app.seedling.SeedlingCacheInfo;

import kotlin.jvm.functions.Function0;

public final class CacheInfoLogSupplier implements Function0 {
    public final SeedlingCacheInfo cacheInfo;

    public CacheInfoLogSupplier(SeedlingCacheInfo seedlingCacheInfo) {
        this.cacheInfo = seedlingCacheInfo;
    }

    @Override
    public final Object invoke() {
        SeedlingCacheInfo seedlingCacheInfo = this.cacheInfo;
        // Fields are read at call time, so changes made to the object after construction show up
        // in the message; a null cacheInfo fails here, not in the constructor.
        return "cacheInfo versionCode = " + seedlingCacheInfo.versionCode + " supportEntry = " + seedlingCacheInfo.supportEntry;
    }
}
