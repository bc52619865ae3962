package ids

import com.oplus.stdid.sdk.StdIdSdk

/** The device's standard ids (4 DUID, 8 OUID) from the id SDK; empty when it has none. */
object IdHelper {
    @JvmStatic
    fun getId(type: Int, name: String): String = StdIdSdk.queryId(type, name) ?: ""
}
