/*
 * Serves as the log SDK's device ID provider and as a card log callback. getImei always returns an
 * empty string, but first reads LogManager's availability flag so LogManager's static probe has
 * run.
 */
package com.oplus.nearx.track.internal.log;

import com.heytap.log.Settings;

import card.BusinessItem;
import tags.CardEstablishLogSupplier;

public final class ImeiProvider implements Settings.IImeiProvider, CardEstablishLogSupplier.Callback {
    public ImeiProvider(BusinessItem.Entry entry, int index) {
    }

    public ImeiProvider() {
    }

    /**
     * Appends the parts in order with the number in decimal, e.g. ("id", 7, "-", "x") gives
     * "id7-x".
     */
    public static String concat(String prefix, int number, String middle, String suffix) {
        return new StringBuilder(prefix).append(number).append(middle).append(suffix).toString();
    }

    @Override // tags.CardEstablishLogSupplier.Callback
    public void invoke(Object obj) {
        ((BusinessItem) obj).getClass();
    }

    @Override // com.heytap.log.Settings.IImeiProvider
    public String getImei() {
        // reading the flag triggers LogManager's static initialization
        boolean loggerAvailable = LogManager.loggerAvailable;
        return "";
    }
}
