package util

/** Turns a dimension in pixels into the whole pixels that a stroke or size setter takes. */
object DpConverter {
    @JvmStatic
    fun round(px: Float): Int = Math.round(px)

    /** Rounds up, so that a fractional stroke is never drawn thinner than asked. */
    @JvmStatic
    fun toIntPixelCeil(px: Float): Int = Math.ceil(px.toDouble()).toInt()
}
