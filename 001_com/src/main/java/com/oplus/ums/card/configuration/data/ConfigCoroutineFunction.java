package com.oplus.ums.card.configuration.data;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

/**
 * Coroutine body that replaces all mappings with items in one transaction through the DAO's
 * default method.
 */
public final class ConfigCoroutineFunction implements Function1 {
    public final CardSwitchingMappingDaoImpl owner;

    public ConfigCoroutineFunction(CardSwitchingMappingDaoImpl cardSwitchingMappingDaoImpl, List list) {
        this.owner = cardSwitchingMappingDaoImpl;
        this.items = list;
    }

    @Override
    public final Object invoke(Object obj) {
        Continuation continuation = (Continuation) obj;
        CardSwitchingMappingDaoImpl cardSwitchingMappingDaoImpl = this.owner;
        // Null check on owner; a null owner fails here before the transaction starts.
        cardSwitchingMappingDaoImpl.getClass();
        return CardSwitchingMappingDao.DefaultImpls.deleteAndInsertInTransaction(cardSwitchingMappingDaoImpl, this.items, continuation);
    }

    public final List items;
}
