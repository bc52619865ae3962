package app.defaultservice

/** A thrown error's stack as one text for an error report: the reporter's name, then a frame a line. */
object StackTraceFormatter {
    private const val MAX_FRAMES = 10

    fun format(tag: String, stackTrace: Array<StackTraceElement>): String =
        stackTrace.take(MAX_FRAMES).joinToString(separator = "\n", prefix = "$tag:\n") { "at $it" }
}
