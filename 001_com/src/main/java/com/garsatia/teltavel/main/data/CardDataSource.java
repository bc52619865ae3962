/*
 * Source of card items for a fragment: it is bound to a fragment and a coroutine scope, loads
 * items asynchronously, and exposes status, summary and update state flows plus animation
 * callbacks.
 */
package com.garsatia.teltavel.main.data;

import androidx.fragment.app.Fragment;

import com.garsatia.teltavel.foundation.model.NormalBizItemV2;

import java.util.List;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.MutableStateFlow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CardDataSource {
    void bindFragment(@NotNull Fragment fragment);

    void bindScope(@NotNull CoroutineScope scope);

    void destroy();

    @NotNull
    TopBizCombineModelV2 getAnimCallbacks();

    @NotNull
    List<NormalBizItemV2> getItems();

    @NotNull
    MutableStateFlow getStatusState();

    @NotNull
    MutableStateFlow getSummaryState();

    @NotNull
    MutableStateFlow getUpdateState();

    /**
     * Suspend function as seen from Java: the continuation receives the result, and the return
     * value is either the result or the coroutine suspension marker.
     */
    @Nullable
    Object loadItems(@NotNull Continuation continuation);

    void pause();
}
