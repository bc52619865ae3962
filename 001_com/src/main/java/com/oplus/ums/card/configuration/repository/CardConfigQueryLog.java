/*
 * Builds one of three log messages from a list, chosen by kind, and only kind 0 looks inside the
 * list.
 */
package com.oplus.ums.card.configuration.repository;

import com.oplus.ums.card.configuration.CardConfig;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class CardConfigQueryLog implements Function0<Object> {
    public final int kind;
    public final List list;

    /**
     * The constructor takes list before kind, the reverse of the field order.
     */
    public CardConfigQueryLog(List list, int kind) {
        this.kind = kind;
        this.list = list;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int kind = this.kind;
        List list = this.list;
        switch (kind) {
            case 0:
                // Kind 0 needs every element to be a CardConfig, or the loop throws
                // ClassCastException; configs of types 3 and 7 give "queryCardConfigByCustom
                // config types(2): [3, 7]".
                int size = list.size();
                Iterable<CardConfig> configs = list;
                // collectionSizeOrDefault uses the real size for any Collection, which a List
                // always is, so the fallback of 10 is not reached here.
                ArrayList types = new ArrayList(CollectionsKt.collectionSizeOrDefault(configs, 10));
                for (CardConfig cardConfig : configs) {
                    types.add(Integer.valueOf(cardConfig.getType()));
                }
                return ("queryCardConfigByCustom config types(" + size + "): " + types);
            case 1:
                return ("queryResponseList " + list);
            default:
                return ("sendIntentList, notFoundServiceIntents:" + list);
        }
    }
}
