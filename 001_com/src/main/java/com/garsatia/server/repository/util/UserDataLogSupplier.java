/*
 * Builds one of two log messages, chosen by kind, from a captured key string.
 */
package com.garsatia.server.repository.util;

import com.oplus.ums.common.logger.LogUtils2;

import kotlin.jvm.functions.Function0;

public final class UserDataLogSupplier implements Function0<Object> {
    public final int kind;
    public final /* synthetic */ String $key;

    public /* synthetic */ UserDataLogSupplier(String key, int classId) {
        this.kind = classId;
        this.$key = key;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // Kind 0 is the message for a key that has no data.
                return "getUserData: key = " + this.$key + " data is null.";
            default:
                String str = this.$key;
                // Every other kind formats the key for logging with LogUtils2.formatForLog. A null
                // key prints as "null".
                return "convertData2GarsatiaScene:  sceneListJson from metis is:" + (str != null ? LogUtils2.formatForLog(str, "DecisionUtils") : null);
        }
    }
}
