/*
 * Reads a stream as UTF-8 text line by line, returning whatever was read even if reading fails
 * partway.
 */
package app.fileutil

import com.oplus.ums.common.logger.LogUtils2
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets

object TextReadKt {
    @JvmStatic
    fun readLines(bufferedReader: BufferedReader, closeBuffer: Boolean): String {
        val sb = StringBuilder()
        try {
            // Every line, the last included, gets a trailing newline, so input 'a\r\nb' becomes
            // 'a\nb\n' and empty input gives an empty string.
            var line = bufferedReader.readLine()
            while (line != null) {
                sb.append(line).append('\n')
                line = bufferedReader.readLine()
            }
        } catch (e: IOException) {
            LogUtils2.error("FileReadUtils", "readBuffer fail:${e.message}")
        } finally {
            if (closeBuffer) {
                IoUtils.closeQuietly(bufferedReader)
            }
        }
        return sb.toString()
    }

    @JvmStatic
    fun readStream(ins: InputStream): String? {
        var content: String? = null
        try {
            val bufferedReader = BufferedReader(InputStreamReader(ins, StandardCharsets.UTF_8))
            // closeBuffer is false, so the caller still owns ins and must close it.
            content = readLines(bufferedReader, false)
        } catch (e: IOException) {
            LogUtils2.error("FileReadUtils", "readInputStream exception:${e.message}")
        }
        return content
    }
}
