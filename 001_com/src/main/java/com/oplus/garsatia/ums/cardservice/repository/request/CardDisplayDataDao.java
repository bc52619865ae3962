/*
 * Declares storage operations on card display records: the methods taking a Continuation are
 * Kotlin suspend functions seen from Java, while the two query methods run synchronously and
 * return nullable lists of CardShowInfo for an int card type.
 */
package com.oplus.garsatia.ums.cardservice.repository.request;

import com.oplus.cardservice.repository.request.data.CardShowInfo;
import com.oplus.garsatia.ums.cardservice.repository.request.data.CardDisplayInfo;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CardDisplayDataDao {
    /**
     * Like every Continuation-taking method here, it returns either the result or the coroutine
     * suspended marker, so the returned Object must not be read as data.
     */
    @Nullable
    Object deleteCardDisplay(@NotNull String type, @NotNull String businessId, @NotNull String hostId, @NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object removeCardDisplayInfo(@NotNull ArrayList<CardDisplayInfo> infos, @NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object getAllCards(@NotNull Continuation<? super List<CardDisplayInfo>> continuation);

    @Nullable
    Object getAllCardsByType(int type, @NotNull Continuation<? super List<CardDisplayInfo>> continuation);

    @Nullable
    ArrayList<CardShowInfo> queryCardDisplayInfos(int cardType);

    @Nullable
    ArrayList<CardShowInfo> queryCardDisplayList(int cardType);

    @Nullable
    Object updateOrAddCardDisplayInfo(@NotNull ArrayList<CardDisplayInfo> infos, @NotNull Continuation<? super Unit> continuation);
}
