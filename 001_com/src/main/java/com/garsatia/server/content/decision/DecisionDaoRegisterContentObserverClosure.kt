/*
 * Registers the given ContentObserver for DecisionDao.SERVICE_DECISION_URI, preferring
 * StaticSdk.userContext and falling back to the application context's ContentResolver. Any
 * exception is logged and swallowed, so the calling coroutine never fails from here.
 */
package com.garsatia.server.content.decision

import android.database.ContentObserver
import com.garsatia.server.content.sdk.StaticSdk
import kotlinx.coroutines.CoroutineScope
import app.card.Logger2 as Logger

internal class DecisionDaoRegisterContentObserverClosure(
    private val observer: ContentObserver
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val iUserContext = StaticSdk.userContext
            if (iUserContext != null) {
                Logger.i("DecisionDao", "get IUserContext,call DecisionDao register()")
                iUserContext.registerContentObserver(DecisionDao.SERVICE_DECISION_URI, true, observer)
            } else {
                // The ContentResolver path passes false for notifyForDescendants, so only changes
                // to this exact URI are reported, while the user-context call above passes true.
                StaticSdk.context.contentResolver.registerContentObserver(DecisionDao.SERVICE_DECISION_URI, false, observer)
                Logger.i("DecisionDao", "get Context,call DecisionDao register()")
            }
        } catch (exception: Exception) {
            Logger.e("DecisionDao", "registerContentObserver error,${exception.message}")
        }
    }
}
