/*
 * Builds one of four log messages around a string, chosen by kind, and the constructor takes value
 * before kind.
 */
package com.oplus.ums.card.configuration.repository;

import app.elleno.ElleNoUpdater;
import com.garsatia.server.servicedecision.lifeCycleManager.EventHandleManager;
import text.StringFormatter;

import kotlin.jvm.functions.Function0;

public final class ResourceUriLog implements Function0<Object> {
    public final int kind;
    public final String value;

    public ResourceUriLog(String value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int kind = this.kind;
        String value = this.value;
        switch (kind) {
            case 0:
                return "getResourceUri resourceName: " + value;
            case 1:
                ElleNoUpdater elleNoUpdater = ElleNoUpdater.INSTANCE;
                // Kinds 1 and 2 join prefix and value through StringFormatter.concat, while kinds
                // 0 and 3 use the + operator.
                return StringFormatter.concat("checkLocalStorage curVersion:", value);
            case 2:
                return StringFormatter.concat("curVersion：", value);
            default:
                EventHandleManager.Companion companion = EventHandleManager.Companion;
                // Any other kind, for example 3 with "s1", gives "[dealWithUserEvent]
                // matchedIntent for serviceId:s1 is null".
                return "[dealWithUserEvent] matchedIntent for serviceId:" + value + " is null";
        }
    }
}
