package app.display

import java.util.Locale

/**
 * Media times in milliseconds as the players' labels show them: "mm:ss", or "h:mm:ss" from one
 * hour on; a position takes the form of its total, so both labels keep one shape.
 */
object TimeFormatter {

    private const val HOUR_MS = 3_600_000L

    @JvmStatic
    fun format(timeMs: Long): String = format(timeMs, timeMs >= HOUR_MS)

    @JvmStatic
    fun formatTotal(totalMs: Long): String = format(totalMs)

    @JvmStatic
    fun formatProgress(positionMs: Long, totalMs: Long): String =
        format(positionMs, totalMs >= HOUR_MS || positionMs >= HOUR_MS)

    private fun format(timeMs: Long, withHours: Boolean): String {
        val totalSeconds = timeMs.coerceAtLeast(0L) / 1000
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60
        return if (withHours) {
            String.format(Locale.ROOT, "%d:%02d:%02d", minutes / 60, minutes % 60, seconds)
        } else {
            String.format(Locale.ROOT, "%02d:%02d", minutes, seconds)
        }
    }
}
