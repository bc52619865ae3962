/*
 * Lazily builds one of two log messages from the stored value. Selector 0 gives the full URL text,
 * and any other selector gives the current local-storage version text.
 */
package com.oplus.ums.card.configuration.data;

import com.garsatia.server.content.discover.map.MappingUpdater;

import kotlin.jvm.functions.Function0;

import text.StringFormatter;

public final class NebulaSignLogMessage implements Function0 {
    public final String value;
    public final int selector;

    public NebulaSignLogMessage(String value, int selector) {
        this.value = value;
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0:
                return "nebulaSign fullUrlString: " + value;
            default:
                {
                    // Reads MappingUpdater's instance before the concatenation, as the version
                    // branch of FindIconLogMessage does.
                    MappingUpdater updater = MappingUpdater.INSTANCE;
                    return StringFormatter.concat("checkLocalStorage curVersion:", value);
                }
        }
    }
}
