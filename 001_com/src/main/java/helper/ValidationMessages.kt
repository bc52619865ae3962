package helper

/** The message of a failed Room schema check: the table, the expected schema and the one found. */
object ValidationMessages {
    @JvmStatic
    fun build(table: String, expected: Any?, found: String, existing: Any?): String =
        table + expected + found + existing
}
