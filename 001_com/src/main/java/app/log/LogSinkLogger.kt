/*
 * Every level-named call ends in one write: the wrapper turns a null message into "null" and a
 * null sensitive text into empty, the matching LogSink override fixes the android.util.Log
 * priority, and write joins prefix and tag, asks isLoggable, builds the text and prints one logcat
 * record. The filter threshold is the shared state: it starts at DEBUG and is set to DEBUG or INFO
 * by initBuildType, which isDebugOrOapm runs the first time buildType is still null. Subclasses
 * can change filtering through isLoggable and output through write.
 */
package app.log

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.oplus.pantanal.log.common.LogSink

/**
 * Base of the app's LogSink loggers (AppLogger, SDPLog, GCPLog, LogLevelHolder). The level-named
 * calls below take the sink's defaults (no mask, no sensitive text, no stamp, depth 1, no byte
 * view, no throwable) and go to the four LogSink members; verbose calls go to logDebug, as the sink
 * has no lower level. By default a record is written to logcat when its priority reaches
 * [minPriority]; the sensitive text is appended to the message, starred out when masked.
 */
abstract class LogSinkLogger(@JvmField var tagPrefix: String = "") : LogSink {

    /** Records below this priority (android.util.Log scale) are dropped. */
    @JvmField
    var minPriority: Int = Log.DEBUG

    /** Appended to every message, e.g. the version of the code that logs. */
    @JvmField
    var msgSuffix: String = ""

    /** The APP_BUILD_TYPE meta-data of the app ("debug", "oapm", "release"); null until read. */
    @Volatile
    @JvmField
    var buildType: String? = null

    /**
     * Receives the caller's bare tag, not the prefixed one write prints, so a subclass filtering
     * by tag never sees tagPrefix.
     */
    open fun isLoggable(priority: Int, tag: String): Boolean = priority >= minPriority

    /**
     * Reads the app's build type once; debug and oapm builds log from debug level on, others from
     * info on. A missing value counts as release.
     */
    fun initBuildType(context: Context?) {
        val type = try {
            // A null context, a missing meta-data bundle or a missing key each give null through
            // the safe calls; an exception from the lookup, such as an unknown package, is caught
            // below and also gives null.
            context?.packageManager?.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                ?.metaData?.getString(APP_BUILD_TYPE)
        } catch (e: Exception) {
            null
        }
        // Null and empty both become release. buildType must be set before the next line, because
        // isDebugOrOapm calls initBuildType again while buildType is still null.
        buildType = if (type.isNullOrEmpty()) BUILD_TYPE_RELEASE else type
        // Example: meta-data "oapm" keeps DEBUG; "release", any other value or no value gives
        // INFO, after which debug-level calls are dropped.
        minPriority = if (isDebugOrOapm(context)) Log.DEBUG else Log.INFO
    }

    fun isDebugOrOapm(context: Context?): Boolean {
        // Only the first call with buildType unset reads meta-data; later calls use the stored
        // value whatever context they pass, so reading again needs a direct initBuildType call.
        if (buildType == null) initBuildType(context)
        return buildType == BUILD_TYPE_DEBUG || buildType == BUILD_TYPE_OAPM
    }

    /**
     * Each LogSink override ends here, so this is the single place that decides a record's tag,
     * text and whether it prints.
     */
    protected open fun write(priority: Int, tag: String, msg: String, maskItem: Boolean, sensitiveMsg: String?, throwable: Throwable?) {
        // Example: prefix "App" and tag "Net" print as "App.Net"; an empty prefix prints the tag
        // alone.
        val fullTag = if (tagPrefix.isEmpty()) tag else "$tagPrefix.$tag"
        if (!isLoggable(priority, tag)) return
        val sensitive = when {
            // Null or empty sensitive text adds nothing, masked or not.
            sensitiveMsg.isNullOrEmpty() -> ""
            // Masking keeps the length, so "1234" becomes "****".
            maskItem -> "*".repeat(sensitiveMsg.length)
            else -> sensitiveMsg
        }
        // A space goes before the suffix only when one is set.
        val suffix = if (msgSuffix.isEmpty()) "" else " $msgSuffix"
        // Message and sensitive text are joined with no separator: msg "user=", sensitive "bob"
        // masked and msgSuffix "v2" give "user=*** v2".
        val text = msg + sensitive + suffix
        // A throwable's stack trace follows on a new line inside the same record rather than as a
        // second call.
        Log.println(priority, fullTag, if (throwable == null) text else text + '\n' + Log.getStackTraceString(throwable))
    }

