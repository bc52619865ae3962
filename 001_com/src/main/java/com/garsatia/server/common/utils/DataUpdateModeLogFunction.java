/*
 * Defers building a log line about which update-data versions are supported until invoke is
 * called, so the string is made only if a caller evaluates it.
 */
package com.garsatia.server.common.utils;

import kotlin.jvm.functions.Function0;

public final class DataUpdateModeLogFunction implements Function0 {
    public final boolean isSupportUpdateDataV1;
    public final boolean isSupportUpdateDataV2;

    public DataUpdateModeLogFunction(boolean isSupportUpdateDataV1, boolean isSupportUpdateDataV2) {
        this.isSupportUpdateDataV1 = isSupportUpdateDataV1;
        this.isSupportUpdateDataV2 = isSupportUpdateDataV2;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // With V1 true and V2 false this returns "[shouldDoUpdateData]
        // isSupportUpdateDataV1:true, isSupportUpdateDataV2:false", keeping the double space.
        return "[shouldDoUpdateData]  isSupportUpdateDataV1:" + this.isSupportUpdateDataV1 + ", isSupportUpdateDataV2:" + this.isSupportUpdateDataV2;
    }
}
