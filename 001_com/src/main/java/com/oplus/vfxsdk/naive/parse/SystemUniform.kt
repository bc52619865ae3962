/*
 * Pairs a Uniform with a pass index; @Keep protects it from shrinking.
 */
package com.oplus.vfxsdk.naive.parse

import androidx.annotation.Keep
import com.oplus.vfxsdk.common.Uniform

@Keep
data class SystemUniform(val passIndex: Int, val uniform: Uniform)