    /**
     * Each of the four overrides fixes one priority, so a subclass overriding one of them changes
     * every wrapper of that level.
     */
    override fun logDebug(
        tag: String, msg: String, maskItem: Boolean, sensitiveMsg: String, stamp: Boolean, stackType: Int,
        byteShow: Boolean, throwable: Throwable?,
    ) = write(Log.DEBUG, tag, msg, maskItem, sensitiveMsg, throwable)

    override fun logInfo(
        tag: String, msg: String, maskItem: Boolean, sensitiveMsg: String, stamp: Boolean, stackType: Int,
        byteShow: Boolean, throwable: Throwable?,
    ) = write(Log.INFO, tag, msg, maskItem, sensitiveMsg, throwable)

    override fun logWarning(
        tag: String, msg: String, maskItem: Boolean, sensitiveMsg: String, stamp: Boolean, stackType: Int,
        byteShow: Boolean, throwable: Throwable?,
    ) = write(Log.WARN, tag, msg, maskItem, sensitiveMsg, throwable)

    override fun logError(
        tag: String, msg: String, maskItem: Boolean, sensitiveMsg: String, stamp: Boolean, stackType: Int,
        byteShow: Boolean, throwable: Throwable?,
    ) = write(Log.ERROR, tag, msg, maskItem, sensitiveMsg, throwable)

    /**
     * msg.toString() turns a null message into the text "null", and a null sensitiveMsg becomes
     * empty, because the LogSink members take non-null strings.
     */
    fun v(
        tag: String, msg: String?, maskItem: Boolean = false, sensitiveMsg: String? = "", stamp: Boolean = false,
        stackType: Int = 1, byteShow: Boolean = false, throwable: Throwable? = null,
    ) = logDebug(tag, msg.toString(), maskItem, sensitiveMsg ?: "", stamp, stackType, byteShow, throwable)

    /**
     * verbose and logVerbose behave exactly like v and are filtered as DEBUG records.
     */
    fun verbose(
        tag: String, msg: String?, maskItem: Boolean = false, sensitiveMsg: String? = "", stamp: Boolean = false,
        stackType: Int = 1, byteShow: Boolean = false, throwable: Throwable? = null,
    ) = logDebug(tag, msg.toString(), maskItem, sensitiveMsg ?: "", stamp, stackType, byteShow, throwable)

    fun logVerbose(
        tag: String, msg: String?, maskItem: Boolean = false, sensitiveMsg: String? = "", stamp: Boolean = false,
        stackType: Int = 1, byteShow: Boolean = false, throwable: Throwable? = null,
    ) = logDebug(tag, msg.toString(), maskItem, sensitiveMsg ?: "", stamp, stackType, byteShow, throwable)

    fun d(
        tag: String, msg: String?, maskItem: Boolean = false, sensitiveMsg: String? = "", stamp: Boolean = false,
        stackType: Int = 1, byteShow: Boolean = false, throwable: Throwable? = null,
    ) = logDebug(tag, msg.toString(), maskItem, sensitiveMsg ?: "", stamp, stackType, byteShow, throwable)
    /**
     * The third string goes in as unmasked sensitive text and so is appended straight after msg:
     * d("T", "count=", "3") logs "count=3"; a null extra adds nothing.
     */
    fun d(tag: String, msg: String?, extra: String?) = d(tag, msg, false, extra)

    /**
     * debug, logD, logd, log and printLog are further debug-level aliases with the same defaults.
     */
    fun debug(
        tag: String, msg: String?, maskItem: Boolean = false, sensitiveMsg: String? = "", stamp: Boolean = false,
        stackType: Int = 1, byteShow: Boolean = false, throwable: Throwable? = null,
    ) = logDebug(tag, msg.toString(), maskItem, sensitiveMsg ?: "", stamp, stackType, byteShow, throwable)

    fun logD(
        tag: String, msg: String?, maskItem: Boolean = false, sensitiveMsg: String? = "", stamp: Boolean = false,
        stackType: Int = 1, byteShow: Boolean = false, throwable: Throwable? = null,
    ) = logDebug(tag, msg.toString(), maskItem, sensitiveMsg ?: "", stamp, stackType, byteShow, throwable)

    fun logd(
        tag: String, msg: String?, maskItem: Boolean = false, sensitiveMsg: String? = "", stamp: Boolean = false,
        stackType: Int = 1, byteShow: Boolean = false, throwable: Throwable? = null,
    ) = logDebug(tag, msg.toString(), maskItem, sensitiveMsg ?: "", stamp, stackType, byteShow, throwable)

