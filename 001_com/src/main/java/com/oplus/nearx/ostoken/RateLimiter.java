/*
 * Per-client limiter allowing at most 20 acquisitions in any rolling 1000 ms. Each client owns 20
 * timestamp slots, and a call succeeds by claiming, with compare-and-set, a slot that is empty or
 * older than the window.
 */
package com.oplus.nearx.ostoken;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class RateLimiter {
    public final ConcurrentHashMap<String, AtomicReferenceArray<Long>> buckets =
            new ConcurrentHashMap<>();

    private static final int RATE_LIMIT = 20;
    private static final long TIME_WINDOW_MS = 1000;

    public boolean tryAcquire(String clientId) {
        AtomicReferenceArray<Long> windows = buckets.get(clientId);
        if (windows == null) {
            windows = new AtomicReferenceArray<>(RATE_LIMIT);
            // putIfAbsent settles a race between two first calls for the same client, so both use
            // whichever array was stored first.
            AtomicReferenceArray<Long> existing = buckets.putIfAbsent(clientId, windows);
            if (existing != null) {
                windows = existing;
            }
        }

        long now = System.currentTimeMillis();
        long windowStart = now - TIME_WINDOW_MS;

        for (int i = 0; i < RATE_LIMIT; i++) {
            Long ts = windows.get(i);
            if (ts == null || ts < windowStart) {
                // retry while the slot still holds the expired timestamp
                do {
                    if (windows.compareAndSet(i, ts, now)) {
                        return true;
                    }
                } while (windows.get(i) == ts);
            }
        }
        // Reached when no slot could be claimed, as when all 20 slots hold times from the last
        // second, e.g. a 21st call 500 ms after the first.
        return false;
    }
}
