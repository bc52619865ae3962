// Stand-in for the host's seedling SDK bean of a card's parsed UI data, which can't be had: the fields that the card framework fills in and the SDK's client reads, and the raw data it keeps.
package com.oplus.seedling.sdk.seedling

import android.graphics.Bitmap

data class SeedlingUIData(
    val icon: Bitmap? = null,
    val title: String? = null,
    val des: String? = null,
    val isMilestone: Boolean = false,
    val importance: Int = 0,
    val shouldShowInEntrance: Boolean = false,
    val requestHideStatusBar: Boolean = false,
    val interactionData: Any? = null,
    val voiceContent: String? = null,
    var category: Any? = null,
    var rootNode: Any? = null,
    var rawDataMap: Map<String, Any?>? = null,
    var remoteViewUIData: RemoteViewUIData? = null,
    /** The card's remind level (0: none), which a live card's service may not raise. */
    var remindLevel: Int = 0,
    /** The data's extra actions and the app that it comes from. */
    val extensibleActionMap: Map<String, Any?>? = null,
    val dataSourcePkgName: String? = null,
) {
    private var rawData: ByteArray? = null

    /** Keeps the card's data bytes that this was parsed from. */
    fun setData(bytes: ByteArray) {
        rawData = bytes
    }

    fun getData(): ByteArray? = rawData
}
