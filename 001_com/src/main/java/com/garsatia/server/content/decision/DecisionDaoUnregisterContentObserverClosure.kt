/*
 * Removes the given ContentObserver through StaticSdk.userContext when it is set, otherwise
 * through the application context's ContentResolver, the same choice the register closure makes.
 * Exceptions are logged as warnings and not rethrown.
 */
package com.garsatia.server.content.decision

import android.database.ContentObserver
import com.garsatia.server.content.sdk.StaticSdk
import kotlinx.coroutines.CoroutineScope
import app.card.Logger2 as Logger

internal class DecisionDaoUnregisterContentObserverClosure(
    private val observer: ContentObserver
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // userContext is read on each call, so the route taken depends on its value at
            // unregistration time.
            val iUserContext = StaticSdk.userContext
            if (iUserContext != null) {
                Logger.i("DecisionDao", "get IUserContext,call DecisionDao unRegister()")
                iUserContext.unregisterContentObserver(observer)
            } else {
                StaticSdk.context.contentResolver.unregisterContentObserver(observer)
                Logger.i("DecisionDao", "get Context,call DecisionDao unRegister()")
            }
        } catch (exception: Exception) {
            Logger.w("DecisionDao", "unregisterContentObserver error", exception)
        }
    }
}
