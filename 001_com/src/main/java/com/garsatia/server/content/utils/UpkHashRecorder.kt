package com.garsatia.server.content.utils

/** The hash of the upk installed for each service, to tell whether the card service now offers another one. */
object UpkHashRecorder {
    val hashMap = HashMap<String, String?>()

    @Synchronized
    fun isHashChanged(serviceId: String, upkHash: String?): Boolean = hashMap[serviceId] != upkHash
}
