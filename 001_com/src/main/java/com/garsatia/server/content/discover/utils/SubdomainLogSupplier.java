/*
 * Builds a log line whose text reports a subdomain and brand code as not in the database. Both
 * values are concatenated as-is, so a null prints "null".
 */
package com.garsatia.server.content.discover.utils;

import kotlin.jvm.functions.Function0;

public final class SubdomainLogSupplier implements Function0 {
    public final String subdomain;
    public final String brandCode;

    public SubdomainLogSupplier(String subdomain, String brandCode) {
        this.subdomain = subdomain;
        this.brandCode = brandCode;
    }

    @Override
    public final Object invoke() {
        return "checkUpdateWhenSeedlingDiscovery not in db subdomain:" + this.subdomain + ",brandcode:" + this.brandCode;
    }
}
