/*
 * Builds a summary log line for a data change from a captured list of card configs and a result
 * state. The line holds the list size, a status taken from the state, and each config's type in
 * list order.
 */
package com.oplus.ums.card.configuration.repository.local;

import com.oplus.ums.card.configuration.CardConfig;
import com.oplus.ums.card.configuration.CardConfigChecks;
import com.oplus.ums.card.configuration.CardConfigResult2;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function0;

public final class DataChangeLogFunction implements Function0 {
    public final List list;
    public final CardConfigResult2 state;

    public DataChangeLogFunction(List list, CardConfigResult2 state) {
        this.list = list;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        List<CardConfig> list = this.list;
        int size = list.size();
        // Status stays 2 when the state is neither active nor inactive. Active states are cast to
        // SuccessResult and inactive ones to CachedResult, so those checks must agree with the
        // subclasses or the casts throw ClassCastException.
        int status = 2;
        if (CardConfigChecks.isActiveState(state)) {
            status = ((CardConfigResult2.SuccessResult) state).getStatus();
        } else if (CardConfigChecks.isInactiveState(state)) {
            status = ((CardConfigResult2.CachedResult) state).getStatus();
        }
        ArrayList types = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        for (CardConfig config : list) {
            types.add(Integer.valueOf(config.getType()));
        }
        // Three configs of types 1, 1 and 4 with status 0 give "notifyDataChange(3): status = 0,
        // type = [1, 1, 4]".
        return "notifyDataChange(" + size + "): status = " + status + ", type = " + types;
    }
}
