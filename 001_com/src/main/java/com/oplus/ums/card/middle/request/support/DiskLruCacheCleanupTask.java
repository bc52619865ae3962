/*
 * Runnable that, while holding the cache's monitor, trims an initialized, open DiskLruCache to
 * size and rebuilds its journal when rebuildRequired says so. Failures do not propagate. A failed
 * trim sets trimFailed, and a failed rebuild sets rebuildFailed and installs a replacement
 * journalWriter built by CardEstablishLogSupplier.buffer.
 */
package com.oplus.ums.card.middle.request.support;

import java.io.IOException;

import base.Unit;

import buffer.CardEstablishLogSupplier;
import buffer.CardIdUtils;

public final class DiskLruCacheCleanupTask implements Runnable {
    public final DiskLruCache cache;

    public DiskLruCacheCleanupTask(DiskLruCache diskLruCache) {
        this.cache = diskLruCache;
    }

    @Override
    public final void run() {
        DiskLruCache diskLruCache = this.cache;
        synchronized (diskLruCache) {
            // Only an initialized, still open cache gets trimmed and its journal rebuilt.
            if (diskLruCache.initialized) {
                synchronized (diskLruCache) {
                    if (!diskLruCache.closed) {
                        try {
                            // A trim failure is only recorded, so the journal step still runs
                            // afterwards.
                            diskLruCache.trimToSize();
                        } catch (IOException e) {
                            diskLruCache.trimFailed = true;
                        }
                        try {
                            if (diskLruCache.rebuildRequired()) {
                                diskLruCache.rebuildJournal();
                                // The count is cleared only after rebuildJournal returns without
                                // throwing.
                                diskLruCache.redundantOpCount = 0;
                            }
                        } catch (IOException e2) {
                            diskLruCache.rebuildFailed = true;
                            diskLruCache.journalWriter = CardEstablishLogSupplier.buffer(new CardIdUtils());
                        }
                        Unit unit = Unit.INSTANCE;
                        return;
                    }
                }
            }
        }
    }
}
