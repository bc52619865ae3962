package com.heytap.nearx.tangramconfig

import android.content.Context
import com.heytap.nearx.tangramconfig.api.IHardcodeSources

/**
 * Hardcoded config source read from an asset of the app.
 */
class TangramConfigCtrlBuilderBuildClosure3x1 constructor(
    private val context: Context,
    private val asset: String
) : IHardcodeSources {

    /**
     * Returns the whole asset in one array; the stream is closed only when reading succeeds, and
     * open or read failures propagate to the caller.
     */
    override fun sourceBytes(): ByteArray {
        val fis = context.assets.open(asset)
        val bytes = fis.readBytes()
        fis.close()
        return bytes
    }
}
