/*
 * Wraps a media3 data source so each open and close shows in the log, while reads, the uri and
 * transfer listeners pass straight through to the upstream.
 */
package com.oplus.shortcuts.player.exo

import android.net.Uri
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import com.oplus.shortcuts.common.log.Logger3

/** Passes every call to [upstream] and logs the opened uri, its length and the close under [tag]. */
class LoggingDataSource(private val upstream: DataSource, private val tag: String) : DataSource {
    override fun addTransferListener(transferListener: TransferListener) {
        upstream.addTransferListener(transferListener)
    }

    override fun open(dataSpec: DataSpec): Long {
        // If upstream.open throws, nothing is logged and the exception reaches the caller as it
        // is.
        val length = upstream.open(dataSpec)
        Logger3.d(tag, "open: ${dataSpec.uri} length=$length")
        return length
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int =
        upstream.read(buffer, offset, length)

    override fun getUri(): Uri? = upstream.uri

    override fun close() {
        // The line is logged before the upstream is closed, while it is still open.
        Logger3.d(tag, "close: ${upstream.uri}")
        upstream.close()
    }
}
