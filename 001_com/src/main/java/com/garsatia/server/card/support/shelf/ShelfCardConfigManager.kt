package com.garsatia.server.card.support.shelf

import com.garsatia.server.card.support.shelf.config.ShelfCardConfigUpdater
import com.garsatia.server.card.support.shelf.operation.OperationInfo

/** The card operations of the shelf card config: each configured service with the operation on its card. */
object ShelfCardConfigManager {

    /** Called whenever a new shelf card config brings new operations. */
    @Volatile
    var operationCallback: (() -> Unit)? = null

    val operationStore = OperationStore()

    init {
        ShelfCardConfigUpdater.setConfigUpdateCallback { operationCallback?.invoke() }
    }

    class OperationStore {
        fun getOperations(): List<OperationInfo> =
            ShelfCardConfigUpdater.getConfig()?.configs.orEmpty().map { OperationInfo(it.serviceId, it.operation) }
    }
}
