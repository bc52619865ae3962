package com.oplus.vfxsdk.common

/**
 * A named global animation: the lines it drives on the layers.
 */
class AnimatorValue internal constructor(val name: String, internal val animLines: List<AnimLine>)
