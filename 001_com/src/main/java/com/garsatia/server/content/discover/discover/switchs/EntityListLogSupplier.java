/*
 * Defers an entity-list log message until invoke. The int kind chooses among three prefixes, and
 * the list is stored by reference, so its current contents are printed.
 */
package com.garsatia.server.content.discover.discover.switchs;


import java.util.List;

import kotlin.jvm.functions.Function0;

public final class EntityListLogSupplier implements Function0 {
    public final int kind;
    public final List entityList;

    public EntityListLogSupplier(List entityList, int flag) {
        this.kind = flag;
        this.entityList = entityList;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int flag = this.kind;
        List list = this.entityList;
        // 0 and 1 are matched exactly; 2 and any other value, negatives included, produce the
        // syntheticDecisionResultList prefix.
        switch (flag) {
            case 0:
                return "entityList " + list;
            case 1:
                return "removedIntents: " + list;
            default:
                return "syntheticDecisionResultList: " + list;
        }
    }
}
