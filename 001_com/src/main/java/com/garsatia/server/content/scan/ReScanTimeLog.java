/*
 * Formats one duration under one of two labels chosen by scanType: 0 selects the rescan message,
 * and any other value selects the user-event expired-time message.
 */
package com.garsatia.server.content.scan;


import kotlin.jvm.functions.Function0;

public final class ReScanTimeLog implements Function0 {
    public final int scanType;
    public final long castTime;

    /**
     * Takes castTime first and scanType second, the reverse of the field declaration order.
     */
    public ReScanTimeLog(long castTime, int scanType) {
        this.scanType = scanType;
        this.castTime = castTime;
    }

    @Override
    public final Object invoke() {
        int scanType = this.scanType;
        long castTime = this.castTime;
        switch (scanType) {
            case 0:
                return "reScanAndCopyHostUpk castTime : " + castTime;
            default:
                return "startUserEventHandler shortExpiredTime : " + castTime;
        }
    }
}