    /**
     * Despite its general name, log writes at DEBUG, so builds whose threshold is INFO drop it.
     */
    fun log(
        tag: String, msg: String?, maskItem: Boolean = false, sensitiveMsg: String? = "", stamp: Boolean = false,
        stackType: Int = 1, byteShow: Boolean = false, throwable: Throwable? = null,
    ) = logDebug(tag, msg.toString(), maskItem, sensitiveMsg ?: "", stamp, stackType, byteShow, throwable)

    fun printLog(
        tag: String, msg: String?, maskItem: Boolean = false, sensitiveMsg: String? = "", stamp: Boolean = false,
        stackType: Int = 1, byteShow: Boolean = false, throwable: Throwable? = null,
    ) = logDebug(tag, msg.toString(), maskItem, sensitiveMsg ?: "", stamp, stackType, byteShow, throwable)

    fun logDebug(tag: String, msg: String?) = logDebug(tag, msg.toString(), false, "", false, 1, false, null)
    /**
     * extra becomes unmasked sensitive text, as in the three-argument d.
     */
    fun logDebug(tag: String, msg: String?, extra: String?) = logDebug(tag, msg.toString(), false, extra ?: "", false, 1, false, null)

    fun i(
        tag: String, msg: String?, maskItem: Boolean = false, sensitiveMsg: String? = "", stamp: Boolean = false,
        stackType: Int = 1, byteShow: Boolean = false, throwable: Throwable? = null,
    ) = logInfo(tag, msg.toString(), maskItem, sensitiveMsg ?: "", stamp, stackType, byteShow, throwable)
    /**
     * Same as the three-argument d but at INFO, which passes the threshold of every build type.
     */
    fun i(tag: String, msg: String?, extra: String?) = i(tag, msg, false, extra)

    /**
     * info, logI, sdkLogI, logMessage and gradation all write at INFO with the same handling.
     */
    fun info(
        tag: String, msg: String?, maskItem: Boolean = false, sensitiveMsg: String? = "", stamp: Boolean = false,
        stackType: Int = 1, byteShow: Boolean = false, throwable: Throwable? = null,
    ) = logInfo(tag, msg.toString(), maskItem, sensitiveMsg ?: "", stamp, stackType, byteShow, throwable)

    fun logI(
        tag: String, msg: String?, maskItem: Boolean = false, sensitiveMsg: String? = "", stamp: Boolean = false,
        stackType: Int = 1, byteShow: Boolean = false, throwable: Throwable? = null,
    ) = logInfo(tag, msg.toString(), maskItem, sensitiveMsg ?: "", stamp, stackType, byteShow, throwable)

    /**
     * Fixed two-argument INFO call with nothing masked or appended.
     */
    fun logInfo(tag: String, msg: String?) = logInfo(tag, msg.toString(), false, "", false, 1, false, null)
    fun sdkLogI(
        tag: String, msg: String?, maskItem: Boolean = false, sensitiveMsg: String? = "", stamp: Boolean = false,
        stackType: Int = 1, byteShow: Boolean = false, throwable: Throwable? = null,
    ) = logInfo(tag, msg.toString(), maskItem, sensitiveMsg ?: "", stamp, stackType, byteShow, throwable)

    fun logMessage(
        tag: String, msg: String?, maskItem: Boolean = false, sensitiveMsg: String? = "", stamp: Boolean = false,
        stackType: Int = 1, byteShow: Boolean = false, throwable: Throwable? = null,
    ) = logInfo(tag, msg.toString(), maskItem, sensitiveMsg ?: "", stamp, stackType, byteShow, throwable)

    fun gradation(
        tag: String, msg: String?, maskItem: Boolean = false, sensitiveMsg: String? = "", stamp: Boolean = false,
        stackType: Int = 1, byteShow: Boolean = false, throwable: Throwable? = null,
    ) = logInfo(tag, msg.toString(), maskItem, sensitiveMsg ?: "", stamp, stackType, byteShow, throwable)

    /**
     * w, warn, warning, logW, logWarn and sdkLogW all write at WARN with the same handling.
     */
    fun w(
        tag: String, msg: String?, maskItem: Boolean = false, sensitiveMsg: String? = "", stamp: Boolean = false,
        stackType: Int = 1, byteShow: Boolean = false, throwable: Throwable? = null,
    ) = logWarning(tag, msg.toString(), maskItem, sensitiveMsg ?: "", stamp, stackType, byteShow, throwable)

    fun warn(
        tag: String, msg: String?, maskItem: Boolean = false, sensitiveMsg: String? = "", stamp: Boolean = false,
        stackType: Int = 1, byteShow: Boolean = false, throwable: Throwable? = null,
    ) = logWarning(tag, msg.toString(), maskItem, sensitiveMsg ?: "", stamp, stackType, byteShow, throwable)

