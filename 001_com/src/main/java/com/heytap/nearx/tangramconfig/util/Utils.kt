// Written from its callers: part of the bundled cloud-config SDK that the tree lacks.
package com.heytap.nearx.tangramconfig.util

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import com.heytap.common.Logger
import java.io.File
import java.io.FileOutputStream
import java.lang.reflect.GenericArrayType
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType
import java.security.MessageDigest
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

object AppInfoUtil {
    /** Verbose logging for every instance, a setting: the system property tangramconfig.log. */
    val logEnable: Boolean get() = System.getProperty("tangramconfig.log") == "true"

    /** The first minute after boot, when the kit is not asked. */
    fun inBootTime(): Boolean = SystemClock.elapsedRealtime() < 60_000L
}

/** Routes the SDK's static log lines to the logger of the last instance built. */
object LogUtils {
    /**
     * The field is volatile so that a logger attached on one thread is seen by the others. Lines
     * logged before attach are dropped.
     */
    @Volatile
    private var logger: Logger? = null

    fun attach(logger: Logger) {
        this.logger = logger
    }

    fun d(tag: String, msg: String) {
        logger?.d(tag, msg)
    }

    fun w(tag: String, msg: String, throwable: Throwable? = null) {
        logger?.w(tag, msg, throwable)
    }
}

/** Preferences of one store, opened by init. */
open class PrefsStore(private val name: String) {
    @Volatile
    private var prefs: SharedPreferences? = null

    /**
     * Only the first init opens the store. Later calls, even with another suffix, keep the first
     * file.
     */
    fun init(context: Context, suffix: String = "") {
        if (prefs == null) {
            // Characters other than letters, digits, "_", "." and "-" become underscores. For
            // example, "tangram_config_sp" with suffix ":push" gives "tangram_config_sp_push".
            val file = (name + suffix).replace(Regex("[^A-Za-z0-9_.-]"), "_")
            prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE)
        }
    }

    /**
     * Before init, reads give null or the default and writes do nothing.
     */
    fun getSpString(key: String): String? = prefs?.getString(key, null)

    fun updateSpString(key: String, value: String) {
        // apply writes to disk in the background, but reads see the new value at once.
        prefs?.edit()?.putString(key, value)?.apply()
    }

    fun getSpLong(key: String, defValue: Long = 0L): Long = prefs?.getLong(key, defValue) ?: defValue

    fun updateSpLong(key: String, value: Long) {
        prefs?.edit()?.putLong(key, value)?.apply()
    }
}

/** The products' request timing (intervals, last check time). */
object SPUtils : PrefsStore("tangram_config_sp")

/** The kit strategy and the server's error back-off. */
object KitSPUtils : PrefsStore("tangram_config_kit_sp")

object ProcessProperties {
    fun getProcessName(context: Context): String? {
        // From API 28 the name is read directly. Older versions search the running processes for
        // this pid, which can give null.
        if (android.os.Build.VERSION.SDK_INT >= 28) return Application.getProcessName()
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        return manager?.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
    }
}

object ScreenUtil {
    class Resolution(val resolutionWidth: Int, val resolutionHeight: Int)

    fun getExResolution(context: Context): Resolution {
        val metrics = context.resources.displayMetrics
        return Resolution(metrics.widthPixels, metrics.heightPixels)
    }
}

/** android.os.SystemProperties, which the SDK reads by reflection. */
object SystemProperty {
    /**
     * Reflection is used because SystemProperties is not public API. Any exception, or a
     * non-String result, gives defValue.
     */
    fun get(key: String, defValue: String = ""): String = try {
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java, String::class.java)
            .invoke(null, key, defValue) as? String ?: defValue
    } catch (e: Exception) {
        defValue
    }
}

object ThreadUtil {
    /**
     * The pool has one daemon thread, so callbacks run one at a time in the order submitted, and
     * the thread does not keep the process alive.
     */
    private val pool = Executors.newSingleThreadExecutor { r -> Thread(r, "TangramConfig-callback").apply { isDaemon = true } }

    fun executeInThreadPool(block: () -> Unit) = pool.execute(block)
}

