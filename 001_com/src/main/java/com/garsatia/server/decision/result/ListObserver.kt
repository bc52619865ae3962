package com.garsatia.server.decision.result

import androidx.annotation.Keep
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity

/**
 * Listens for changes to the decision result list.
 */
@Keep
interface ListObserver {
    /**
     * The list is mutable, so a change made by an observer reaches the shared list.
     */
    fun onListChanged(datas: MutableList<ResultEntity>)
}
