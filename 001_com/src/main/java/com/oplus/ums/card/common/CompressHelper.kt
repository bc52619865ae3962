/*
 * Gzip-compresses a byte array in memory and logs the elapsed time and the sizes before and after.
 * On failure, both methods log a warning and return the input bytes unchanged, so callers always
 * get usable bytes but cannot tell from the result alone whether compression happened.
 */
package com.oplus.ums.card.common

import com.oplus.ums.card.common.log.CardLogger
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.GZIPOutputStream

object CompressHelper {
    /**
     * The two string arguments only appear in log lines. Only IOException is caught; other
     * throwables propagate.
     */
    fun compressData(dataHashCode: String?, observeResStr: String?, data: ByteArray): ByteArray {
        val start = System.currentTimeMillis()
        return try {
            val compressData = ByteArrayOutputStream().use {
                // The inner use closes the GZIP stream, which writes the trailer, before
                // toByteArray reads the buffer. Reading it inside the block would give truncated
                // output.
                GZIPOutputStream(it).use { gzipOutputStream ->
                    gzipOutputStream.write(data)
                }
                it.toByteArray()
            }
            CardLogger.debug(
                TAG,
                "compressData, observeResStr=$observeResStr, cost ${System.currentTimeMillis() - start}ms, dataHashCode=$dataHashCode, data size:${data.size}, compressData size:${compressData.size}"
            )
            return compressData
        } catch (e: IOException) {
            CardLogger.warn(
                TAG,
                "compressData, observeResStr=$observeResStr, exception $e, dataHashCode=$dataHashCode"
            )
            data
        }
    }

    fun compressDataLogged(data: ByteArray): ByteArray {
        val start = System.currentTimeMillis()
        var compressData = data
        // runCatching catches any Throwable. compressData is reassigned only after the GZIP stream
        // is closed, so a failure leaves it holding the original data.
        runCatching {
            ByteArrayOutputStream().use { byteOutput ->
                GZIPOutputStream(byteOutput).use {
                    it.write(data)
                }
                compressData = byteOutput.toByteArray()
            }
            CardLogger.debugLazy(TAG) {
                "compressData, " +
                    "cost ${System.currentTimeMillis() - start}ms, " +
                    "data size:${data.size}, compressData size:${compressData.size}"
            }
        }.onFailure {
            CardLogger.warn(TAG, "compressData error: $it")
        }
        return compressData
    }

    private const val TAG = "CompressHelper"
}
