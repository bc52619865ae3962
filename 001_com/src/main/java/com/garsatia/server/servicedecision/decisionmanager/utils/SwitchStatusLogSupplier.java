/*
 * Builds one log line that shows the privacy switch, the master switch and the preset intents.
 */
package com.garsatia.server.servicedecision.decisionmanager.utils;

import java.util.List;

import kotlin.jvm.functions.Function0;

public final class SwitchStatusLogSupplier implements Function0<Object> {
    public final /* synthetic */ List $presetIntents;
    public final /* synthetic */ boolean $privacySwitch;
    public final /* synthetic */ boolean $switch;

    /**
     * The constructor takes the privacy switch before the master switch; callers must keep that
     * order or the two labels swap.
     */
    public SwitchStatusLogSupplier(boolean privacySwitch, boolean masterSwitch, List presetIntents) {
        this.$privacySwitch = privacySwitch;
        this.$switch = masterSwitch;
        this.$presetIntents = presetIntents;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // The presetIntents list is converted to text at invoke time, so a null list prints as
        // "null".
        return "privacySwitch:" + this.$privacySwitch + " masterSwitch:" + this.$switch + " presetIntents:" + this.$presetIntents;
    }
}
