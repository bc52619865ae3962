/*
 * Formats a two-value log message only when invoked. Kind 0 expects two lists and prints their
 * sizes, e.g. 5 before and 3 after filtering; other kinds expect two strings.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import java.io.Serializable

/**
 * 日志延迟加载类
 *
 */
class PairLogSupplier(val kind: Int, val first: Serializable, val second: Serializable) : Function0<Any?> {
    override fun invoke(): Any? {
        val result: Any? = when (kind) {
            0 -> "seedling local configs, before filter size: ${(first as List<*>).size}, after filter size: ${(second as List<*>).size}"
            else -> "parseBrandInfoBySubdomain:${first as String} ${second as String}"
        }
        return result
    }
}
