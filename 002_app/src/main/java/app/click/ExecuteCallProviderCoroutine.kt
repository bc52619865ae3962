/*
 * Coroutine body that calls a named method on a content provider reached through ContextProxy.
 * When no client can be acquired or anything in the call throws, it falls back to
 * ClickHelper.passClickEvent with the same arguments.
 */
package app.click

import android.os.Bundle
import com.oplus.seedling.common.log.SDPLog
import kotlinx.coroutines.CoroutineScope

/**
 * Calls [method] on the provider at [uri]; when no client is available or the call fails,
 * the click event is passed on instead.
 */
internal class ExecuteCallProviderCoroutine(
    private val tag: String,
    private val uri: String,
    private val method: String,
    private val bundle: Bundle,
    private val contextProxy: ContextProxy
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            SDPLog.info(
                "ClickHelper",
                "$tag,executeCallProvider,begin to call Provider,uri = $uri,method = $method,bundle = $bundle"
            )
            // uri is a String, so the authority overload of acquireClient is chosen.
            val client = contextProxy.acquireClient(uri)
            if (client == null) {
                SDPLog.error(
                    "ClickHelper",
                    "$tag,executeCallProvider,call provider failed,acquireUnstableContentProviderClient(uri:$uri) error.because providerClient is null"
                )
                ClickHelper.passClickEvent(contextProxy, uri, method, bundle, tag)
                return
            }
            // use closes the client after the call, even when call throws; the returned Bundle is
            // ignored.
            client.use {
                it.call(method, null, bundle)
            }
        } catch (err: Exception) {
            // Any exception from acquiring or calling ends here, after it is logged.
            SDPLog.error("ClickHelper", "$tag,executeCallProvider(uri:$uri) error", throwable = err)
            ClickHelper.passClickEvent(contextProxy, uri, method, bundle, tag)
        }
    }
}
