package text

/** Joins a log text with the value that it names. */
object StringFormatter {
    @JvmStatic
    fun format(text: String, value: Any?): String = text + value

    @JvmStatic
    fun concat(text: String, value: Any?): String = text + value
}
