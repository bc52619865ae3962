/*
 * Holds display details for one service. empty() gives a placeholder with blank strings and a null
 * icon, and Java can call it as a static method.
 */
package garsatia.decision

import android.graphics.drawable.Drawable
import androidx.annotation.Keep

@Keep
data class SeedlingServiceInfo(
    val serviceId: String,
    val name: String,
    val subDomain: String,
    val subDomainDesc: String,
    val icon: Drawable?,
) {
    @Keep
    companion object {
        @JvmStatic
        fun empty(): SeedlingServiceInfo = SeedlingServiceInfo("", "", "", "", null)
    }
}
