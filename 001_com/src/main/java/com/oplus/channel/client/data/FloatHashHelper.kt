package com.oplus.channel.client.data

/**
 * Small maps for the channel's statistics events.
 */
object FloatHashHelper {
    @JvmStatic
    fun createMap(key: String, value: String): HashMap<String, String> = hashMapOf(key to value)
}
