/*
 * Gives the abstract repository its local sources, starting with a single
 * AppSelfCardDisabilityChanger.
 */
package com.oplus.ums.card.configuration;

import com.oplus.ums.card.configuration.repository.AbstractCardConfigRepository;
import com.oplus.ums.card.configuration.repository.CardConfigLocalSource;

import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Card switching strategy cache backed by the local sources, kept in insertion order.
 */
public final class CardConfigRepository2 extends AbstractCardConfigRepository {

    @NotNull
    public final LinkedList<CardConfigLocalSource> localSources;

    public CardConfigRepository2() {
        // The sources are built once here, and the repository reads them through getLocalSources.
        LinkedList<CardConfigLocalSource> list = new LinkedList<>();
        list.add(new AppSelfCardDisabilityChanger());
        this.localSources = list;
    }

    @NotNull
    @Override
    public List<CardConfigLocalSource> getLocalSources() {
        // Returns the live list itself rather than a copy, so changes a caller makes are seen by
        // the repository.
        return localSources;
    }
}
