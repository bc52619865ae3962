/*
 * Groups the keyframes that animate one named parameter of a node, plus optional channel
 * expressions.
 */
package com.oplus.vfxsdk.common

import androidx.annotation.Keep
import selrilio.AnimPopListener
import selrilio.PropertyUpdater

/**
 * The generated equals compares animKeys by array reference, not by content.
 */
@Keep
internal data class AnimLine(
    val nodeId: String,
    val key: String,
    val name: String,
    val type: ParamOwner,
    val index: Int,
    val lastTime: Float,
    val animKeys: Array<AnimKeyFrame>,
    var channelData: Expressions?
) {
    // Callbacks attached after construction; not part of equals/hashCode/toString.
    var update: PropertyUpdater? = null
    var pop: AnimPopListener? = null
}
