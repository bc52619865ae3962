/*
 * Lazily builds the message logged when a network state change is ignored, putting the stored
 * screen flag into both bracketed fields.
 */
package com.oplus.ums.card.configuration.data;

import kotlin.jvm.functions.Function0;

public final class ScreenStateLogMessage implements Function0 {
    public final boolean screenOn;

    public ScreenStateLogMessage(boolean screenOn) {
        this.screenOn = screenOn;
    }

    @Override
    public final Object invoke() {
        boolean screenOn = this.screenOn;
        return "subscribeNetworkStateChange ignored, screenOn[" + screenOn + "] isLocked[" + screenOn + "]";
    }
}
