package com.oplus.utrace.core.cloud

/**
 * [getCloudConfigList] 配置或者新增需要接入的云控配置名称.
 *
 */
object CloudConfigUrl {

    /**
     * 云控正常配置格式
     * 格式 static final String PERFORMANCE_CONTROL = "performance_control":key和value一致
     */
    private const val PERFORMANCE_CONTROL = "performance_control"

    /**
     * 黑白名单统一接入
     * 格式 static final String FUNCTIONS_WL = "functions_wl":key和value一致
     */
    private const val FUNCTIONS_WL = "functions_wl"


    private const val PROPERTIES = "properties"

    private const val UTRACE = "UTrace"

    /**
     * Names of the cloud configs to request, in this order; the returned list is a fresh mutable
     * copy for each call.
     */
    @JvmStatic
    fun getCloudConfigList(): List<String> {
        val configs = mutableListOf<String>()
        configs.add(FUNCTIONS_WL)
        configs.add(PERFORMANCE_CONTROL)
        configs.add(PROPERTIES)
        configs.add(UTRACE)
        return configs;
    }
}
