package com.oplus.nearx.track.internal.utils

import com.oplus.nearx.track.internal.storage.sp.SharePreferenceHelper

/**
 * The track types that the user enabled, as bits (types 1, 2 and 4), kept in the SDK's preferences
 * under "TRACK_TYPES_USER_DECIMAL".
 */
object TrackTypeHelper {
    @Volatile
    private var trackTypes = 0

    /** reads the enabled types again */
    @JvmStatic
    fun checkTrackType() {
        trackTypes = SharePreferenceHelper.getDefaultPreference().getInt("TRACK_TYPES_USER_DECIMAL", 0)
    }

    @JvmStatic
    fun getTrackTypeBinary(): Int = trackTypes

    /** the types whose bits are set, e.g. 6 gives [2, 4] */
    @JvmStatic
    fun parasTrackTypeList(types: Int): List<Int> = listOf(1, 2, 4).filter { types and it != 0 }
}
