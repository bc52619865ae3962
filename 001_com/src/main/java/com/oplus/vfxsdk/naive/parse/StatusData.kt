/*
 * Pairs an untyped value with an untyped anim object; @Keep protects it from shrinking.
 */
package com.oplus.vfxsdk.naive.parse

import androidx.annotation.Keep

@Keep
data class StatusData(
    val value: Any,
    val anim: Any
)
