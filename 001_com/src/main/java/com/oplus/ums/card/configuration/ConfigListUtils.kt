/*
 * Parses and matches comma-separated config strings.
 */
package com.oplus.ums.card.configuration

/**
 * <pre>
 *     desc   :
 *     逗号分隔配置的通用解析及比对工具
 * </pre>
 */
object ConfigListUtils {

    fun trimOrNull(value: String?): String? = value?.trim()

    /**
     * 以逗号分隔配置的item，与targetItem比较是否相同
     * */
    fun containsItem(packagesConfig: String, targetItem: String) =
        packagesConfig.split(",").contains(targetItem)


    fun parseIntSet(distributeType: String): Set<Int> {
        // Entries that are not integers, including space-padded ones, are dropped. For example,
        // "1,x,2,2" gives {1, 2}.
        return distributeType.split(",").mapNotNull { it.toIntOrNull() }.toSet()
    }
}
