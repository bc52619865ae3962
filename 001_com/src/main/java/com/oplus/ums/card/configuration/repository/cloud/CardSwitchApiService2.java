package com.oplus.ums.card.configuration.repository.cloud;

import com.oplus.ums.card.configuration.data.entity.CardSwitchingConfirmResponse;
import com.oplus.ums.card.configuration.data.entity.CardSwitchingResponse;
import com.oplus.ums.card.configuration.data.entity.ResponseModelV4;

import java.util.List;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Remote calls for card switching, written in suspend style, with results delivered through the
 * Continuation.
 */
public interface CardSwitchApiService2 {
    @Nullable
    Object confirmCardSwitching(@NotNull List<String> list, @NotNull Continuation<? super CardSwitchingConfirmResponse> continuation);

    @Nullable
    Object requestCardSwitching(@NotNull Continuation<? super CardSwitchingResponse> continuation);

    /**
     * The int argument selects which response model is requested.
     */
    @Nullable
    Object requestResponseModel(int i, @NotNull Continuation<? super ResponseModelV4> continuation);
}
