package com.oplus.ums.card.configuration.data.entity

/**
 * RPK卡片配置数据类，用于保存从本地配置读取的RPK卡片配置信息。
 *
 * @property groupTitle 分组标题
 * @property groupIcon 分组图标
 * @property type 卡片类型
 * @property name 卡片名称
 * @property desc 卡片描述
 * @property preview 预览图
 * @property size 卡片尺寸，默认为2
 * @property packageName 应用包名
 * @property componentName 组件名
 * @property resizable 是否可调整大小
 * @property instantMinEngineVer 即时应用最低引擎版本
 * @property settingUrl 设置页面URL
 * @property displayArea 显示区域
 * @property loadingIcon 加载时显示的图标
 * @property loadingBgIcon 加载时显示的背景图标
 * @property dependentPackage 依赖的包名
 * @property priority 优先级
 * @property protocol 协议
 * @property reservedFlag 保留标志位
 * @property path 卡片路径
 * @property serviceId 服务ID
 * @property instantVersion 即时应用版本号
 * @property instantLoadStrategy 即时应用加载策略
 * @property groupId 分组ID
 * @property groupOrder 分组的排序
 * @property orderInGroup 在分组中的顺序
 * @property supportActiveUpdate 是否支持主动更新
 * @property minActiveUpdateInterval 最小主动更新间隔（分钟）
 * @property defaultSubscribed 默认订阅状态（0=默认不订阅，1=默认订阅）
 * @property childModel 子卡片模式（0=单卡片，1=父卡片，2=子卡片）
 * @property minColorOSVer 最低ColorOS版本
 * @property confidential 是否保密
 * @property updateTime 更新时间
 * @property versionCode 版本号
 * @property versionName 版本名称
 * @property materialPreview 材质预览
 * @property distributeType 分发类型
 */
data class RpkLocalCardConfig(
    val groupTitle: String = "",
    val groupIcon: String = "",
    val type: Int = -1,
    val name: String = "",
    val desc: String = "",
    val preview: String = "",
    val size: Int = 2,
    val packageName: String = "",
    val componentName: String = "",
    val resizable: Boolean = false,
    val instantMinEngineVer: Int = 0,
    val settingUrl: String = "",
    val displayArea: Int = 0,
    val loadingIcon: String = "",
    val loadingBgIcon: String = "",
    val dependentPackage: String = "",
    val priority: Int = 10,
    val protocol: Int = 1,
    val reservedFlag: Int = 0,
    val path: String = "",
    val serviceId: String = "",
    val instantVersion: Long = 0L,
    val instantLoadStrategy: Int = 0,
    val groupId: String = "",
    val groupOrder: Int = 0,
    val orderInGroup: Int = 0,
    val supportActiveUpdate: Boolean = false,
    //0: 代表每次读取
    //>0: 代表最小间隔多少分钟
    //- 1: 代表到当天0点
    val minActiveUpdateInterval: Int = 0,
    /**
     *  默认是否订阅:0=默认不订阅,1=默认订阅
     */
    val defaultSubscribed: Int = 0,
    /**
     * 0 单卡片
     * 1 子卡片父卡
     * 2 子卡片子卡
     */
    val childModel: Int = 0,
    val minColorOSVer: Int = 0,
    val confidential: Boolean = false,
    val updateTime: Long = 0,
    val versionCode: Long = 0,
    val versionName: String = "",
    val materialPreview: String = "",
    val distributeType: String = ""
) {
    class Builder {
        var minActiveUpdateInterval: Int = 0
        var defaultSubscribed: Int = 0
        var childModel: Int = 0
        var minColorOSVer: Int = 0
        var confidential: Boolean = false
        var updateTime: Long = 0
        var versionCode: Long = 0
        var resizable: Boolean = false
        var instantMinEngineVer: Int = 0
        var displayArea: Int = 0
        var reservedFlag: Int = 0
        var instantVersion: Long = 0
        var instantLoadStrategy: Int = 0
        var groupOrder: Int = 0
        var orderInGroup: Int = 0
        var supportActiveUpdate: Boolean = false
        var groupTitle = ""
        var groupIcon = ""
        var type: Int = -1
        var name = ""
        var desc = ""
        var preview = ""
        var priority: Int = 10
        var size: Int = -1
        var packageName = ""
        var componentName = ""
        var settingUrl = ""
        var loadingIcon: String = ""
        var loadingBgIcon: String = ""
        var dependentPackage: String = ""
        var protocol: Int = 1
        var path: String = ""
        var serviceId: String = ""
        var groupId: String = ""
        var versionName: String = ""
        var materialPreview: String = ""
        var distributeType: String = ""

        //兜底，当size未被赋值时，采用该值，取不到则采用默认值
        var sizeFallback: Int = -1

        fun build(): RpkLocalCardConfig = RpkLocalCardConfig(
            groupTitle = groupTitle,
            groupIcon = groupIcon,
            type = type,
            name = name,
            desc = desc,
            preview = preview,
            size = if (size != -1) size else if (sizeFallback != -1) sizeFallback else 2,
            packageName = packageName,
            componentName = componentName,
            resizable = resizable,
            instantMinEngineVer = instantMinEngineVer,
            settingUrl = settingUrl,
            displayArea = displayArea,
            loadingIcon = loadingIcon,
            loadingBgIcon = loadingBgIcon,
            dependentPackage = dependentPackage,
            priority = priority,
            protocol = protocol,
            reservedFlag = reservedFlag,
            path = path,
            serviceId = serviceId,
            instantVersion = instantVersion,
            instantLoadStrategy = instantLoadStrategy,
            groupId = groupId,
            groupOrder = groupOrder,
            orderInGroup = orderInGroup,
            supportActiveUpdate = supportActiveUpdate,
            minActiveUpdateInterval = minActiveUpdateInterval,
            defaultSubscribed = defaultSubscribed,
            childModel = childModel,
            minColorOSVer = minColorOSVer,
            confidential = confidential,
            updateTime = updateTime,
            versionCode = versionCode,
            versionName = versionName,
            materialPreview = materialPreview,
            distributeType = distributeType
        )
    }
}
