/*
 * Opens files, assets and streams as UTF-8 BufferedReaders and reads them whole into text. The
 * reader builders return null on an open failure after closing what they opened. readBuffer joins
 * the lines, ending each with a newline, and closes the reader only when asked. readFile closes
 * its reader, while readInputStream leaves the caller's stream open.
 */
package fileutils

import android.app.Application
import com.oplus.ums.common.logger.LogUtils2
import app.fileutil.IoUtils.closeQuietly
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets

object FileReadUtils {
    private const val TAG = "FileReadUtils"

    @JvmStatic
    fun readerOf(file: File): BufferedReader? {
        var inputStream: InputStream? = null
        return try {
            inputStream = FileInputStream(file)
            readerOf(inputStream)
        } catch (e: IOException) {
            // If FileInputStream itself failed, inputStream is still null at this point.
            closeQuietly(inputStream)
            LogUtils2.warn(TAG, "readerOf($file) exception:${e.message}")
            null
        }
    }

    @JvmStatic
    fun readerOf(inputStream: InputStream): BufferedReader? {
        var inputStreamReader: InputStreamReader? = null
        return try {
            inputStreamReader = InputStreamReader(inputStream, StandardCharsets.UTF_8)
            BufferedReader(inputStreamReader)
        } catch (e: IOException) {
            closeQuietly(inputStreamReader)
            LogUtils2.error(TAG, "reader of stream exception:${e.message}")
            null
        }
    }

    @JvmStatic
    fun readInputStream(ins: InputStream): String? {
        return try {
            // Passing false leaves ins open for the caller to close; a null reader gives an empty
            // string here, not null.
            readBuffer(readerOf(ins), false)
        } catch (e: IOException) {
            LogUtils2.error(TAG, "readInputStream exception:${e.message}")
            null
        }
    }

    @JvmStatic
    fun readerOfAssets(context: Application, name: String): BufferedReader? {
        var inputStream: InputStream? = null
        return try {
            inputStream = context.assets.open(name)
            readerOf(inputStream)
        } catch (e: IOException) {
            closeQuietly(inputStream)
            LogUtils2.error(TAG, "readerOfAssets exception:${e.message}")
            null
        }
    }

    @JvmStatic
    fun readFile(file: File): String? {
        return try {
            val reader = readerOf(file)
            // A missing file makes readerOf catch the FileNotFoundException and return null, so
            // readFile then returns "" rather than null.
            readBuffer(reader, true)
        } catch (e: IOException) {
            LogUtils2.error(TAG, "readFile exception:${e.message}")
            null
        }
    }

    @JvmStatic
    fun readBuffer(reader: BufferedReader?, isClose: Boolean): String {
        // Because a null reader gives "", callers cannot tell a failed open from an empty source.
        if (reader == null) {
            return ""
        }
        val sb = StringBuilder()
        try {
            // Original line terminators are dropped and each line gets '\n', so "a\r\nb" becomes
            // "a\nb\n"; a read error keeps the lines read so far.
            var line = reader.readLine()
            while (line != null) {
                sb.append(line)
                sb.append('\n')
                line = reader.readLine()
            }
        } catch (e: IOException) {
            LogUtils2.warn(TAG, "readBuffer fail:${e.message}")
        } finally {
            if (isClose) {
                closeQuietly(reader)
            }
        }
        return sb.toString()
    }
}
