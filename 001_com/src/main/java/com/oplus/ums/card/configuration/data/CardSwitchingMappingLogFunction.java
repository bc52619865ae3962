/*
 * Builds, when invoked, a log line with the count of the stored mappings and each one's mapping
 * string.
 */
package com.oplus.ums.card.configuration.data;

import com.oplus.ums.card.configuration.data.entity.CardSwitchingMapping;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class CardSwitchingMappingLogFunction implements Function0 {
    public final List mappings;

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        List list = this.mappings;
        int size = list.size();
        // The capacity is the list size when the list is a Collection, else 10. Each element must
        // be a CardSwitchingMapping, or the cast throws.
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        Iterator it = list.iterator();
        while (it.hasNext()) {
            arrayList.add(((CardSwitchingMapping) it.next()).toMappingString());
        }
        // Two mappings give "requestCardSwitchingMappings: cardSwitchingMappings(2) = [m1, m2]",
        // using ArrayList's bracketed toString.
        return ("requestCardSwitchingMappings: cardSwitchingMappings(" + size + ") = " + arrayList);
    }

    public CardSwitchingMappingLogFunction(List mappings) {
        this.mappings = mappings;
    }
}
