/*
 * Logs a failed bitmap request under the loader's log tag, then hands the label to the optional
 * failure callback.
 */
package app.image.loader

import app.card.Logger2
import kotlinx.coroutines.CoroutineScope

internal class RequestBitmapFailure(
    private val loader: ImageLoader,
    private val onFailure: ((String) -> Unit)?,
    private val label: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Logger2.d(loader.logTag) { "request bitmap:$label failed;" }
        onFailure?.invoke(label)
    }
}
