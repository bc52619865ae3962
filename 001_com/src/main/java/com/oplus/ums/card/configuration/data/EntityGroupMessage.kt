package com.oplus.ums.card.configuration.data

/** Lazy log message: the cached rows of one sub-domain that wait for the version check. */
class EntityGroupMessage(private val entities: List<*>, private val kind: Int) : () -> Any? {
    override fun invoke(): Any = "checkQueryResponse($kind) subdomainServiceEntityList = $entities"
}
