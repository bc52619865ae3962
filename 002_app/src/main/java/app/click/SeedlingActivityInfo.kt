/*
 * Click target data: viewTag is required; the other fields default to null, and isSystemService
 * defaults to false.
 */
package app.click

data class SeedlingActivityInfo(
    var viewTag: String,
    val serviceId: String? = null,
    val uri: String? = null,
    val params: String? = null,
    val data: String? = null,
    var packageName: String? = null,
    var isSystemService: Boolean? = false,
    val flag: String? = null,
)
