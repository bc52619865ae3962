package netconfig

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType

/**
 * Media types of the bodies that the network interceptors build.
 */
object MediaTypes {
    @JvmField
    val JSON: MediaType = "application/json; charset=utf-8".toMediaType()
}
