package util

/** Reads the numeric tokens of a card's click config, such as an intent flag given as "268435456". */
object CalendarDataCollector {
    fun isNumber(str: String): Boolean = toNumber(str) != null

    fun toNumber(str: String): Int? = str.trim().toIntOrNull()
}
