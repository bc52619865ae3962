package com.oplus.nearx.track.internal.utils

/** A device's place among the sampled ones: the same value in 0..100000 for the same device id. */
object SampleUtil {
    @JvmStatic
    fun getSampleValue(deviceId: String): Int = ((deviceId.hashCode().toLong() and 0xffffffffL) % 100001L).toInt()
}
