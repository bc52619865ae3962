package com.oplus.ums.card.configuration;

import com.oplus.ums.card.configuration.repository.AbstractCardConfigRepository;
import com.oplus.ums.card.configuration.repository.CardConfigLocalSource;

import java.util.LinkedList;

import org.jetbrains.annotations.NotNull;

/**
 * Repository that has two local sources, kept in insertion order.
 */
public final class CardConfigRepository2 extends AbstractCardConfigRepository {

    @NotNull
    public final LinkedList<CardConfigLocalSource> localSources;

    public CardConfigRepository2() {
        // The add order fixes the order in which the sources are consulted.
        LinkedList<CardConfigLocalSource> list = new LinkedList<>();
        list.add(new AppSelfCardDisabilityChanger());
        list.add(new CardEstablishLogSupplier());
        this.localSources = list;
    }
}
