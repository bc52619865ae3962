package com.oplus.garsatia.ums.cardservice.repository.request

import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.CardDispatchers
import com.oplus.ums.card.configuration.CardConfigResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Shared one-argument function; [type] selected which of its creators' lambdas this instance runs.
 * Type 0 launches the display repository's drop of cached cards whose type the configs no longer
 * hold. Its other R8-merged types are not built: nothing creates them, and they reach forms that exist
 * nowhere (type 1 the seeding proxy's entity update with `updateEntities` and `CardListLogSupplier`,
 * which the built proxy doesn't hold; type 2 a `SceneDecisionProvider.isNotSameService` check).
 */
class CardServiceRequestFunction(private val arg: Any, private val type: Int) : (Any?) -> Any? {

    /**
     * Casts of arg and p1 throw ClassCastException when the caller's type does not match; no
     * branch checks first.
     */
    override fun invoke(p1: Any?): Any? {
        val repository = arg as CardServiceDisplayDataRepository
        val result = p1 as CardConfigResult
        // Each call builds a new scope on the cache dispatcher and returns without waiting, so the
        // work runs after invoke has already returned Unit.
        CoroutineScope(CardDispatchers.getCacheDispatcher()).launch(
            block = CardServiceDisplayDataRepositoryObserveCardChangesClosure1x1(repository, result)
        )
        return Unit
    }
}