    fun warning(
        tag: String, msg: String?, maskItem: Boolean = false, sensitiveMsg: String? = "", stamp: Boolean = false,
        stackType: Int = 1, byteShow: Boolean = false, throwable: Throwable? = null,
    ) = logWarning(tag, msg.toString(), maskItem, sensitiveMsg ?: "", stamp, stackType, byteShow, throwable)

    fun logW(
        tag: String, msg: String?, maskItem: Boolean = false, sensitiveMsg: String? = "", stamp: Boolean = false,
        stackType: Int = 1, byteShow: Boolean = false, throwable: Throwable? = null,
    ) = logWarning(tag, msg.toString(), maskItem, sensitiveMsg ?: "", stamp, stackType, byteShow, throwable)

    fun logWarn(
        tag: String, msg: String?, maskItem: Boolean = false, sensitiveMsg: String? = "", stamp: Boolean = false,
        stackType: Int = 1, byteShow: Boolean = false, throwable: Throwable? = null,
    ) = logWarning(tag, msg.toString(), maskItem, sensitiveMsg ?: "", stamp, stackType, byteShow, throwable)

    fun sdkLogW(
        tag: String, msg: String?, maskItem: Boolean = false, sensitiveMsg: String? = "", stamp: Boolean = false,
        stackType: Int = 1, byteShow: Boolean = false, throwable: Throwable? = null,
    ) = logWarning(tag, msg.toString(), maskItem, sensitiveMsg ?: "", stamp, stackType, byteShow, throwable)

    /**
     * e, error, logE, loge, sdkLogE and the two-argument logError all write at ERROR, which passes
     * the threshold in every build type.
     */
    fun e(
        tag: String, msg: String?, maskItem: Boolean = false, sensitiveMsg: String? = "", stamp: Boolean = false,
        stackType: Int = 1, byteShow: Boolean = false, throwable: Throwable? = null,
    ) = logError(tag, msg.toString(), maskItem, sensitiveMsg ?: "", stamp, stackType, byteShow, throwable)
    /**
     * Naming the throwable leaves stamp, stackType and byteShow at their defaults; e("T",
     * "failed", ex) logs "failed", plus any suffix, and then ex's stack trace on the following
     * lines.
     */
    fun e(tag: String, msg: String?, throwable: Throwable?) = e(tag, msg, false, "", throwable = throwable)

    fun error(
        tag: String, msg: String?, maskItem: Boolean = false, sensitiveMsg: String? = "", stamp: Boolean = false,
        stackType: Int = 1, byteShow: Boolean = false, throwable: Throwable? = null,
    ) = logError(tag, msg.toString(), maskItem, sensitiveMsg ?: "", stamp, stackType, byteShow, throwable)
    /**
     * Same shape as the three-argument e.
     */
    fun error(tag: String, msg: String?, throwable: Throwable?) = error(tag, msg, false, "", throwable = throwable)

    fun logE(
        tag: String, msg: String?, maskItem: Boolean = false, sensitiveMsg: String? = "", stamp: Boolean = false,
        stackType: Int = 1, byteShow: Boolean = false, throwable: Throwable? = null,
    ) = logError(tag, msg.toString(), maskItem, sensitiveMsg ?: "", stamp, stackType, byteShow, throwable)

    fun loge(
        tag: String, msg: String?, maskItem: Boolean = false, sensitiveMsg: String? = "", stamp: Boolean = false,
        stackType: Int = 1, byteShow: Boolean = false, throwable: Throwable? = null,
    ) = logError(tag, msg.toString(), maskItem, sensitiveMsg ?: "", stamp, stackType, byteShow, throwable)

    fun logError(tag: String, msg: String?) = logError(tag, msg.toString(), false, "", false, 1, false, null)
    fun sdkLogE(
        tag: String, msg: String?, maskItem: Boolean = false, sensitiveMsg: String? = "", stamp: Boolean = false,
        stackType: Int = 1, byteShow: Boolean = false, throwable: Throwable? = null,
    ) = logError(tag, msg.toString(), maskItem, sensitiveMsg ?: "", stamp, stackType, byteShow, throwable)

    /**
     * The key read from application meta-data and the build types compared against it; release is
     * stored when the key is missing or empty.
     */
    companion object {
        private const val APP_BUILD_TYPE = "APP_BUILD_TYPE"
        private const val BUILD_TYPE_RELEASE = "release"
        private const val BUILD_TYPE_DEBUG = "debug"
        private const val BUILD_TYPE_OAPM = "oapm"
    }
}
