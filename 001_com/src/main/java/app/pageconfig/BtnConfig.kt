/*
 * Holds an optional button URL, which defaults to null.
 */
package app.pageconfig

data class BtnConfig(val btnUrl: String? = null)
