/*
 * Lazy log message listing the scanned names, with each one passed through
 * StringMaskUtils.trimOrNull before the list is printed.
 */
package com.oplus.ums.card.configuration.repository.local.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.oplus.ums.card.common.StringMaskUtils;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class ScanNameListMessage implements Function0 {

    public final List names;

    public ScanNameListMessage(List names) {
        this.names = names;
    }

    @Override
    public final Object invoke() {
        List list = this.names;
        // A List is always a Collection, so collectionSizeOrDefault sizes the ArrayList to the
        // list's size; the 10 is never used here.
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        Iterator it = list.iterator();
        while (it.hasNext()) {
            // Each element must be a String, or the cast throws; the names keep their original
            // order.
            arrayList.add(StringMaskUtils.trimOrNull((String) it.next()));
        }
        return ("scan: name = " + arrayList);
    }
}
