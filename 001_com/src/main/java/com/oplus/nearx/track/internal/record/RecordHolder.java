/*
 * Mutable slot that holds one RecordStore, either implementation or null.
 */
package com.oplus.nearx.track.internal.record;

public final class RecordHolder {
    public RecordStore store;
}
