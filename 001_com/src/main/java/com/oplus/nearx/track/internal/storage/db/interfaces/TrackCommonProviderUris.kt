/*
 * Builds the authority and content URI of TrackCommonProvider from the current app's package name,
 * recomputed on every read.
 */
package com.oplus.nearx.track.internal.storage.db.interfaces

import android.net.Uri
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper

/**
 * Where TrackCommonProvider is reached: "<package>.Track.TrackCommonProvider".
 */
object TrackCommonProviderUris {
    @JvmStatic
    val AUTHORITY: String get() = GlobalConfigHelper.context.packageName + ".Track.TrackCommonProvider"

    @JvmStatic
    val URI: Uri get() = Uri.parse("content://$AUTHORITY")
}
