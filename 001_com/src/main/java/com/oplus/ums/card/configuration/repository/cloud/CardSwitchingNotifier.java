package com.oplus.ums.card.configuration.repository.cloud;

import com.oplus.ums.card.configuration.CloudCardConfigResult;
import com.oplus.ums.card.configuration.data.entity.MergeResponse;
import com.oplus.ums.card.configuration.data.entity.ResponseModelV4;

import io.reactivex.subjects.PublishSubject;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Publishes the results of the card config requests to the server, and runs those requests.
 */
public interface CardSwitchingNotifier {
    @NotNull
    PublishSubject<CloudCardConfigResult<ResponseModelV4>> getResponseSubject();

    boolean isServerSynced();

    /**
     * Requests the card configs (and switching mappings) from the server; the merge response may be
     * null.
     */
    @Nullable
    Object requestAllData(int reason, @Nullable MergeResponse responseModel, @NotNull Continuation<? super Unit> continuation);
}
