package logging

import android.content.Context
import app.log.LogSinkLogger

/**
 * Logger of the card SDK ("PantaCard"). Its tag prefix is the entrance that uses the SDK, and every
 * message ends with the SDK version, its commit and the app version.
 */
object LogLevelHolder : LogSinkLogger("PantaCard") {

    @JvmField
    var sdkVersionName: String = ""

    @JvmField
    var sdkCommitId: String = ""

    @JvmField
    var appVersionName: String = ""

    @JvmField
    var seedlingPluginName: String = ""

    @JvmField
    var seedlingPluginVersion: String = ""

    /** Writes a record at warning level with all the sink's arguments, as LogSink's static helpers do. */
    fun writeLog(
        tag: String, msg: String, maskItem: Boolean, sensitiveMsg: String?, stamp: Boolean, stackType: Int,
        byteShow: Boolean, throwable: Throwable?,
    ) = logWarning(tag, msg, maskItem, sensitiveMsg ?: "", stamp, stackType, byteShow, throwable)

    fun initAppVersionName(context: Context?) {
        appVersionName = try {
            context?.packageManager?.getPackageInfo(context.packageName, 0)?.versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /** Rebuilds the message suffix from the versions known now. */
    fun resetMsgSuffix() {
        msgSuffix = "[$sdkVersionName,$sdkCommitId,$appVersionName]"
    }

    fun logMsgSuffix(): String = msgSuffix

    fun resetLogConfigTagPrefix(prefix: String) {
        tagPrefix = "PantaCard_$prefix"
    }

    /** Records go to logcat as plain text, so there is no encryption type to reset. */
    fun resetMsgEncryptType() {
    }

    /** Records go to logcat as plain text, so there is no encryption config to reset. */
    fun resetMsgEncryptConfig() {
    }
}
