package com.oplus.garsatia.ums.cardservice.repository.request;

import org.jetbrains.annotations.NotNull;

/**
 * Lock keyed by a string, with a count or timeout argument i.
 */
public interface CardRequestLock {
    /**
     * May block and be interrupted; false means the lock was not acquired.
     */
    boolean acquireWithTimeout(int i, @NotNull String key) throws InterruptedException;

    boolean tryAcquire(int i, @NotNull String key);
}
