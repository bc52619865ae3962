/*
 * Builds one of two log lines around a string value when invoked as a Kotlin no-argument function,
 * so no text is assembled until invoke runs.
 */
package com.garsatia.server.content.discover.map;


import kotlin.jvm.functions.Function0;


public final class StorageAndPackageLogSupplier implements Function0 {
    public final int kind;
    public final String value;

    public StorageAndPackageLogSupplier(String value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        String str = this.value;
        // kind 0 yields the storage config version line; any other kind yields the package query
        // line.
        switch (i) {
            case 0:
                return "checkLocalStorage configVersion:" + str;
            default:
                return "queryAccessPackages in, pkg = " + str;
        }
    }
}
