/*
 * Decodes fetched image bytes into a bitmap for a view off the main thread, then reports the
 * result on the main thread. The view's tag is compared with the expected tag before decoding and
 * again before reporting. A view rebound to another request is therefore neither decoded for nor
 * updated.
 */
package app.image.loader

import app.card.IdRes

import android.graphics.Bitmap
import android.view.View
import app.display.getStringTag
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RequestBitmapDecoder(
    private val view: View,
    private val tag: String,
    private val loader: ImageLoader,
    private val label: String,
    private val width: Int,
    private val height: Int,
    private val crop: Boolean,
    private val ratio: Float?,
    private val onFailure: ((String) -> Unit)?,
    private val onSuccess: (String, Bitmap) -> Unit
) : suspend (String, ByteArray) -> Unit {
    override suspend fun invoke(source: String, bytes: ByteArray) {
        // The view has been bound to another request in the meantime.
        if (view.getStringTag(IdRes.TAG_KEY) != tag) return
        // Decoding and cropping both run on the IO dispatcher; a null from the crop step counts as
        // failure below.
        val bitmap = withContext(Dispatchers.IO) {
            val raw = loader.decodeBitmap(label, bytes, width, height)
            loader.cropBitmap(raw, crop, ratio)
        }
        withContext(Dispatchers.Main) {
            // Rechecked because the view can be rebound while decoding runs; returning here drops
            // the result with neither callback invoked.
            if (view.getStringTag(IdRes.TAG_KEY) != tag) return@withContext
            if (bitmap == null) onFailure?.invoke(label) else onSuccess(label, bitmap)
        }
    }
}
