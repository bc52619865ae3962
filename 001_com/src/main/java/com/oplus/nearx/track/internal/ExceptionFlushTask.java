/*
 * Drains the crash cache off the calling thread. run hands the work to the reporter's
 * single-thread executor, which reads the cache in batches, offers every entity of a batch to the
 * reporter's sink, then calls remove on the iterator.
 */
package com.oplus.nearx.track.internal;

import com.oplus.nearx.track.internal.db.CrashEntity;
import com.oplus.nearx.track.internal.db.ExceptionCacheDao;

import java.util.ArrayList;

/**
 * Sends the cached crashes and removes them from the cache.
 */
public final class ExceptionFlushTask implements Runnable {

    public final ExceptionReporter reporter;

    public ExceptionFlushTask(ExceptionReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        reporter.executor.execute(() -> {
            ExceptionCacheDao.EntityIterator iter =
                    ExceptionCacheDao.InstanceHolder.INSTANCE.new EntityIterator();

            //noinspection WhileLoopReplaceableByForEach
            while (iter.hasMore) {
                ArrayList<CrashEntity> pendingList = iter.next();

                for (CrashEntity crashEntity : pendingList) {
                    reporter.sink.onRecordCheck(crashEntity);
                }

                // Called whatever onRecordCheck returned for the entries in this batch.
                iter.remove();
            }
        });
    }
}
