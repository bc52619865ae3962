package app.groupcard.scene

/**
 * 比较数据大小.
 *
 */
internal object LeadingNumberComparator : (String, String) -> Int {
    /**
     * 比较数据。
     *
     * @param key1 key1 比较数据1
     * @param key2 key2 比较数据2
     * @return -1 key1小于key2 1 key1不小于key2.
     */
    override fun invoke(key1: String, key2: String): Int {
        // parseLong throws NumberFormatException when the extracted part is not a valid Long.
        val number1: Long =
            java.lang.Long.parseLong(
                key1.split("_").first(),
            )
        val number2: Long =
            java.lang.Long.parseLong(
                key2.split("_").first(),
            )
        // Never returns 0; equal numbers give 1, so equal keys do not compare as equal.
        return if (number1 < number2) -1 else 1
    }
}
