package seedling

// 服务卡底座创建服务卡信息类
data class SeedlingIntent(
    /**
     * 数据获取时间
     */
    val timestamp: Long,
    /**
     * 跳转路径
     */
    val action: String,
    /**
     * 打开方式
     */
    val flag: Int,
    /**
     * data信息
     */
    val data: String?,
    /**
     * options信息
     */
    val options: String?,
    /**
     * 服务卡options信息
     */
    val seedlingCardOptions: String?,
    /**
     * 服务卡实例化ID
     */
    val instanceId: Long?,
    /**
     * 服务实例ID
     */
    val serviceInstanceId: String?,
    /**
     * 是否支持多例
     */
    val isSupportMultiInstance: Boolean,
)
