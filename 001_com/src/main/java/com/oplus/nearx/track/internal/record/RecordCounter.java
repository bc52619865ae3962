/*
 * Keeps in-memory pending-row counts for tech and biz events, split by timing and hash upload,
 * without any remote call. Each counter starts at -1, meaning not loaded; the first addCount for a
 * pair seeds it from the DAO by summing the all-net and wifi tables for that data type, and later
 * calls adjust it atomically. resetCount sets the matching counter to 0, which also marks it
 * loaded, so the tables are not read again.
 */
package com.oplus.nearx.track.internal.record;

import com.oplus.nearx.track.internal.common.DataType;
import com.oplus.nearx.track.internal.common.UploadType;
import com.oplus.nearx.track.internal.storage.db.app.track.dao.TrackEventDao;
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet;
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashAllNet;
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashWifi;
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventWifi;

import java.util.concurrent.atomic.AtomicInteger;

public final class RecordCounter implements RecordStore {
    /**
     * -1 is the not-yet-loaded marker; any other value is the live count.
     */
    public final AtomicInteger bizTimingCount = new AtomicInteger(-1);
    public final AtomicInteger techTimingCount = new AtomicInteger(-1);
    public final AtomicInteger bizHashCount = new AtomicInteger(-1);
    public final AtomicInteger techHashCount = new AtomicInteger(-1);
    /**
     * Used only to seed counters from stored rows.
     */
    public final TrackEventDao dao;

    public RecordCounter(TrackEventDao trackEventDao) {
        this.dao = trackEventDao;
    }

    @Override // com.oplus.nearx.track.internal.record.RecordStore
    public final int addCount(int dataType, int uploadType, int insertSize, long appId) {
        DataType tech = DataType.TECH;
        // Any dataType other than TECH falls through to the biz branches below.
        if (dataType == tech.value()) {
            if (uploadType == UploadType.TIMING.value()) {
                AtomicInteger counter = this.techTimingCount;
                // On the first call the count is loaded from the all-net and wifi tables and
                // returned without adding insertSize. Example: 5 + 2 stored rows returns 7, and a later
                // call with insertSize = 3 returns 10.
                if (counter.get() == -1) {
                    int total = this.dao.count(TrackEventAllNet.class, tech.value()) + this.dao.count(TrackEventWifi.class, tech.value());
                    counter.set(total);
                    return total;
                }
                // insertSize may be negative to subtract.
                return counter.addAndGet(insertSize);
            } else if (uploadType == UploadType.HASH.value()) {
                AtomicInteger counter = this.techHashCount;
                // Same lazy seeding as the timing branch, using the two hash tables.
                if (counter.get() == -1) {
                    int total = this.dao.count(TrackEventHashAllNet.class, tech.value()) + this.dao.count(TrackEventHashWifi.class, tech.value());
                    counter.set(total);
                    return total;
                }
                return counter.addAndGet(insertSize);
            } else {
                // Upload types other than TIMING and HASH are not counted, so insertSize comes back
                // unchanged.
                return insertSize;
            }
        }
        // Biz branches mirror the tech ones with the same -1 seeding rule.
        UploadType timing = UploadType.TIMING;
        DataType biz = DataType.BIZ;
        if (uploadType == timing.value()) {
            AtomicInteger counter = this.bizTimingCount;
            if (counter.get() == -1) {
                int total = this.dao.count(TrackEventAllNet.class, biz.value()) + this.dao.count(TrackEventWifi.class, biz.value());
                counter.set(total);
                return total;
            }
            // addAndGet keeps concurrent adds from losing updates.
            return counter.addAndGet(insertSize);
        } else if (uploadType == UploadType.HASH.value()) {
            AtomicInteger counter = this.bizHashCount;
            if (counter.get() == -1) {
                int total = this.dao.count(TrackEventHashAllNet.class, biz.value()) + this.dao.count(TrackEventHashWifi.class, biz.value());
                counter.set(total);
                return total;
            }
            return counter.addAndGet(insertSize);
        } else {
            return insertSize;
        }
    }

    @Override // com.oplus.nearx.track.internal.record.RecordStore
    public final void resetCount(int dataType, int uploadType, long appId) {
        // Same data type split as addCount: anything not TECH resets a biz counter, and unknown
        // upload types change nothing.
        if (dataType == DataType.TECH.value()) {
            if (uploadType == UploadType.TIMING.value()) {
                // Setting 0 instead of -1 keeps the counter loaded, so the next addCount adds to
                // zero rather than reloading; e.g. reset then addCount with 4 returns 4.
                this.techTimingCount.set(0);
                return;
            } else if (uploadType == UploadType.HASH.value()) {
                this.techHashCount.set(0);
                return;
            } else {
                return;
            }
        }
        if (uploadType == UploadType.TIMING.value()) {
            this.bizTimingCount.set(0);
        } else if (uploadType == UploadType.HASH.value()) {
            this.bizHashCount.set(0);
        }
    }
}
