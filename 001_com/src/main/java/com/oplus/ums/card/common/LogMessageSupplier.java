/*
 * Builds, on invoke, one of two log lines about a URL item, chosen by the type given at
 * construction.
 */
package com.oplus.ums.card.common;

import kotlin.jvm.functions.Function0;

public final class LogMessageSupplier implements Function0 {
    public final int type;
    public final String item;

    /**
     * The arguments come as item then type, which is the reverse of the field order.
     */
    public LogMessageSupplier(String item, int type) {
        this.type = type;
        this.item = item;
    }

    @Override
    public final Object invoke() {
        int type = this.type;
        String item = this.item;
        // Only type 0 selects the base-URL text. Every other value, such as 1 or -1, gives the
        // delete-URL text.
        switch (type) {
            case 0:
                return "getNebulaBaseUrl: " + item;
            default:
                return "needDeleteUrls item: " + item;
        }
    }
}
