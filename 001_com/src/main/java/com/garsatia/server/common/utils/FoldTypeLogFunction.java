/*
 * On invoke, builds a log line pairing DeviceUtils.foldType, read at that moment rather than at
 * construction, with the stored result.
 */
package com.garsatia.server.common.utils;


import kotlin.jvm.functions.Function0;

public final class FoldTypeLogFunction implements Function0 {
    public final int foldResult;

    public FoldTypeLogFunction(int foldResult) {
        this.foldResult = foldResult;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "foldType:" + DeviceUtils.foldType + ",result:" + this.foldResult;
    }
}
