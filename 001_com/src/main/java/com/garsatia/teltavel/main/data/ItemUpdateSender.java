package com.garsatia.teltavel.main.data;

import com.garsatia.teltavel.foundation.model.NormalBizItemV2;

import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Pair;
import kotlin.collections.z_2;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.s_2;

import kotlin.Unit;

/**
 * Forwards an (index, item) pair to the channel stored at that index.
 */
public final class ItemUpdateSender implements Function2 {
    public final CopyOnWriteArrayList $channels;

    public ItemUpdateSender(CopyOnWriteArrayList channels) {
        this.$channels = channels;
    }

    @Override
    public final Object invoke(Object indexArg, Object itemArg) {
        int index = (Integer) indexArg;
        NormalBizItemV2 normalBizItemV2 = (NormalBizItemV2) itemArg;
        // z_2.L returns null when the index is out of range, so missing channels are skipped
        // instead of throwing.
        s_2 channel = (s_2) z_2.L(index, this.$channels);
        if (channel != null) {
            channel.H(new Pair(Integer.valueOf(index), normalBizItemV2));
        }
        return Unit.INSTANCE;
    }
}
