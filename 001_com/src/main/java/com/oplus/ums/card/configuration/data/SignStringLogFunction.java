package com.oplus.ums.card.configuration.data;

import com.garsatia.server.content.discover.map.MappingUpdater;

import kotlin.jvm.functions.Function0;
import text.StringFormatter;

/**
 * Lazily builds a log message from one string; kind selects the template and anything not 0 or 1
 * takes the default.
 */
public final class SignStringLogFunction implements Function0 {
    public final int kind;
    public final String value;

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return "nebulaSign signString: " + this.value;
            case 1:
                // Loaded only for class initialisation; the instance is not used in the message.
                MappingUpdater updater = MappingUpdater.INSTANCE;
                return StringFormatter.concat("checkCloudUpdate curVersion: ", this.value);
            default:
                // Also reached by negative or unknown kinds.
                return "storeFilePath=" + this.value;
        }
    }

    public SignStringLogFunction(String value, int kind) {
        this.kind = kind;
        this.value = value;
    }
}
