package com.oplus.ums.card.configuration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Value object whose equality depends on both code and stamp.
 */
public final class RequestResult {
    public final int code;
    public final long stamp;

    public RequestResult() {
        // Mask 3 sets both bits, giving code 1000 and the current time.
        this(0, 3);
    }

    // Bit 0 of the mask selects the default code, bit 1 the current time as stamp.
    public RequestResult(int code, int mask) {
        // When bit 0 is set the argument code is ignored, so (5, 1) yields code 1000 and stamp 0.
        this.code = (mask & 1) != 0 ? 1000 : code;
        this.stamp = (mask & 2) != 0 ? System.currentTimeMillis() : 0L;
    }

    @Override
    public final boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RequestResult)) {
            return false;
        }
        RequestResult requestResult = (RequestResult) other;
        if (this.code != requestResult.code) {
            return false;
        }
        // Two results made at different millis differ even with the same code.
        return this.stamp == requestResult.stamp;
    }

    @Override
    public final int hashCode() {
        // Must change together with equals, which uses the same two fields.
        return Long.hashCode(this.stamp) + (Integer.hashCode(this.code) * 31);
    }

    @Override
    @NotNull
    public final String toString() {
        return "RequestResult[code: " + this.code + ", stamp:" + this.stamp + "]";
    }
}
