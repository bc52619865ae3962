/*
 * Builds a two-line log message for fillExtraList when invoked: the fill type, the valid type list
 * with its size, and then the size and types of the base cloud card configs.
 */
package com.oplus.ums.card.configuration.extras

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

internal class ExtraListLogMessage(
    val fillType: Int,
    val validTypeList: List<Int>,
    val baseCloudCardConfigs: List<RawCardConfigPO>,
) : () -> String {

    override fun invoke(): String {
        val validTypeListSize = validTypeList.size
        val baseCloudCardConfigsSize = baseCloudCardConfigs.size
        // Only each config's type is logged, so three configs of types 1, 4 and 4 print [1, 4, 4].
        val baseCloudCardTypeList = baseCloudCardConfigs.mapTo(mutableListOf()) { it.type }

        return StringBuilder().append("fillExtraList(").append(fillType).append(")")
            .append("---validTypeList(").append(validTypeListSize).append("): ").append(
                validTypeList
            ).append("\n").append("---baseCloudCardConfigs(").append(baseCloudCardConfigsSize)
            .append("): ").append(baseCloudCardTypeList).toString()
    }
}
