/*
 * Builds one of three log lines around a single string, choosing it by kind when invoke is called
 * rather than at construction.
 */
package com.garsatia.server.content.discover.map;

import kotlin.jvm.functions.Function0;


public final class VersionConfigLogSupplier implements Function0 {
    public final int kind;
    public final String value;

    public VersionConfigLogSupplier(String value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        String str = this.value;
        // kind 0 is the current version and 1 the service id with empty package storage. Any other
        // value gives the config JSON, so an unlisted kind such as 7 still logs the JSON text.
        switch (i) {
            case 0:
                return "checkCloudUpdate curVersion: " + str;
            case 1:
                return "checkServiceIdLegal,serviceId = " + str + ",pkgInStorage isNullOrEmpty!";
            default:
                return "updateConfig, configJson:" + str;
        }
    }
}
