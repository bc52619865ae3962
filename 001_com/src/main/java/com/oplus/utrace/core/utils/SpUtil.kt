/*
 * Keeps UTrace settings and cloud configuration in the "utrace_config" preferences file and
 * per-trace start times in the "utrace_timeout" file. The config file is opened on demand by the
 * configSp and configEditor getters, both of which call initConfigSp. Until that open succeeds,
 * config reads return their defaults and config writes are silently dropped. Cloud properties are
 * stored under keys that begin with CLOUD_PROPERTIES and an underscore, and
 * removeAllCloudProperties finds them by that prefix. Each file is written through one editor that
 * is kept and reused, and every write commits synchronously.
 */
package com.oplus.utrace.core.utils

import android.content.Context
import android.content.SharedPreferences
import com.oplus.utrace.core.UTraceManagerApp
import com.oplus.utrace.core.cloud.SampleRate
import com.oplus.utrace.utils.Logs
import com.oplus.utrace.utils.isUserUnlocked

internal object SpUtil {
    private const val CLOUD_PROPERTIES = "CloudProperties"

    private const val TAG = "UTrace.Core.SpUtil"

    private val context: Context?
        get() = UTraceManagerApp.getInstance()

    /**
     * Opened on first use without any unlock check; because lazy caches its result, a null app
     * instance at that moment leaves this null for the life of the process.
     */
    private val startTimeSp: SharedPreferences? by lazy {
        UTraceManagerApp.getInstance()?.getSharedPreferences("utrace_timeout", Context.MODE_PRIVATE)
    }

    /**
     * This holder and the one below are set together inside the synchronized block of
     * initConfigSp; volatile lets the unlocked outer null check see that write.
     */
    @Volatile
    private var configEditHolder: SharedPreferences.Editor? = null
    @Volatile
    private var configSpHolder: SharedPreferences? = null
    /**
     * A single editor, created once and reused by every start-time write and removal.
     */
    private val startTimeEditor: SharedPreferences.Editor? by lazy {
        startTimeSp?.edit()
    }
    private val configEditor: SharedPreferences.Editor?
        get() {
            initConfigSp()
            return configEditHolder
        }

    private val configSp: SharedPreferences?
        get() {
            initConfigSp()
            return configSpHolder
        }

    @JvmStatic
    internal fun checkCloudProperties(key: String): Boolean {
        // For example, key "foo" becomes "CloudProperties_foo", the same form that
        // putCloudProperties writes.
        val k = CLOUD_PROPERTIES + "_" + key
        return configSp?.contains(k) == true
    }

    @JvmStatic
    internal fun getCloudList(name: String): ArrayList<String> {
        // Splits the comma-joined string written by putCloudList, so "a,b" gives [a, b].
        return configSp?.getString(name, null)?.let { str ->
            ArrayList(str.split(","))
        } ?: ArrayList()
    }

    @JvmStatic
    internal fun getCloudProperties(key: String, default: String): String {
        return configSp?.getString("$CLOUD_PROPERTIES" + "_" + key, default) ?: default
    }

    @JvmStatic
    internal fun getCloudSampleRateList(name: String): List<SampleRate> {
        // Each stored entry is split at its first comma, so "cpu,0.5" gives SampleRate("cpu",
        // 0.5); entries whose text after that comma is not a number are dropped.
        val result = configSp?.getStringSet(name, null)?.mapNotNull {
            val idx = it.indexOf(",")
            val value = it.substring(idx + 1).toDoubleOrNull()
            if (value != null) {
                SampleRate(it.substring(0, idx), value)
            } else {
                null
            }
        }?.toList()
        return result ?: ArrayList()
    }

