package com.garsatia.server.content.utils

import android.net.Uri
import com.garsatia.server.content.sdk.StaticSdk

/**
 * A provider URI in the form that reaches the provider of the user the SDK runs for
 * ("content://userId@authority/..."); unchanged when the host handed in no user context.
 * Written from its callers.
 */
object UriUtils {
    fun convert(uri: Uri): Uri {
        val userContext = StaticSdk.userContext ?: return uri
        val authority = uri.encodedAuthority ?: return uri
        if (authority.contains('@')) return uri
        return uri.buildUpon().encodedAuthority("${userContext.getUserId()}@$authority").build()
    }

    fun toUserUri(uri: Uri): Uri = convert(uri)
}

/** This uri as the provider of the user the SDK runs for serves it. */
fun Uri.getActualUri(): Uri = UriUtils.convert(this)