object UnzipUtils {
    /** Unzips the first entry of [file] next to it; null when it is no zip. */
    fun unAFileZip(file: File): File? = try {
        // Only the first entry is read, and the early return still closes the stream through use.
        // For example, "a.zip" holding "dir/b.txt" gives "a.zip_b.txt" in the same directory,
        // because only the last part of the entry name is taken.
        ZipInputStream(file.inputStream()).use { zip ->
            val entry = zip.nextEntry ?: return null
            val out = File(file.parentFile, file.name + "_" + File(entry.name).name)
            FileOutputStream(out).use { zip.copyTo(it) }
            out
        }
    } catch (e: Exception) {
        null
    }
}

object ZipUtility {
    fun zipFile(file: File, zipPath: String) {
        // The zip gets one entry named after the file without its directory. An existing file at
        // zipPath is overwritten.
        ZipOutputStream(FileOutputStream(zipPath)).use { zip ->
            zip.putNextEntry(ZipEntry(file.name))
            file.inputStream().use { it.copyTo(zip) }
            zip.closeEntry()
        }
    }
}

fun getStorageContext(context: Context): Context? = context.applicationContext

fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

/**
 * Gives the MD5 of the string's bytes in the platform charset, which is UTF-8 on Android, as 32
 * lowercase hex characters; for example, byte 0x0A becomes "0a".
 */
fun String.md5(): String = MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }

private val HOST = Regex("(https?://)([^/:]+)")
private val IP = Regex("\\b(\\d{1,3})\\.\\d{1,3}\\.\\d{1,3}\\.(\\d{1,3})\\b")
/**
 * Keeps the key and masks the value up to a comma, ")" or whitespace, so "imei=123, x" becomes
 * "imei=***, x". Only lower-case keys match.
 */
private val ID = Regex("(imei|duid|ouid|guid)=([^,)\\s]+)")

/** The text of [any] with device ids masked. */
fun printDesensitize(any: Any?): String = any.toString().replace(ID, "$1=***")

/** The text of [any] with hosts and device ids masked. */
fun printHostDesensitize(any: Any?): String = printDesensitize(any).replace(HOST, "$1***")

/**
 * This extension has another JVM name because both functions would otherwise compile to
 * printHostDesensitize(Object).
 */
@JvmName("hostDesensitized")
fun Any?.printHostDesensitize(): String = printHostDesensitize(this)

/** The text with IP addresses masked. */
fun printIPAddrDesensitize(text: String?): String = (text ?: "").replace(IP, "$1.*.*.$2")

/**
 * Reduces a reflected type to a class: generic arrays become their array class, type variables
 * Object, and wildcards their first upper bound. For example, List<String>[] gives List[].class.
 */
fun Type.getRawType(): Class<*> = when (this) {
    is Class<*> -> this
    is ParameterizedType -> rawType as Class<*>
    is GenericArrayType -> java.lang.reflect.Array.newInstance(genericComponentType.getRawType(), 0).javaClass
    is TypeVariable<*> -> Any::class.java
    is WildcardType -> upperBounds[0].getRawType()
    else -> throw IllegalArgumentException("Unexpected type: $this")
}

/**
 * For List<? extends Number>, index 0 gives Number; an argument that is not a wildcard is returned
 * as it is.
 */
fun getParameterUpperBound(index: Int, type: ParameterizedType): Type {
    val arg = type.actualTypeArguments[index]
    return if (arg is WildcardType) arg.upperBounds[0] else arg
}

/**
 * True when a type variable or wildcard appears anywhere: List<String> is resolvable, but List<T>
 * and Map<String, ?> are not. Null also counts as unresolvable.
 */
fun hasUnresolvableType(type: Type?): Boolean = when (type) {
    is Class<*> -> false
    is ParameterizedType -> type.actualTypeArguments.any { hasUnresolvableType(it) }
    is GenericArrayType -> hasUnresolvableType(type.genericComponentType)
    else -> true
}

/**
 * The message is formatted with args and then names the method as Class.method, e.g. "bad type\n
 * for method Api.get".
 */
fun methodError(method: Method, cause: Throwable?, message: String, vararg args: Any?): RuntimeException =
    IllegalArgumentException(String.format(message, *args) + "\n    for method " + method.declaringClass.simpleName + "." + method.name, cause)

/**
 * Parameter numbers in the message are 1-based, so p = 0 reads "(parameter #1)".
 */
fun parameterError(method: Method, p: Int, message: String, vararg args: Any?): RuntimeException =
    methodError(method, null, "$message (parameter #${p + 1})", *args)
