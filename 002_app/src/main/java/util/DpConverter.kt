package util

/** Turns a dimension in pixels into the whole pixels that a stroke or size setter takes. */
object DpConverter {
    @JvmStatic
    fun round(px: Float): Int = Math.round(px)
}
