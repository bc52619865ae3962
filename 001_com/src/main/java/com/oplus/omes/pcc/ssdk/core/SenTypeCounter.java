/*
 * Tallies matched texts per sensitive type into a map the caller supplies, so the caller keeps the
 * map and reads the counts afterwards.
 */
package com.oplus.omes.pcc.ssdk.core;

import com.oplus.omes.pcc.ssdk.entity.MatchedText;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public final class SenTypeCounter implements Consumer {
    public final Map counts;

    public SenTypeCounter(HashMap counts) {
        this.counts = counts;
    }

    @Override
    public final void accept(Object item) {
        MatchedText text = (MatchedText) item;
        String senType = text.getSenType();
        Map counts = this.counts;
        // The first time a type is seen it stores 1; after that it reads the boxed count and
        // stores it plus one, so 2 becomes 3.
        if (counts.containsKey(senType)) {
            counts.put(text.getSenType(), ((Integer) counts.get(text.getSenType())).intValue() + 1);
        } else {
            counts.put(text.getSenType(), 1);
        }
    }
}
