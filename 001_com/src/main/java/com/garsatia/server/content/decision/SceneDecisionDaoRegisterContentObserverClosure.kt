/*
 * Coroutine body launched by `SceneDecisionDao.registerContentObserver`. It registers the given
 * observer on the base scene-decision URI, but only while the dao's `registered` flag is false,
 * and sets the flag to match the result.
 */
package com.garsatia.server.content.decision

import android.database.ContentObserver
import com.garsatia.server.content.sdk.StaticSdk
import app.card.Logger2
import kotlinx.coroutines.CoroutineScope

internal class SceneDecisionDaoRegisterContentObserverClosure(
    private val observer: ContentObserver,
    private val dao: SceneDecisionDao,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Locking on the dao makes the check of the flag and the set of the flag one step for any
        // code that holds the dao's monitor.
        synchronized(dao) {
            if (!dao.registered.get()) {
                runCatching {
                    val userContext = StaticSdk.contextProvider.userState.userContext
                    if (userContext == null) {
                        // For `ContentResolver`, `false` limits notifications to the exact base
                        // URI and leaves out child paths such as the query-all path. The
                        // user-context branch passes `true` instead.
                        StaticSdk.contextProvider.context.contentResolver.registerContentObserver(
                            SceneDecisionDao.SCENE_DECISION_URI,
                            false,
                            observer,
                        )
                        Logger2.info(SceneDecisionDao.TAG, "get Context,call DecisionDao register()")
                        dao.registered.set(true)
                    } else {
                        Logger2.info(SceneDecisionDao.TAG, "get IUserContext,call DecisionDao register()")
                        userContext.registerContentObserver(
                            SceneDecisionDao.SCENE_DECISION_URI,
                            true,
                            observer,
                        )
                        dao.registered.set(true)
                    }
                }.onFailure { e ->
                    Logger2.error(SceneDecisionDao.TAG, "registerContentObserver error:${e.message}")
                    // The flag stays false after a failure, so a later register call tries again.
                    dao.registered.set(false)
                }
            }
        }
    }
}
