/*
 * Immutable record of an app package's name, version name, version code and last update time.
 */
package app.oblaro

data class OblaRo(
    val packageName: String = "",
    val versionName: String = "",
    val versionCode: Long = 0L,
    val lastUpdateTime: Long = -1L)
