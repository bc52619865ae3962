package com.garsatia.server.repository.util

/** The log line of a card-config build: the service, the app version and the sizes asked for. */
class BriefResult(private val serviceId: String, private val appVersion: Long, private val supportSize: String) : () -> Any {
    override fun invoke(): Any = "buildCardConfigJson serviceId:$serviceId, appVersion:$appVersion, supportSize:$supportSize"
}
