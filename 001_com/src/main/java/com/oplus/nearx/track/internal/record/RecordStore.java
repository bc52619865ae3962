/*
 * Adds to or resets record counts keyed by data type and upload type.
 */
package com.oplus.nearx.track.internal.record;

public interface RecordStore {
    int addCount(int dataType, int uploadType, int insertSize, long appId);

    void resetCount(int dataType, int uploadType, long appId);
}
