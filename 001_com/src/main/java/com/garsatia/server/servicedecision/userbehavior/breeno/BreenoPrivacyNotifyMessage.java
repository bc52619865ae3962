/*
 * Fixed deferred log message for notifying privacy-switch observers; invoke always returns the
 * same constant text.
 */
package com.garsatia.server.servicedecision.userbehavior.breeno;

import kotlin.jvm.functions.Function0;

public final class BreenoPrivacyNotifyMessage implements Function0 {
    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return "notifyBreenoPrivacySwitchObserver";
    }
}
