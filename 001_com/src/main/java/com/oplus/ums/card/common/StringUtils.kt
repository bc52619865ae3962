/*
 * Small string helpers for trimming, joining non-empty parts and lenient int parsing.
 */
package com.oplus.ums.card.common

/**
 * trim一下，判空
 */
fun String?.trimOrNull(): String? {
    // Blank input trims to an empty string; only null input returns null.
    return this?.trim()
}
/**
 * 拼接非空字符串
 */
inline fun String.joinNonEmpty(vararg block: () -> String?): String {
    // The receiver is the separator: ",".joinNonEmpty({ "a" }, { null }, { "" }, { "b" }) gives
    // "a,b".
    return block.map { it() }
        .filter { !it.isNullOrEmpty() }
        .joinToString(this)
}



/**
 * 字符串转换为Int，转换失败返回[defaultValue]
 *
 * @param defaultValue 失败时默认值
 */
fun parseIntOrDefault(defaultValue: Int, value: String?): Int {
    return value?.toIntOrNull() ?: defaultValue
}
