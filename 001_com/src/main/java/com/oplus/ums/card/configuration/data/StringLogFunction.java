/*
 * Picks one of five log templates for a string by kind and builds the text only when invoked.
 */
package com.oplus.ums.card.configuration.data;

import com.garsatia.server.content.discover.map.MappingUpdater;
import com.garsatia.server.content.servicedeploy.CardResourceHelper;

import kotlin.jvm.functions.Function0;
import text.StringFormatter;

public final class StringLogFunction implements Function0 {
    public final int kind;
    public final String value;

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // There is no case 2: kind 2, like any value other than 0, 1, 3 and 4, falls through to
        // the interceptConfig failure message.
        switch (this.kind) {
            case 0:
                return "nebulaSign bodyString: " + this.value;
            case 1:
                MappingUpdater updater = MappingUpdater.INSTANCE;
                return StringFormatter.concat("checkCloudUpdate version: ", this.value);
            case 3:
                CardResourceHelper helper = CardResourceHelper.INSTANCE;
                return StringFormatter.concat("parseNightModeImage content=", this.value);
            case 4:
                return StringFormatter.concat("compileParams is not required: ", this.value);
            default:
                // A value of weather gives "interceptConfig for(weather) failed."
                return "interceptConfig for(" + this.value + ") failed.";
        }
    }

    /**
     * Arguments come as value then kind, the reverse of the field order.
     */
    public StringLogFunction(String value, int kind) {
        this.kind = kind;
        this.value = value;
    }
}
