/*
 * Supplies a log message lazily by putting a label, chosen by the type code, in front of one
 * string value, so the concatenation happens only when the logger calls invoke.
 */
package com.oplus.ums.card.configuration.repository.local.impl;

import kotlin.jvm.functions.Function0;

public final class ConfigLogMessage implements Function0 {

    public final int type;

    public final String value;

    public ConfigLogMessage(String value, int type) {
        this.type = type;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        // Codes 0 and 1 have their own labels; any other code, such as 2 or -1, gets the
        // scene-list label.
        switch (this.type) {
            case 0:
                return "loadPrefData: " + this.value;
            case 1:
                return "readConfigPreset result: " + this.value;
            default:
                return "sendSceneListAndIntentList: sceneListJson from metis: " + this.value;
        }
    }

}
