/*
 * Builds a log message only when invoked: it collects each cached config's type in order, so
 * status 1 with two cached configs gives "getCacheOrPreset, status: 1, Cache size: 2, type: [A,
 * B]".
 */
package com.oplus.ums.card.configuration.repository.cloud

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

class CacheStatusLogSupplier(val status: Int, val cache: ArrayList<RawCardConfigPO>) : Function0<Any?> {
    override fun invoke(): Any? {
        val cacheTypes = ArrayList<Any?>(cache.size)
        for (config in cache) {
            cacheTypes.add(config.type)
        }
        val builder = StringBuilder("getCacheOrPreset, status: ")
        builder.append(status).append(", Cache size: ").append(cache.size).append(", type: ")
        return builder.append(cacheTypes).toString()
    }
}
