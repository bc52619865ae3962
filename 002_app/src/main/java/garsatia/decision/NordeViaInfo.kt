/*
 * Holds the values that describe one service entry: its id, icon and name, plus integer flags for
 * entry support, service type, closing and the switch state.
 */
package garsatia.decision

import androidx.annotation.Keep

@Keep
data class NordeViaInfo(
    val serviceId: String?,
    /**
     * 开启天际线标识
     */
    val supportEntry: Int,
    /**
     * 天际线服务启动类型
     */
    val serviceType: Int,
    /**
     * 卡片icon url
     */
    val icon: String?,
    /**
     * 特性卡片name
     */
    val name: String?,
    /**
     * 天际线的开关
     */
    val closeEntry: Int,
    /**
     * 服务开关状态
     */
    val serviceSwitch: Int
)
