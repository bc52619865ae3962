package com.oplus.ums.card.configuration.repository.cloud;

import com.oplus.ums.card.configuration.data.entity.MergeResponse;

import io.reactivex.subjects.PublishSubject;

import runtime.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Publishes card changes through a PublishSubject, which gates them on isEnabled.
 */
public interface CardSwitchingNotifier {
    @NotNull
    PublishSubject getChangeSubject();

    boolean isEnabled();

    /**
     * The merge response may be null.
     */
    @Nullable
    Unit notifyCardChanged(int i, @Nullable MergeResponse mergeResponse);
}
