/*
 * Keeps one listener updated with the shelf service list. registerObserver stores the listener,
 * subscribes a content observer through the DAO, and pushes a first query result right away. Each
 * later change notification runs the same query again. Queries run on the IO dispatcher, and
 * results are delivered in the main scope's context.
 */
package com.garsatia.server.content.decision.cardsupport.shelf

import android.database.ContentObserver
import com.garsatia.server.content.recommendlist.ListObserver
import app.card.Logger2 as Logger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ShelfDecisionCenter : CoroutineScope {

    private val shelfDecisionDao by lazy {
        ShelfDecisionDao()
    }

    private val contentObserver = ShelfChangeObserver()
    var listObserver: ListObserver? = null

    private val mainScope = MainScope()

    /**
     * Coroutines launched by this object, including those from ShelfChangeObserver's onChange, run
     * in the main scope's context.
     */
    override val coroutineContext: CoroutineContext
        get() = mainScope.coroutineContext

    fun unregisterObserver(){
        shelfDecisionDao.unregisterContentObserver(contentObserver)
    }

    fun registerObserver(listObserver: ListObserver) {
        this.listObserver = listObserver
        shelfDecisionDao.registerContentObserver(contentObserver)
        launch(){
            val list = withContext(Dispatchers.IO) {
                shelfDecisionDao.query()
            }
            // Reads the shared field rather than the parameter, so if the listener is replaced or
            // cleared before the query ends, the current value receives the result.
            ShelfDecisionCenter.listObserver?.onListChanged(list, null)
        }
    }

    class ShelfChangeObserver : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            Logger.debug("ShelfDecisionCenter", "receive onChange event from ums")
            launch(){
                val list = withContext(Dispatchers.IO) {
                    shelfDecisionDao.query()
                }
                listObserver?.onListChanged(list, null)
            }
        }
    }
}
