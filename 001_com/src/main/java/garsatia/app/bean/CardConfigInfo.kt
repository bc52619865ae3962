package garsatia.app.bean

/**
 * 一张卡片的配置：卡片类型、名称、尺寸、所属应用与组件、类别、服务 id，以及快应用卡片地址
 */
data class CardConfigInfo(
    val type: Int,
    val name: String = "",
    val desc: String = "",
    val size: Int = 0,
    val packageName: String = "",
    val componentName: String = "",
    val category: Int = 0,
    val serviceId: String = "",
    val instantCardUrl: String? = null,
    val supportSuperChannel: Boolean = false
)
