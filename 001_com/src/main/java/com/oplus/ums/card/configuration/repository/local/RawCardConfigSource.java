/*
 * Declares an RxJava observable whose emissions are lists of raw card config records.
 */
package com.oplus.ums.card.configuration.repository.local;

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import io.reactivex.Observable;

public interface RawCardConfigSource {
    @NotNull
    Observable<? extends List<RawCardConfigPO>> observeCards();
}
