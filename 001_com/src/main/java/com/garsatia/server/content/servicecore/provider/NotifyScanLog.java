/*
 * Builds one of two log messages from an untyped value: kind 0 casts it to NotifyScanBean and
 * prints it, and any other kind casts it to List and delegates to APKServerProvider.describeList.
 */
package com.garsatia.server.content.servicecore.provider;

import com.garsatia.server.content.servicecore.bean.NotifyScanBean;

import java.util.List;

import kotlin.jvm.functions.Function0;

public final class NotifyScanLog implements Function0 {
    public final int kind;
    public final Object value;

    public NotifyScanLog(Object value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        Object value = this.value;
        // A value of the wrong type for its kind throws ClassCastException here, at invoke time
        // rather than at construction.
        switch (kind) {
            case 0:
                return "notifyScanBean: " + ((NotifyScanBean) value);
            default:
                return APKServerProvider.describeList((List) value);
        }
    }
}
