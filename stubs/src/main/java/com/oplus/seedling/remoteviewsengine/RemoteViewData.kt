// Stand-in for the remote-views card engine's bean of a card's parsed data, which can't be had: the fields that the card framework reads.
package com.oplus.seedling.remoteviewsengine

import android.graphics.Bitmap

class RemoteViewData(
    val version: Int,
    val icon: Bitmap?,
    val title: String?,
    val des: String?,
    val voiceContent: String?,
    val textDataMap: Map<String, TextData>?,
    val imageDataMap: Map<String, ImageData>?,
    val progressDataMap: Map<String, ProgressData>?,
    val extraMap: Map<String, Any?>?,
) {
    class TextData(val text: String?, val color: Int, val fontSize: Float)

    class ImageData(val data: Bitmap?)

    class ProgressData(val progressIcon: Bitmap?, val progressBackgroundColor: Int, val progressColor: Int, val progressPercent: Int)
}
