/*
 * Wraps a delete-then-insert of the stored items as a one-argument function. It takes the
 * coroutine Continuation and runs the DAO interface's default transaction method on owner.
 */
package com.oplus.ums.card.configuration.data;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class ConfigCoroutineFunction implements Function1 {
    public final CardSwitchingMappingDaoImpl owner;

    public ConfigCoroutineFunction(CardSwitchingMappingDaoImpl owner, List items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public final Object invoke(Object obj) {
        Continuation continuation = (Continuation) obj;
        // Throws NullPointerException at once if owner is null.
        this.owner.getClass();
        return CardSwitchingMappingDao.DefaultImpls.deleteAndInsertInTransaction(this.owner, this.items, continuation);
    }

    public final List items;
}
