/*
 * Decodes and crops the request's bytes on the IO dispatcher, then reports a bitmap or failure
 * through the callbacks in the caller's context. Unlike the decoder variant, it checks the view's
 * tag only once, after decoding, so decoding still happens for a view that has since been rebound.
 */
package app.image.loader

import app.card.IdRes

import android.graphics.Bitmap
import android.view.View
import app.card.Logger2
import app.display.getStringTag
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RequestBitmapFinish(
    private val view: View,
    private val tag: String,
    private val loader: ImageLoader,
    private val onFailure: ((String) -> Unit)?,
    private val label: String,
    private val onSuccess: (String, Bitmap) -> Unit,
    private val bytes: ByteArray,
    private val width: Int,
    private val height: Int,
    private val crop: Boolean,
    private val ratio: Float?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null from the crop step is routed to onFailure at the end.
        val bitmap = withContext(Dispatchers.IO) {
            val raw = loader.decodeBitmap(label, bytes, width, height)
            loader.cropBitmap(raw, crop, ratio)
        }
        // The view has been bound to another request in the meantime.
        if (view.getStringTag(IdRes.TAG_KEY) != tag) return
        // Only reached for the still-current view, so stale requests are never logged.
        Logger2.d(loader.logTag) { "request bitmap:$label finish; bitmap:$bitmap" }
        if (bitmap == null) onFailure?.invoke(label) else onSuccess(label, bitmap)
    }
}
