/*
 * Defers building a card-list log line until invoke. The list is stored by reference rather than
 * copied, so the message shows the list's contents when invoked, not when constructed.
 */
package com.garsatia.server.content.discover.discover.switchs;


import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;

public final class CardListLogSupplier implements Function0 {
    public final int kind;
    public final List entityList;

    public CardListLogSupplier(ArrayList entityList, int flag) {
        this.kind = flag;
        this.entityList = entityList;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int flag = this.kind;
        List list = this.entityList;
        // Kind 0 selects the cloud-fetch text; any other value, not only 1, gets the intent-list
        // text.
        switch (flag) {
            case 0:
                return "getFromCloud entityList " + list;
            default:
                return "sendIntentList, noNeedDecisionIntents : " + list;
        }
    }
}
