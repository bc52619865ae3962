package summary

import app.traffic.TrafficData
import app.traffic.UsageDurationData

/**
 * 用机业务的源数据：各子业务在拉取时各自填入的那一部分（用机时长、流量）
 */
data class DeviceNormalSummary(
    @JvmField var dataBean: UsageDurationData? = null,
    @JvmField var trafficData: TrafficData? = null
)
