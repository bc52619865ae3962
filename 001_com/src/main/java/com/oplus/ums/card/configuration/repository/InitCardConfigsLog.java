/*
 * Builds a log line with the count and types of the card configs held in a
 * CardSwitchingMappingRepository.
 */
package com.oplus.ums.card.configuration.repository;

import com.oplus.ums.card.configuration.CardConfig;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public final class InitCardConfigsLog implements Function0<Object> {
    public final CardSwitchingMappingRepository repository;

    public InitCardConfigsLog(CardSwitchingMappingRepository repository) {
        this.repository = repository;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // The repository's cardConfigs list is read at invoke time, so the line shows it as it is
        // when logged, and each element must be a CardConfig.
        CardSwitchingMappingRepository repository = this.repository;
        int size = repository.cardConfigs.size();
        ArrayList configs = repository.cardConfigs;
        // For configs of types 1 and 4, the result is "init getCardConfigs(2): [1, 4]".
        ArrayList types = new ArrayList(CollectionsKt.collectionSizeOrDefault(configs, 10));
        Iterator it = configs.iterator();
        while (it.hasNext()) {
            types.add(Integer.valueOf(((CardConfig) it.next()).getType()));
        }
        return ("init getCardConfigs(" + size + "): " + types);
    }
}
