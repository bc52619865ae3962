package tools

import kotlin.random.Random

/** The keys that tell one card's start apart in the logs. */
object UniqueKeyUtils {
    private const val CHARS = "abcdefghijklmnopqrstuvwxyz0123456789"

    /** A random key of [length] letters and digits. */
    @JvmStatic
    fun generateKey(length: Int): String = String(CharArray(length) { CHARS[Random.nextInt(CHARS.length)] })

    /** The parts of a key joined into one. */
    @JvmStatic
    fun build(vararg parts: String?): String = parts.joinToString("_")
}
