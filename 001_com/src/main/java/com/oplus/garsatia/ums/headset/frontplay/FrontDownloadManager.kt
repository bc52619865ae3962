/*
 * Fetches voice prompt audio over HTTP and checks cached copies against a remote MD5 string.
 * checkVoiceMd5 skips the network when the cached .ogg exists and the stored download time is
 * still inside the validity window. Otherwise it fetches the MD5 text, stamps the download time
 * through saveDownloadValidTime and compares the text with the local file through
 * verifyLocalVoiceByMD5. downloadVoiceFile streams a URL into the temp directory through
 * saveToFile. lastDownloadValid, shouldSaveDownloadTime and pendingMd5s are object-wide state
 * shared by every caller.
 */
package com.oplus.garsatia.ums.headset.frontplay

import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.files.FileUtils
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.utils.DigestUtils
import com.garsatia.server.common.utils.SharedPrefsUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

object FrontDownloadManager {

    /**
     * Both paths end with a separator, so File(destinationPath, name) resolves to a file directly
     * under voice/ and tempDestinationPath to one under voice/temp/.
     */
    val destinationPath =
        UmsEnv.getApplicationContext().filesDir.toString() + File.separator + "voice" + File.separator
    val tempDestinationPath =
        UmsEnv.getApplicationContext().filesDir.toString() + File.separator +
            "voice" + File.separator + "temp" + File.separator
    private const val TAG = "FrontDownloadManager"
    /**
     * This suffix replaces the extension of the URL's last path segment, so a .info URL and its
     * .ogg partner share one local file name.
     */
    private const val MD5_SUFFIX = ".ogg"

    // OkHttp client初始化
    val httpClient: Lazy<OkHttpClient> = lazy {
        OkHttpClient.Builder()
            .connectTimeout(5L, TimeUnit.SECONDS)
            .build()
    }

    private const val SP_KEY_LAST_VOICE_DOWNLOAD_TIME = "last_voice_download_time"
    /**
     * A cached file counts as fresh while the current time minus the stored time is at most this
     * many milliseconds.
     */
    private const val SP_DOWNLOAD_VALID_TIME = 1296000000 // 15乘以24乘以3600乘以1000毫秒
    /**
     * This is null until isLastDownloadTimeValid first runs; after that its result is reused
     * without reading preferences again.
     */
    var lastDownloadValid: Boolean? = null
    var shouldSaveDownloadTime = true

    /**
     * Insertion-ordered pairs of .info and .ogg URLs; both members of a pair map to the same local
     * name, e.g. prompt_tone_train.ogg.
     */
    val promptToneUrls = linkedMapOf(
        "https://media.example/intent/audio/default/prompt_tone_default.info" to
            "https://media.example/intent/audio/default/prompt_tone_default.ogg",
        "https://media.example/intent/audio/train/prompt_tone_train.info" to
            "https://media.example/intent/audio/train/prompt_tone_train.ogg",
        "https://media.example/intent/audio/flight/prompt_tone_airplane.info" to
            "https://media.example/intent/audio/flight/prompt_tone_airplane.ogg",
        "https://media.example/intent/audio/ridehailing/prompt_tone_taxi.info" to
            "https://media.example/intent/audio/ridehailing/prompt_tone_taxi.ogg",
        "https://media.example/intent/audio/delivery/prompt_tone_express.info" to
            "https://media.example/intent/audio/delivery/prompt_tone_express.ogg"
    )

    /**
     * Maps a voice name to the last non-blank MD5 passed to verifyLocalVoiceByMD5, recorded
     * whether or not the local file matched.
     */
    val pendingMd5s = ConcurrentHashMap<String, String>()

