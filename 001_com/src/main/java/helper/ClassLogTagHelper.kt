package helper

/**
 * Formats values for the track reports.
 */
object ClassLogTagHelper {

    /** The value as one line of report text: null gives "", line breaks become spaces. */
    @JvmStatic
    fun formatValue(value: String?): String = value.orEmpty().replace(Regex("[\\r\\n]+"), " ")
}
