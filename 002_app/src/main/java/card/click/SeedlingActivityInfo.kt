/*
 * Plain holder; viewTag, packageName and isSystemService are reassignable, all other fields fixed.
 */
package card.click

data class SeedlingActivityInfo(
    var viewTag:String,
    val serviceId: String? = null,
    val uri: String? = null,
    val params: String? = null,
    val data: String? = null,
    var packageName: String? = null,
    var isSystemService: Boolean? = false,
)