    @JvmStatic
    private fun initConfigSp() {
        // Double-checked locking: the outer check skips the lock once the file is open. While the
        // user is locked, or when opening fails, the holders stay null and the next call tries
        // again.
        if (configSpHolder == null) {
            if (isUserUnlocked()) {
                synchronized(SpUtil) {
                    if (configSpHolder == null) {
                        kotlin.runCatching {
                            context?.getSharedPreferences("utrace_config", Context.MODE_PRIVATE)
                        }.onFailure {
                            Logs.d(TAG, "initConfigSp() exception=$it")
                        }.getOrNull()
                            .also {
                                configSpHolder = it
                                configEditHolder = it?.edit()
                            }
                    }
                }
            }
        }
    }

    @JvmStatic
    internal fun getInt(key: String, defValue: Int): Int {
        // runCatching turns any read failure, such as a value stored under this key with another
        // type, into defValue.
        return kotlin.runCatching {
            configSp?.getInt(key, defValue) ?: defValue
        }.getOrDefault(defValue)
    }

    @JvmStatic
    internal fun getLong(key: String, defValue: Long): Long {
        return kotlin.runCatching {
            configSp?.getLong(key, defValue) ?: defValue
        }.getOrDefault(defValue)
    }

    @JvmStatic
    internal fun getString(key: String, default: String): String {
        return kotlin.runCatching {
            configSp?.getString(key, default) ?: default
        }.getOrDefault(default)
    }

    @JvmStatic
    internal fun getTraceStartTime(traceId: String, defValue: Long = 0): Long {
        return startTimeSp?.getLong(traceId, defValue) ?: defValue
    }

    @JvmStatic
    internal fun putCloudList(list: List<String>, name: String) {
        list.stream()
        // An empty list removes the key and commits the removal on the shared editor.
        if (list.isEmpty()) {
            configEditor?.remove(name)?.commit()
            return
        }
        // Each item is appended with a trailing comma and the last comma is then deleted, so [a,
        // b] becomes "a,b," and then "a,b".
        val sb = StringBuilder()
        list.forEach {
            sb.append(it).append(",")
        }

        sb.deleteCharAt(sb.length - 1)
        configEditor?.putString(name, sb.toString())
        configEditor?.commit()
    }

    @JvmStatic
    internal fun putCloudProperties(key: String, value: String) {
        configEditor?.putString(CLOUD_PROPERTIES + "_" + key, value)
        configEditor?.commit()
    }

    @JvmStatic
    internal fun putCloudSampleRateList(sampleList: List<SampleRate>, name: String) {
        if (sampleList.isEmpty()) {
            configEditor?.remove(name)?.commit()
            return
        }
        // SampleRate("cpu", 0.5) becomes "cpu,0.5", the form getCloudSampleRateList parses; toSet
        // keeps identical entries only once.
        val sampleStringSet = sampleList.map {
            "${it.keyword},${it.sampleRate}"
        }.toSet()

        configEditor?.putStringSet(name, sampleStringSet)
        configEditor?.commit()
    }

    @JvmStatic
    internal fun putInt(key: String, value: Int) {
        configEditor?.putInt(key, value)?.commit()
    }

    @JvmStatic
    internal fun putLong(key: String, value: Long) {
        configEditor?.putLong(key, value)?.commit()
    }

    @JvmStatic
    internal fun putString(key: String, value: String) {
        configEditor?.putString(key, value)?.commit()
    }

    @JvmStatic
    internal fun putTraceStartTime(traceId: String, time: Long) {
        startTimeEditor?.putLong(traceId, time)?.commit()
    }

    @JvmStatic
    fun remove(key: String) {
        configEditor?.remove(key)?.commit()
    }

    @JvmStatic
    fun removeAllCloudProperties() {
        // Reading configSp first opens the file, so the holder editor can be used directly. It
        // matches the prefix without the underscore, and all removals go out in one commit.
        configSp?.all?.filter { it.key.startsWith(CLOUD_PROPERTIES) }
            ?.forEach {
                configEditHolder?.remove(it.key)
            }

        configEditHolder?.commit()
    }

    @JvmStatic
    internal fun removeTraceStartTime(traceId: String) {
        startTimeEditor?.remove(traceId)?.commit()
    }
}