    fun checkVoiceMd5(retryCount: Int, url: String): Boolean {
        var result = false
        try {
            // For .../prompt_tone_taxi.info this gives prompt_tone_taxi, so the cache file is
            // prompt_tone_taxi.ogg; a URL without '/' uses the whole string.
            val name = url.substringAfterLast('/', url).substringBeforeLast('.')
            val filename = "$name$MD5_SUFFIX"
            val cacheFile = File(destinationPath, filename)

            // 这里说明文件存在且长度短于15天
            if (cacheFile.exists() && isLastDownloadTimeValid()) {
                LogUtils2.w(TAG, "checkVoiceMD5 return, because cacheFile exists and " +
                    "isLastDownloadTimeValid is true!")
                return true
            }

            val request = Request.Builder()
                .url(url)
                .build()
            // use closes the response before returning, also when the call recurses to retry.
            httpClient.value.newCall(request).execute().use { response ->
                LogUtils2.i(TAG, "checkVoiceMD5 isSuccessful：${response.isSuccessful} " +
                    "body: ${response.body}")

                if (response.isSuccessful && response.body != null) {
                    val body = response.body
                    // The whole body is read as text and taken as the expected MD5; the download
                    // time is stamped before verification, even if the comparison later fails.
                    val MD5 = body!!.string()
                    LogUtils2.i(TAG, "checkVoiceMD5 MD5 = $MD5")
                    saveDownloadValidTime()
                    result = verifyLocalVoiceByMD5(name, MD5)
                } else if (retryCount > 0) {
                    // Only unsuccessful responses retry, so retryCount 2 allows up to three
                    // requests; an exception skips retries and leaves the result false.
                    result = checkVoiceMd5(retryCount - 1, url)
                }
            }
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "checkVoiceMD5 error, $e")
        }
        return result
    }

    fun downloadVoiceFile(retryCount: Int, url: String): File? {
        LogUtils2.i(TAG, "downloadVoiceFile destinationPath=$destinationPath, " +
            "tempDestinationPath=$tempDestinationPath, retryCount=$retryCount")

        var resultFile: File? = null
        try {
            val name = url.substringAfterLast('/', url).substringBeforeLast('.')
            val filename = "$name$MD5_SUFFIX"
            // The file is written to and returned from the temp directory; parent directories and
            // an empty file are created before the request is sent.
            val tempFile = File(tempDestinationPath, filename)

            tempFile.parentFile?.let { parentDir ->
                if (!parentDir.exists()) {
                    parentDir.mkdirs()
                }
            }

            if (!tempFile.exists()) {
                tempFile.createNewFile()
            }

            val request = Request.Builder()
                .url(url)
                .build()

            httpClient.value.newCall(request).execute().use { response ->
                LogUtils2.i(TAG, "downloadVoiceFile isSuccessful：${response.isSuccessful} " +
                    "body: ${response.body}")

                resultFile = if (response.isSuccessful && response.body != null) {
                    val body = response.body!!

                    val saveResult = saveToFile(body, tempFile)
                    if (!saveResult) {
                        FileUtils.deleteFiles(tempFile.absolutePath)
                        null
                    } else {
                        tempFile
                    }
                } else {
                    // The empty temp file is deleted before retrying, and each retry creates it
                    // again.
                    FileUtils.deleteFiles(tempFile.absolutePath)
                    if (retryCount > 0) {
                        downloadVoiceFile(retryCount - 1, url)
                    } else {
                        null
                    }
                }
            }
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "downloadVoiceFile error, $e")
        }
        return resultFile
    }

    fun isLastDownloadTimeValid(): Boolean {
        if (lastDownloadValid != null) {
            // 已经得出结果，不需要每次文件落盘的时候去判断时间变化，缓存一份就好
            return lastDownloadValid!!
        }

        val lastDownloadTime = SharedPrefsUtils.getLong(
            context = UmsEnv.getApplicationContext(),
            SP_KEY_LAST_VOICE_DOWNLOAD_TIME,
            defaultValue = 0L
        ) ?: 0L

        val currentTime = System.currentTimeMillis()
        // With no stored time, the default 0 makes the difference huge, so the first run reports
        // false; a stored time 16 days old also exceeds 1,296,000,000 ms and gives false.
        if (currentTime - lastDownloadTime > SP_DOWNLOAD_VALID_TIME) {
            // 超出时间范围，重新下载文件
            lastDownloadValid = false
        } else {
            // 时间范围内，不需要重新下载可走本地
            lastDownloadValid = true
        }

        LogUtils2.i(TAG, "isLastDownloadTimeValid lastDownloadTime = $lastDownloadTime, " +
            "isLastDownloadTimeValid = $lastDownloadValid")
        return lastDownloadValid as Boolean
    }

    fun saveDownloadValidTime() {
        // After one write, this returns at once for the rest of the process.
        if (!shouldSaveDownloadTime) return

        val lastDownloadTime = SharedPrefsUtils.getLong(
            context = UmsEnv.getApplicationContext(),
            SP_KEY_LAST_VOICE_DOWNLOAD_TIME,
            defaultValue = 0L
        ) ?: 0L

        val currentValidTime = lastDownloadTime + SP_DOWNLOAD_VALID_TIME
        val currentTime = System.currentTimeMillis()
        LogUtils2.i(TAG, "saveDownloadValidTimeToSP, lastDownloadTime = $lastDownloadTime, " +
            "validTime = $currentValidTime, currentTime = $currentTime")

        // Only an expired or missing stamp is overwritten, so repeated successful checks inside
        // the window keep the original time instead of extending it.
        if (currentTime > currentValidTime) {
            // 存储一个新的可走本地化文件的时间
            SharedPrefsUtils.putLong(
                UmsEnv.getApplicationContext(),
                SP_KEY_LAST_VOICE_DOWNLOAD_TIME,
                currentTime
            )
            shouldSaveDownloadTime = false
        }
    }

    fun saveToFile(responseBody: ResponseBody, file: File): Boolean {
        LogUtils2.i(TAG, "saveToFile start")

        var isSaveSuccessful = false
        try {
            FileOutputStream(file).use { outputStream ->
                responseBody.byteStream().use { inputStream ->
                    val buffer = ByteArray(8 * 1024)
                    var bytesRead: Int
                    // read returns -1 at the end of the stream; a 0-byte read just loops again.
                    while (inputStream.read(buffer).also { bytesRead = it } >= 0) {
                        outputStream.write(buffer, 0, bytesRead)
                    }
                    // This is set only after the full copy; an exception mid-copy leaves false and
                    // a partly written file that the caller must delete.
                    isSaveSuccessful = true
                }
            }
        } catch (e: Throwable) {
            LogUtils2.e(TAG, "saveToFile error: $e")
        }

        LogUtils2.i(TAG, "saveToFile isSaveSuccessful = $isSaveSuccessful")
        return isSaveSuccessful
    }

    fun verifyLocalVoiceByMD5(name: String, md5: String): Boolean {
        var result = false
        // A blank MD5 returns false without touching pendingMd5s.
        if (!md5.isNullOrBlank()) {
            pendingMd5s[name] = md5
            val filename = name + MD5_SUFFIX
            val cacheFile = File(destinationPath, filename)
            result = if (cacheFile.exists()) {
                val cacheFileMD5 = DigestUtils.getFileMd5(cacheFile)
                LogUtils2.i(TAG, "verifyLocalVoiceByMD5 name=$name, correctFileMD5=$md5, " +
                    "cacheFileMD5=$cacheFileMD5")
                // The comparison ignores case, so upper- and lower-case hex digests match.
                md5.equals(other = cacheFileMD5, ignoreCase = true)
            } else {
                false
            }
        }
        LogUtils2.i(TAG, "verifyLocalVoiceByMD5 result = $result")
        return result
    }
}
