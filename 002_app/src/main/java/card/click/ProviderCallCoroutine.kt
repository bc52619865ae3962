/*
 * Runs one provider call for a click inside a coroutine. It acquires an unstable client for uri
 * through ContextProxy, calls method with bundle and a null argument, and closes the client. A
 * null client and any Exception both lead to ClickHelper.callUmsClickProvider with the same
 * arguments.
 */
package card.click

import android.os.Bundle
import com.oplus.seedling.remoteviewsengine.common.log.RVELog
import kotlinx.coroutines.CoroutineScope

/**
 * Calls the content provider behind [uri]; when no client can be acquired or the call
 * fails, the click is handed back to [ClickHelper].
 */
internal class ProviderCallCoroutine(
    private val tag: String,
    private val uri: String,
    private val method: String,
    private val bundle: Bundle,
    private val contextProxy: ContextProxy,
) : suspend (CoroutineScope) -> Unit {

    /**
     * scope is not used, and the provider call blocks whichever dispatcher runs this.
     */
    override suspend fun invoke(scope: CoroutineScope) {

        try {
            RVELog.d(
                "ClickHelper",
                tag + ",executeCallProvider,begin to call Provider,uri = " + uri + ",method = " + method + ",bundle = " + bundle
            )
            // uri is handed over unparsed, as the authority string.
            val client = contextProxy.acquireClient(uri)
            if (client == null) {
                RVELog.e(
                    "ClickHelper",
                    tag + ",executeCallProvider,call provider failed,acquireUnstableContentProviderClient(uri:" + uri + ") error.because providerClient is null",
                )
                ClickHelper.callUmsClickProvider(
                    contextProxy,
                    uri,
                    method,
                    bundle,
                    tag
                )
                // Returning skips the client call, so only the fallback runs.
                return
            }
            // use closes the client even when call throws, and that exception then reaches the
            // catch.
            client.use {
                it.call(method, null, bundle)
            }
        } catch (e: Exception) {
            // An Exception thrown by the fallback in the null-client branch also lands here, which
            // runs the fallback a second time.
            RVELog.e(
                "ClickHelper",
                tag + ",executeCallProvider(uri:" + uri + ") error",
                throwable = e
            )
            ClickHelper.callUmsClickProvider(
                contextProxy,
                uri,
                method,
                bundle,
                tag
            )
        }
    }
}
