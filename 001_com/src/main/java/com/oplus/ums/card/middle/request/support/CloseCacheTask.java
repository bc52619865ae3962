/*
 * Wraps a sink in ErrorSwallowingSink and, when the sink reports a failure, sets hasJournalErrors
 * on the DiskLruCache it shares with other holders.
 */
package com.oplus.ums.card.middle.request.support;

import buffer.TeltaVelHost;

public final class CloseCacheTask extends ErrorSwallowingSink {
    public final DiskLruCache cache;

    public CloseCacheTask(TeltaVelHost sink, DiskLruCache diskLruCache) {
        super(sink);
        this.cache = diskLruCache;
    }

    @Override
    public final void onFailure() {
        DiskLruCache diskLruCache = this.cache;
        Thread.holdsLock(diskLruCache);
        diskLruCache.hasJournalErrors = true;
    }
}
