/*
 * Delivers an item update to the per-index deferred without touching the repository list, unlike
 * the handler that also rewrites state.
 */
package com.garsatia.teltavel.main.data;

import com.garsatia.teltavel.foundation.model.NormalBizItemV2;

import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CompletableDeferred;

import kotlin.Unit;

public final class ItemUpdateSender implements Function2 {
    public final CopyOnWriteArrayList channels;

    public ItemUpdateSender(CopyOnWriteArrayList channels) {
        this.channels = channels;
    }

    @Override
    public final Object invoke(Object indexArg, Object itemArg) {
        int index = (Integer) indexArg;
        NormalBizItemV2 normalBizItemV2 = (NormalBizItemV2) itemArg;
        // getOrNull returns null when the index is out of range, so missing channels are skipped
        // instead of throwing.
        CompletableDeferred channel = (CompletableDeferred) CollectionsKt.getOrNull(this.channels, index);
        if (channel != null) {
            // The first completion wins; later updates for the same index are ignored by the
            // deferred.
            channel.complete(new Pair(Integer.valueOf(index), normalBizItemV2));
        }
        return Unit.INSTANCE;
    }
}
