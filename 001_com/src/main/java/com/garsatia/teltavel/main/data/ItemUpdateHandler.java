/*
 * Applies an incremental item update: it replaces one entry of the repository's list state, then
 * completes the matching per-index deferred so a waiter receives the index and item. The list is
 * copied and swapped atomically, so concurrent updates are not lost. A debug line is logged only
 * when the log policy allows it.
 */
package com.garsatia.teltavel.main.data;

import android.util.Log;
import com.garsatia.teltavel.foundation.model.BriefSubBizType;
import com.garsatia.teltavel.foundation.model.NormalBizItemV2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CompletableDeferred;

import app.log.AppLogger;

import kotlin.Unit;

public final class ItemUpdateHandler implements Function2 {
    public final TeltaVelRepositoryV2 repository;
    public final CopyOnWriteArrayList channels;

    public ItemUpdateHandler(TeltaVelRepositoryV2 repository, CopyOnWriteArrayList channels) {
        this.repository = repository;
        this.channels = channels;
    }

    @Override
    public final Object invoke(Object indexArg, Object itemArg) {
        int index = (Integer) indexArg;
        NormalBizItemV2 normalBizItemV2 = (NormalBizItemV2) itemArg;
        Object value;
        ArrayList newList;
        // Optimistic update loop: copy the current list, edit the copy, and retry if another
        // writer replaced the state between the read and the compare-and-set.
        do {
            value = this.repository._state.getValue();
            newList = (ArrayList) CollectionsKt.toMutableList((java.util.Collection) value);
            // An out-of-range index leaves the copy unchanged; for example index 5 on a three-item
            // list still swaps in an equal copy and moves on.
            if (index >= 0 && index < newList.size()) {
                newList.set(index, normalBizItemV2);
            }
        } while (!this.repository._state.compareAndSet((List) value, newList));
        // The deferred for the same index is looked up with a bounds check, so an index with no
        // deferred simply skips completion.
        CompletableDeferred channel = (CompletableDeferred) CollectionsKt.getOrNull(this.channels, index);
        if (channel != null) {
            // Completing an already completed deferred has no effect, so only the first update per
            // index reaches the waiter.
            channel.complete(new Pair(Integer.valueOf(index), normalBizItemV2));
        }
        AppLogger appLogger = AppLogger.INSTANCE;
        // Message assembly runs only when debug output for this tag would print, so the string
        // work is avoided otherwise.
        if (AppLogger.logPolicy.shouldPrint(Log.DEBUG, "AIFlowRepositoryV2", "")) {
            String bizTypeName = normalBizItemV2.bizType.getValue();
            BriefSubBizType subBizType = normalBizItemV2.subBizType;
            String subBizTypeName = subBizType != null ? subBizType.getValue() : null;
            // A missing sub type is logged as the text null rather than failing.
            if (subBizTypeName == null) {
                subBizTypeName = "null";
            }
            int size = normalBizItemV2.views.size();
            StringBuilder message = new StringBuilder("loadNormalItemsIncremental: item[");
            message.append(index);
            message.append("] updated immediately, bizType=");
            message.append(bizTypeName);
            message.append(", subBizType=");
            message.append(subBizTypeName);
            message.append(", viewCount=");
            message.append(size);
            appLogger.debug("AIFlowRepositoryV2", message.toString(), false, "", false, 1, false, null);
        }
        return Unit.INSTANCE;
    }
}
