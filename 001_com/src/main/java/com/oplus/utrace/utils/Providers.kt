package com.oplus.utrace.utils

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri

/**
 * Content provider helpers.
 */
object Providers {
    /** The content URI of this app's provider of the given class, null when it is not declared. */
    fun resolveUriWithClass(context: Context, providerClass: Class<*>): Uri? = runCatching {
        val info = context.packageManager.getProviderInfo(ComponentName(context, providerClass), PackageManager.GET_META_DATA)
        info.authority?.split(";")?.firstOrNull()?.let { Uri.parse("content://$it") }
    }.getOrNull()
}
