package com.oplus.shortcuts.api

import android.net.Uri

/** Content URIs of the shortcuts app's news provider, which serves the AI-news topics. */
object ApiUris {
    @JvmField
    val baseUri: Uri = Uri.parse("content://com.coloros.shortcuts.lab.provider")
}
