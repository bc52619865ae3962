package com.oplus.ums.card.configuration.repository.local.impl

/** Lazy log message: the cache rows parsed from the cloud's answer. */
class ParsedEntitiesMessage(private val entities: List<*>, private val kind: Int) : () -> Any? {
    override fun invoke(): Any = "getFromCloud($kind) subdomainEntityList = $entities"
}
