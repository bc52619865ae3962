/*
 * Holds process-wide atomic flags for cache, apk, rpk and widget scans, cloud readiness and
 * startup type, and folds them into one status value. Nothing in this class writes the flags, so
 * callers must set them before calling checkAndUpdateStatus. That method sets status to 1 when the
 * scans and cloud data are both complete and to 2 otherwise, and getStatus reads the result.
 */
package com.oplus.ums.card.configuration.repository;

import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.LogValueProvider;
import com.oplus.ums.card.middle.request.ServiceClient;
import com.oplus.ums.card.common.log.CardLogger;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.annotations.NotNull;

public final class CardConfigStatusHelper {

    @NotNull
    public static final AtomicBoolean hasCache = new AtomicBoolean(false);

    @NotNull
    public static final AtomicBoolean hasScannedApk = new AtomicBoolean(false);

    /**
     * Each Lazy holder creates its atomic on the first getValue, so every read below unwraps
     * through getValue and a cast.
     */
    @NotNull
    public static final Lazy hasScannedRpk = LazyKt.lazy(() -> new AtomicBoolean(false));

    @NotNull
    public static final Lazy hasScannedWidget = LazyKt.lazy(() -> new AtomicBoolean(false));

    @NotNull
    public static final Lazy status = LazyKt.lazy(new LogValueProvider(2));

    /**
     * Starts true when isRequestSupported returns false, so the cloud part of the check passes at
     * once; the check runs only once, at first access.
     */
    @NotNull
    public static final Lazy cloudDataReady = LazyKt.lazy(() -> new AtomicBoolean(!ServiceClient.INSTANCE.isRequestSupported()));

    @NotNull
    public static final Lazy<AtomicInteger> startupType = LazyKt.lazy(() -> new AtomicInteger(-1));

    public static void checkAndUpdateStatus() {
        // -1 is the initial value, so until startupType is set, status stays unchanged.
        if (((AtomicInteger) startupType.getValue()).get() == -1) {
            CardLogger.infoChunked("CardConfigStatusHelper", "checkAndUpdateStatus startupType not initialized", false);
            return;
        }
        // Scan counts as complete when the cache is usable outside startup type 1, or when apk, rpk and widget scans are all done
        boolean isScanCompleted = (((AtomicInteger) startupType.getValue()).get() != 1 && hasCache.get())
                || (hasScannedApk.get() && ((AtomicBoolean) hasScannedRpk.getValue()).get() && ((AtomicBoolean) hasScannedWidget.getValue()).get());
        CardLogger.debugLazy("CardConfigStatusHelper", new StatusSnapshotLog(isScanCompleted, 0));
        boolean isFullData = false;
        // For example, startupType 2 with hasCache true but cloudDataReady false gives
        // isScanCompleted true, isFullData false and newStatus 2.
        if (isScanCompleted && ((AtomicBoolean) cloudDataReady.getValue()).get()) {
            isFullData = true;
        }
        CardLogger.debugLazy("CardConfigStatusHelper", new FullDataStatusLog(isFullData, 0));
        int newStatus = 1;
        if (!isFullData) {
            newStatus = 2;
        }
        Lazy currentStatus = status;
        CardLogger.infoChunked("CardConfigStatusHelper", "updateStatus cur: " + ((AtomicInteger) currentStatus.getValue()).get() + ", newStatus: " + newStatus, false);
        if (newStatus == 1 || newStatus == 2) {
            // Status is written only when it differs, so repeated calls with unchanged flags log
            // the comparison but not a set.
            if (((AtomicInteger) currentStatus.getValue()).get() != newStatus) {
                ((AtomicInteger) currentStatus.getValue()).set(newStatus);
                CardLogger.infoChunked("CardConfigStatusHelper", "updateStatus set to: " + newStatus, false);
                return;
            }
            return;
        }
        CardLogger.infoChunked("CardConfigStatusHelper", "updateStatus set wrong status: " + newStatus, false);
    }

    /**
     * Returns the stored value without recomputing it; checkAndUpdateStatus must run first to fold
     * in fresh flag changes.
     */
    public static int getStatus() {
        return ((AtomicInteger) status.getValue()).get();
    }
}
