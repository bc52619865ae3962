package com.oplus.nearx.track.internal.storage.db.interfaces

import android.net.Uri
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper

/**
 * Where the upload process's track provider is reached: "<package>.Track.TrackProvider".
 */
object TrackProviderContract {
    @JvmStatic
    val AUTHORITY: String get() = GlobalConfigHelper.context.packageName + ".Track.TrackProvider"

    @JvmStatic
    val CONTENT_URI: Uri get() = Uri.parse("content://$AUTHORITY")
}
