/*
 * The return value tells whether either sender accepted the record.
 */
package com.oplus.nearx.track.internal;

import com.oplus.nearx.track.internal.db.CrashEntity;
import com.oplus.omes.pcc.ssdk.core.RecognizedManagerProvider;

/**
 * Sends a record through the registered provider first, then through NearMe statistics.
 */
public final class FallbackEventSender extends RecognizedManagerProvider {
    @Override
    public boolean onRecordCheck(CrashEntity record) {
        boolean sent = false;
        RecognizedManagerProvider provider = RecognizedManagerProvider.instance;
        if (provider != null) {
            sent = provider.onRecordCheck(record);
        }
        // No provider, or a false result from it, sends the record to the statistics writer
        // singleton, whose result is returned.
        if (!sent) {
            sent = StatisticsEventWriter.InstanceHolder.INSTANCE.onRecordCheck(record);
        }
        return sent;
    }
}
