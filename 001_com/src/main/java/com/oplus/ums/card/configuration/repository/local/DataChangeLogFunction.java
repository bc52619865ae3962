package com.oplus.ums.card.configuration.repository.local;

import com.oplus.ums.card.configuration.CardConfig;
import com.oplus.ums.card.configuration.CardConfigChecks;
import com.oplus.ums.card.configuration.CardConfigResult2;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function0;

/**
 * Lazily builds the notifyDataChange log line, which holds the list size, the state status and
 * each config type.
 */
public final class DataChangeLogFunction implements Function0 {
    public final List list;
    public final CardConfigResult2 state;

    public DataChangeLogFunction(List list, CardConfigResult2 cardConfigResult2) {
        this.list = list;
        this.state = cardConfigResult2;
    }

    @Override
    public final Object invoke() {
        List<CardConfig> list = this.list;
        int size = list.size();
        CardConfigResult2 cardConfigResult2 = this.state;
        // The status defaults to 2 when the state is neither active nor inactive.
        int i = 2;
        if (CardConfigChecks.isActiveState(cardConfigResult2)) {
            i = ((CardConfigResult2.SuccessResult) cardConfigResult2).getStatus();
        } else if (CardConfigChecks.isInactiveState(cardConfigResult2)) {
            i = ((CardConfigResult2.CachedResult) cardConfigResult2).getStatus();
        }
        // Sizes the list from the source collection, falling back to 10 when the size is unknown.
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        for (CardConfig type : list) {
            arrayList.add(Integer.valueOf(type.getType()));
        }
        return "notifyDataChange(" + size + "): status = " + i + ", type = " + arrayList;
    }
}
