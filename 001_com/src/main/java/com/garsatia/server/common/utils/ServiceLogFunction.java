/*
 * Holds one string and a selector, and on invoke returns either a line about reading the engine
 * version from a package or a line marking the end of a subdomain lookup.
 */
package com.garsatia.server.common.utils;

import android.net.Uri;

import com.garsatia.server.content.discover.utils.QueryCloudSubdomainUtil;

import kotlin.jvm.functions.Function0;

public final class ServiceLogFunction implements Function0 {
    public ServiceLogFunction(String value, int selectorType) {
        this.selectorType = selectorType;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        // Selector 0 names the value as a package; any other value falls to the default and names
        // it as a subdomain, so "abc" gives "findService subdomain:abc end".
        switch (this.selectorType) {
            case 0:
                return "getUmsEngineVersion from pm pkg:" + this.value;
            default:
                Uri uri = QueryCloudSubdomainUtil.subdomainChangeUri;
                return "findService subdomain:" + this.value + " end";
        }
    }

    public final String value;
    public final int selectorType;
}
