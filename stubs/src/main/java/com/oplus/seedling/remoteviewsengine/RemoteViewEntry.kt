// Stand-in for the remote-views card engine's bean of what a card's view is bound to, which can't be had: the card's service, entrance, upk version, size, package, click intents, layout, first data and extras.
package com.oplus.seedling.remoteviewsengine

import android.content.Intent

class RemoteViewEntry(
    val serviceId: String,
    val entrance: Int,
    val versionCode: Int,
    val sizeName: String,
    val packageName: String?,
    val intentList: List<Intent>,
    val cardSize: Int,
    val cardLayout: String?,
    val initUiData: String?,
    val extraMap: Map<String, Any?>?,
)
