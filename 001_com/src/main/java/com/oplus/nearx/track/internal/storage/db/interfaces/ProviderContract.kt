package com.oplus.nearx.track.internal.storage.db.interfaces

import android.net.Uri
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper

/**
 * Where the event provider of the main process is reached: "<package>.Track.TrackEventProvider".
 */
object ProviderContract {
    @JvmStatic
    val AUTHORITY: String get() = GlobalConfigHelper.context.packageName + ".Track.TrackEventProvider"

    @JvmStatic
    val CONTENT_URI: Uri get() = Uri.parse("content://$AUTHORITY")
}
