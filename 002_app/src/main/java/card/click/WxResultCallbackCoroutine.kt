package card.click

import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import elveto.ElveToEventCacheData

/**
 * Hands the result intent to the cached result callback, if there is one.
 */
internal class WxResultCallbackCoroutine(
    private val cacheData: ElveToEventCacheData,
    private val intent: Intent,
) : suspend (CoroutineScope) -> Unit {

    /**
     * Sends a one-element intent list and a null second argument; does nothing when no callback is
     * cached.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        cacheData.clickInterceptor?.invoke(listOf(intent), null)
    }
}
