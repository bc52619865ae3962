/*
 * Shared core helpers: a lazily started core looper and handler, descriptions of the current
 * binder caller, and copy-on-replace edits for maps and JSON objects. It also provides lenient
 * string-to-number parsing.
 */
package com.oplus.utrace.core.utils

import android.os.Binder
import android.os.Handler
import android.os.Looper
import com.oplus.utrace.core.develop.UTraceDevelopFactory
import com.oplus.utrace.utils.startNewLooper
import org.json.JSONObject

private const val TAG = "UTrace.Core.Utils"

val debugOrDeveloping by lazy { UTraceDevelopFactory.developer.isDeveloping }

/**
 * The looper thread is started on first access; `SwitchUtils` posts its app-feature lookup to the
 * handler built on it.
 */
val coreLooper: Looper by lazy { startNewLooper("UTrace.Core.Main") }

val coreHandler by lazy { Handler(coreLooper) }

/**
 * Recomputed on every access from the binder calling UID, so it reflects the caller only while an
 * incoming binder call is being handled.
 */
val callingPkg get() = CallingPackageSupplier.instance.getCallingPackage(Binder.getCallingUid())

val callingDesc get() = "$callingPkg(PID=${Binder.getCallingPid()})"

/**
 * Only replaces an existing key and returns a new map; an absent key returns the same map without
 * inserting.
 */
inline fun <K, V> Map<K, V>.replaceWith(key: K, value: V): Map<K, V> =
    if (key in this) plus(key to value) else this

inline fun <K, V> Map<K, V>.replaceWithIf(ifTrue: Boolean, key: K, value: V): Map<K, V> =
    if (ifTrue && key in this) plus(key to value) else this

inline fun JSONObject.replaceWith(key: String, value: Any): JSONObject {
    return if (has(key)) {
        val keyList = ArrayList<String>().apply {
            val iterator = keys()
            while (iterator.hasNext()) {
                add(iterator.next())
            }
        }
        // Copies the listed names into a new object before `put`, so the receiver itself is left
        // unmodified.
        JSONObject(this, keyList.toTypedArray()).also { it.put(key, value) }
    } else {
        this
    }
}

/**
 * Parses through `Double`, so "12.7" gives 12 and "abc" gives `defVal`; out-of-range values clamp,
 * for example "1e10" gives `Int.MAX_VALUE`.
 */
fun String.optInt(defVal: Int? = null): Int? = toDoubleOrNull()?.toInt() ?: defVal

fun String.optLong(defVal: Long? = null): Long? = toDoubleOrNull()?.toLong() ?: defVal
