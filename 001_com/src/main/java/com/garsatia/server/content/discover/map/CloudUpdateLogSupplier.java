/*
 * Builds one of two log messages around a single string, as a Kotlin no-argument function. The
 * text is put together only when invoke runs, not when the object is constructed.
 */
package com.garsatia.server.content.discover.map;


import kotlin.jvm.functions.Function0;


public final class CloudUpdateLogSupplier implements Function0 {
    public final int kind;
    public final String value;

    public CloudUpdateLogSupplier(String value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        String str = this.value;
        // kind 0 gives the cloud update version message; every other kind, including negative
        // ones, falls to the rescan message.
        switch (i) {
            case 0:
                return "checkCloudUpdate version: " + str;
            default:
                return "rescanUpkIfNeeded syncScanPkg finished: " + str;
        }
    }
}
