package com.oplus.ums.card.configuration.repository.cloud

/** Lazy log message: the cached rows of a sub-domain whose brand codes are asked for. */
class LocalEntitiesMessage(private val entities: List<*>, private val kind: Int) : () -> Any? {
    override fun invoke(): Any = "getBrandCodes($kind) localEntityList $entities"
}
