package com.oplus.nearx.track.internal.record;

/**
 * Keeps running counts of stored records for each data type and upload type.
 */
public interface RecordStore {
    int insert(int i, int i2, int i3, long j);

    void writeNoSize(int i, int i2, long j);
}
