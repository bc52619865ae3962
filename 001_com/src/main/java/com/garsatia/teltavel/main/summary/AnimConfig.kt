package com.garsatia.teltavel.main.summary

/**
 * Tuning values of the summary animation, looked up by name; a name that no one has set gives
 * the caller's default.
 */
object AnimConfig {
    private val values = HashMap<String, Int>()

    fun getInt(name: String, default: Int): Int = values[name] ?: default
}
