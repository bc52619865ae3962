/*
 * Builds a log message from a list only when invoked, choosing the label by kind. Kind 0 reports
 * the list size and each RawCardConfigPO's type; kinds 1 to 3 and any other value print the list
 * as it stands.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

/**
 * 日志延迟加载类
 *
 */
class FilterResultSupplier(
    val objs: List<Any>,
    val kind: Int,
) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                // For three configs this yields "filtered result(3): [t1, t2, t3]", with the size
                // counted before mapping.
                val size = objs.size
                val filtered = ArrayList<Any?>(objs.size)
                for (item in objs) {
                    // Each item must be a RawCardConfigPO or the cast throws; its type is appended
                    // to filtered.
                    filtered.add((item as RawCardConfigPO).type)
                }
                "[filterSubscribeSeedingCardConfig] filtered result($size): $filtered"
            }
            1 -> "checkFeatureChangedPkgs : $objs"
            2 -> "findChangedSubdomains changeDomains1: $objs"
            3 -> "realNeedCheckPkgs: $objs"
            else -> "dealWithServiceClickOrShow: feedbackData: $objs"
        }
    }
}
