/*
 * Builds a log message only when invoked, choosing its prefix by selector and appending the stored
 * value.
 */
package com.oplus.ums.card.configuration.data;

import com.garsatia.server.content.discover.map.MappingUpdater;

import kotlin.jvm.functions.Function0;

import text.StringFormatter;

public final class FindIconLogMessage implements Function0 {
    public final String value;
    public final int selector;

    public FindIconLogMessage(String value, int selector) {
        this.value = value;
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        // Any selector outside 0 to 2 falls to the findIcon text, so selector 3 with value "a"
        // yields "findIcon reference a".
        switch (selector) {
            case 0:
                return "nebulaSign headerStr: " + value;
            case 1:
                {
                    // Reads MappingUpdater's instance before formatting the version text.
                    MappingUpdater updater = MappingUpdater.INSTANCE;
                    return StringFormatter.concat("checkLocalStorage configVersion:", value);
                }
            case 2:
                {
                    return StringFormatter.concat("compileParams ignored for instant card: ", value);
                }
            default:
                return "findIcon reference " + value;
        }
    }
}
