// Stand-in for the host's seedling SDK beans of a remote-views card's parsed UI data (its texts, images and progress bars by view id, and extras), which can't be had.
package com.oplus.seedling.sdk.seedling

import android.graphics.Bitmap

class RemoteViewUIData(
    val version: Int,
    val textMap: Map<String, RemoteViewText>?,
    val imageMap: Map<String, RemoteViewImage>?,
    val progressMap: Map<String, RemoteViewProgress>?,
    val extraMap: Map<String, Any?>?,
)

class RemoteViewText(val text: String?, val color: Int, val fontSize: Float)

class RemoteViewImage(val data: Bitmap?)

class RemoteViewProgress(val progressIcon: Bitmap?, val progressBackgroundColor: Int, val progressColor: Int, val progressPercent: Int)
