/*
 * Builds one of three labelled log lines for a list; kind picks the label when invoke runs, and
 * the list is rendered by its own toString.
 */
package com.garsatia.server.content.discover.net;


import com.garsatia.server.content.discover.utils.UpdateSubDomainUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.functions.Function0;

public final class NetRequestLogSupplier implements Function0 {
    public final int kind;
    /**
     * Held by reference, so the logged contents are those of the list at invoke time, not at
     * construction.
     */
    public final List value;

    public NetRequestLogSupplier(List value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        List list = this.value;
        // kind 0 labels cloud network requests, 1 changed domains, and every other kind, including
        // negative ones, brand codes to delete.
        switch (i) {
            case 0:
                return "getCloudNetRequests, cloudNetRequests: " + list;
            case 1:
                AtomicInteger atomicInteger = UpdateSubDomainUtil.updateAttempts;
                return "allChangeDomains: " + list;
            default:
                return "needDeleteBrandCodes: " + list;
        }
    }
}
