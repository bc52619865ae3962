package com.oplus.garsatia.ums.cardservice.repository.request;

import com.oplus.garsatia.ums.cardservice.repository.request.data.CardDisplayInfo;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Data access for card display info. The Continuation methods are suspend functions and may return
 * a suspension marker rather than the result.
 */
public interface CardDisplayDataDao {
    @Nullable
    Object deleteCardDisplayInfo(@NotNull String first, @NotNull String second, @NotNull String third, @NotNull Continuation<? super ni.o_2> continuation);

    @Nullable
    Object insertCardDisplayInfos(@NotNull ArrayList infos, @NotNull Continuation continuation);

    @Nullable
    Object queryAllCardDisplayInfos(@NotNull Continuation<? super List<CardDisplayInfo>> continuation);

    @Nullable
    Object queryCardConfigList(int i, @NotNull Continuation<? super List<CardDisplayInfo>> continuation);

    /**
     * Blocking variants: they return directly with no Continuation and may give null.
     */
    @Nullable
    ArrayList queryCardDisplayInfos(int i);

    @Nullable
    ArrayList queryCardDisplayList(int i);

    @Nullable
    Object updateCardDisplayInfos(@NotNull ArrayList infos, @NotNull Continuation continuation);
}
