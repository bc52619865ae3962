/*
 * Coroutine body that passes a result Intent to the cached entry's click interceptor inside a
 * trace section.
 */
package app.click

import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import util.TraceUtil as Trace
import elveto.ElveToEventCacheData as WxJumpInfo

internal class DealWithWxResultCodeCoroutine(
    private val result: WxJumpInfo,
    private val data: Intent
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        Trace.begin("panta:sdp:ClickHelper.dealWithWxResultCode")
        // Does nothing when no interceptor is set.
        result.clickInterceptor?.invoke(listOf(data), null)
        Trace.end()
    }
}
