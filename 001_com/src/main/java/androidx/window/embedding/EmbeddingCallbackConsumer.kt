/*
 * Adapts the extension's Consumer2 callback to the library's callback interface, handling one list
 * per accept call.
 */
package androidx.window.embedding

import androidx.window.extensions.embedding.SplitInfo as OEMSplitInfo
import androidx.window.reflection.Consumer2

/** Forwards split info from the extension to [callback], translated by [embeddingCompat]. */
class EmbeddingCallbackConsumer(
    callback: ExtensionEmbeddingBackend.EmbeddingCallbackImpl,
    @JvmField val embeddingCompat: EmbeddingCompat
) : Consumer2<List<OEMSplitInfo>> {

    /**
     * Held as the interface type, so accept sees only that contract.
     */
    @JvmField
    val callback: EmbeddingInterfaceCompat.EmbeddingCallbackInterface = callback

    override fun accept(splitInfoList: List<OEMSplitInfo>) {
        callback.a(embeddingCompat.b.d(splitInfoList))
    }
}
