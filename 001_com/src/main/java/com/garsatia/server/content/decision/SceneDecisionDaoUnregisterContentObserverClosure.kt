/*
 * Coroutine body launched by `SceneDecisionDao.unregisterContentObserver`. It removes the observer
 * through the current user context if there is one, otherwise through the default resolver, and
 * then clears the dao's `registered` flag.
 */
package com.garsatia.server.content.decision

import android.database.ContentObserver
import com.garsatia.server.content.sdk.StaticSdk
import app.card.Logger2
import kotlinx.coroutines.CoroutineScope

internal class SceneDecisionDaoUnregisterContentObserverClosure(
    private val observer: ContentObserver,
    private val dao: SceneDecisionDao,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        runCatching {
            val userContext = StaticSdk.contextProvider.userState.userContext
            if (userContext == null) {
                StaticSdk.contextProvider.context.contentResolver.unregisterContentObserver(observer)
                Logger2.info(SceneDecisionDao.TAG, "get Context,call SceneDecisionDao unRegister()")
            } else {
                Logger2.info(SceneDecisionDao.TAG, "get IUserContext,call SceneDecisionDao unRegister()")
                userContext.unregisterContentObserver(observer)
            }
            // Reached only when the unregister call did not throw. If it throws, the flag stays
            // true and later register calls keep being skipped.
            dao.registered.set(false)
        }.onFailure { e ->
            Logger2.error(SceneDecisionDao.TAG, "unregisterContentObserver error:${e.message}")
        }
    }
}
