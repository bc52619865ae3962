/*
 * Loads a GroupOrigin from JSON, taken either from the bundled asset "ai_service_group.json" or
 * from a given file. Both sources feed into parseStream. Each entry point opens its stream with
 * use so it is closed, and turns any thrown error into null. Callers therefore get null for
 * missing, empty or unparsable input.
 */
package app.teltavel.sync

import com.oplus.ums.common.env.UmsEnv
import com.garsatia.teltavel.dataproducer.bean.GroupOrigin
import app.timeslice.GsonUtil2
import app.log.AppLogger
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

object ServiceGroupParser {

    @JvmStatic
    fun parseAiServiceGroup(): GroupOrigin? {
        val fileName = "ai_service_group.json"
        AppLogger.d("ServiceGroupParser","parseOrigin, fileName=$fileName")
        try {
            UmsEnv.applicationContext.assets.open(fileName).use { inputStream ->
                return parseStream(inputStream)
            }
        } catch (e: Throwable) {
            AppLogger.error("ServiceGroupParser","parseOrigin catch Exception: ${e.message}")
            return null
        }
    }

    @JvmStatic
    fun parseFile(file: File) : GroupOrigin? {
        AppLogger.d("ServiceGroupParser","parseOrigin, file=$file")
        try {
            FileInputStream(file).use { inputStream ->
                return parseStream(inputStream)
            }
        } catch (e: Throwable) {
            AppLogger.error("ServiceGroupParser","parseOrigin catch Exception: ${e.message}")
            return null
        }
    }

    @JvmStatic
    private fun parseStream(inputStream: InputStream): GroupOrigin? {
        val stringBuilder = StringBuilder()
        var line: String?
        try {
            // The buffer is sized from available(). A result of 0, as for an empty file, goes
            // straight to the error log and returns null.
            val available = inputStream.available()
            if (available > 0) {
                val byteArray = ByteArray(available)
                // Each pass decodes only the bytes returned by that read.
                var count = 0
                // The loop reads until read returns -1 and appends each chunk as it arrives. For
                // example, with 100 bytes available, one read returns 100 and the next returns -1.
                while (inputStream.read(byteArray).also { count = it } != -1) {
                    line = String(byteArray, 0, count)
                    stringBuilder.append(line)
                }
                val originString = stringBuilder.toString()
                AppLogger.d("ServiceGroupParser","parseOrigin originString = $originString")
                val origin = GsonUtil2.fromJson3(GroupOrigin::class.java, originString)
                AppLogger.d("ServiceGroupParser","parseOrigin origin = $origin")
                return origin
            }
            AppLogger.error("ServiceGroupParser","inputStream is not available!")
            return null
        } catch (e: IOException) {
            AppLogger.error("ServiceGroupParser","parseOrigin fail: ${e.message}")
            return null
        }
    }
}
