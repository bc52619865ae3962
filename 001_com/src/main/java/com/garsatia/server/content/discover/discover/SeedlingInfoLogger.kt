/*
 * Holds a cache entry and a stored info; invoking it builds a message pairing their supportEntry
 * values.
 */
package com.garsatia.server.content.discover.discover

import app.seedling.SeedlingCacheInfo
import com.garsatia.server.repository.db.service_govern_db.entity.SeedlingInfo

class SeedlingInfoLogger(@JvmField val seedling: SeedlingCacheInfo, @JvmField val info: SeedlingInfo) : () -> Any? {
    override fun invoke(): Any? = "findSeedling result:${seedling.supportEntry} ${info.supportEntry}"
}
