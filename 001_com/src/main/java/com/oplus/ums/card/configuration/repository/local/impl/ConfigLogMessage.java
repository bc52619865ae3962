package com.oplus.ums.card.configuration.repository.local.impl;

import com.oplus.ums.card.middle.serverconfig.config.CloudConfigPresetParser;

import kotlin.jvm.functions.Function0;

public final class ConfigLogMessage implements Function0 {

    public final int type;

    public final String value;

    public ConfigLogMessage(String str, int i) {
        this.type = i;
        this.value = str;
    }

    @Override
    public final Object invoke() {
        // The type selects which message is produced; any value other than 0 or 1 falls through to
        // the scene-list message.
        switch (this.type) {
            case 0:
                return strings.StringConcat.concat("loadPrefData: ", this.value);
            case 1:
                String it = this.value;
                runtime.Lazy lazy = CloudConfigPresetParser.instanceLazy;
                // The first two arguments are passed before the prefix and value, so the value
                // appears twice in the call.
                return androidx.window.core.b_2.c(it, "$it", "readConfigPreset result: ", it);
            default:
                String str = this.value;
                return strings.StringConcat.concat("sendSceneListAndIntentList: sceneListJson from metis: ",
                        com.garsatia.server.common.utils.ServerLog.format(com.garsatia.server.common.utils.ServerLog.withTag(com.garsatia.server.common.utils.ServerLog.wrap(String.valueOf(str)),
                        "ServiceDecisionManager")));
        }
    }

}
