package com.oplus.nearx.track.internal.ext

import android.os.Bundle

/**
 * Bundle reads that give a default instead of throwing on a missing key or a value of another
 * type.
 */
fun Bundle.getStringValue(key: String): String? = runCatching { getString(key) }.getOrNull()

fun Bundle.getLongValue(key: String, default: Long = 0L): Long = runCatching { getLong(key, default) }.getOrDefault(default)

fun Bundle.getIntValue(key: String, default: Int = 0): Int = runCatching { getInt(key, default) }.getOrDefault(default)

@Suppress("UNCHECKED_CAST")
fun <T> Bundle.getListValue(key: String): List<T>? = runCatching { get(key) as? List<T> }.getOrNull()

fun getBundleInt(default: Int, key: String, bundle: Bundle): Int = bundle.getIntValue(key, default)

fun getBundleStringArrayList(bundle: Bundle, key: String): ArrayList<String>? =
    runCatching { bundle.getStringArrayList(key) }.getOrNull()
