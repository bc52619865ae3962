package app.image.loader

import app.card.Logger2

/**
 * Logs the failure and reports the label to the callback.
 */
internal class RequestBitmapFailure(
    private val loader: ImageLoader,
    private val onFailure: (String) -> Unit,
    private val label: String
) {
    suspend operator fun invoke() {
        Logger2.d(loader.getLogTag()) { "request bitmap:$label failed;" }
        onFailure(label)
    }
}
