/*
 * Holds one card's configuration: group placement, display, update limits, provider identity and
 * preview assets, each with a default so a partly filled record can still be built. As a data
 * class it gets equals, hashCode and copy generated from every constructor parameter. Only
 * toString is overridden: the package name, component name and business package name first go
 * through the imported trimOrNull helpers, which the comments mark as masking, and only then are
 * they written into the text.
 */
package com.oplus.ums.card.configuration.data.po

import com.oplus.ums.card.common.StringMaskUtils
import com.oplus.ums.card.common.trimOrNull
import com.oplus.ums.card.configuration.data.vo.CardMaintainVo

// 卡片配置
data class CardConfigPo(
    val groupId: Int = -1, // 分组ID
    val groupTitle: String = "", // 分组标题
    val groupIcon: String = "", // 分组图标
    val groupOrder: Int = -1, // 分组顺序
    val type: Int = -1, // 卡片服务类型
    val name: String = "", // 卡片名称
    val desc: String = "", // 卡片描述
    val preview: String = "", // 卡片预览图
    val previewSw480: String = "", // 卡片预览图
    val size: Int = 2,                  // 卡片尺寸
    val orderInGroup: Int = 0, // 分组内卡片的顺序
    val packageName: String = "", // 卡片提供方包名
    val componentName: String = "", // 卡片组件
    val category: Int = 2, // 卡片类型
    val resizable: Boolean = false, // 尺寸是否可调整
    val minUiEngineVer: Int = -1, // 最小Engine库版本
    val supportActiveUpdate: Boolean = false, // 是否支持App动态刷新
    val minActiveUpdateInterval: Int = -1, // 最小App动态刷新时间间隔
    val updatePriority: Int = 1, // 更新优先级
    val maxUpdateFrequency: Int = 1, // 每天更新最大限制次数
    val operatingIcon: Int = 1, // 卡片数据更新动画
    val settingUrl: String = "", // 设置页面scheme
    val displayArea: Int = 0, // 卡片显示区域
    val minWidth: Int = 0, // 卡片最小宽度
    val minHeight: Int = 0, // 卡片最小高度
    val loadingIcon: String = "", // 卡片loading图标地址
    val loadingBgIcon: String = "", // 卡片loading背景图标地址
    val reservedFlag: Int = 0,
    val defaultSubscribed: Int = 0, // 是否默认订阅
    val childModel: Int = 1,
    val protocol: Int = 1, // 卡片绑定协议
    val serviceId: String = "",
    val dragonflyType: Int = 0,
    val dragonflySecure: Boolean = false,
    val dragonflyService: String = "",
    val skeletonPicPath: String = "", // 骨架屏图片地址
    val skeletonDarkPicPath: String = "", // 骨架屏图片地址(暗模式)
    val loadFailPicPath: String = "",
    val loadFailDp: String = "",
    val showTitle: Int = 0, // 是否展示标题
    val miniAppIcon: String = "",
    val isDarkStyle: Boolean = false,
    val showWhenLocked: Boolean = false,
    val instantCardUrl: String = "",
    val identification: String = "",
    val cardMaintain: CardMaintainVo? = null,
    val darkPreview: String = "", // 卡片暗夜模式预览图
    val materialPreview: String = "", // 卡片预览图
    val materialDarkPreview: String = "", // 卡片暗夜模式预览图
    val distributeType: String = "", // 卡片所需安装包的下发方式
    val bizPkgName: String = "", // 业务方包名
    val extras: String = "", // 额外字段
    val priority: Int = 10 // 默认优先级为10
) {
    // Replaces the generated data class toString. The string is built by hand in constructor
    // order, so a new constructor parameter will not show up in the text unless a line for it is
    // added here. equals, hashCode and copy still pick up new parameters on their own. Only the
    // three values below are altered before output. Every other field, URLs and paths included, is
    // printed exactly as stored.
    override fun toString(): String {
        // 脱敏处理
        val maskedPackageName = StringMaskUtils.trimOrNull(packageName)
        // componentName goes through the same StringMaskUtils member as packageName. Changing that
        // member changes how both fields print.
        val maskedComponentName = StringMaskUtils.trimOrNull(componentName)
        // bizPkgName uses the imported trimOrNull extension, not the StringMaskUtils member. These
        // are separate imported symbols, so changing one does not change the other. If the call
        // returns null, the string template prints the text null inside the quotes.
        val maskedBizPackageName = bizPkgName.trimOrNull()

        // The label is spelled CardConfigPO, which differs in case from the class name, so log
        // searches must use that exact text. String fields are wrapped in single quotes and
        // numbers and booleans are not. cardMaintain is printed through its own toString, or as
        // null when it is absent, the default.
        return "CardConfigPO(" +
                "groupId=$groupId, " +
                "groupTitle='$groupTitle', " +
                "groupIcon='$groupIcon', " +
                "groupOrder=$groupOrder, " +
                "type=$type, " +
                "name='$name', " +
                "desc='$desc', " +
                "preview='$preview', " +
                "previewSw480='$previewSw480', " +
                "size=$size, " +
                "orderInGroup=$orderInGroup, " +
                "packageName='$maskedPackageName', " +  // 脱敏处理
                "componentName='$maskedComponentName', " +  // 脱敏处理
                "category=$category, " +
                "resizable=$resizable, " +
                "minUiEngineVer=$minUiEngineVer, " +
                "supportActiveUpdate=$supportActiveUpdate, " +
                "minActiveUpdateInterval=$minActiveUpdateInterval, " +
                "updatePriority=$updatePriority, " +
                "maxUpdateFrequency=$maxUpdateFrequency, " +
                "operatingIcon=$operatingIcon, " +
                "settingUrl='$settingUrl', " +
                "displayArea=$displayArea, " +
                "minWidth=$minWidth, " +
                "minHeight=$minHeight, " +
                "loadingIcon='$loadingIcon', " +
                "loadingBgIcon='$loadingBgIcon', " +
                "reservedFlag=$reservedFlag, " +
                "defaultSubscribed=$defaultSubscribed, " +
                "childModel=$childModel, " +
                "protocol=$protocol, " +
                "serviceId='$serviceId', " +
                "dragonflyType=$dragonflyType, " +
                "dragonflySecure=$dragonflySecure, " +
                "dragonflyService='$dragonflyService', " +
                "skeletonPicPath='$skeletonPicPath', " +
                "skeletonDarkPicPath='$skeletonDarkPicPath', " +
                "loadFailPicPath='$loadFailPicPath', " +
                "loadFailDp='$loadFailDp', " +
                "showTitle=$showTitle, " +
                "miniAppIcon='$miniAppIcon', " +
                "isDarkStyle=$isDarkStyle, " +
                "showWhenLocked=$showWhenLocked, " +
                "instantCardUrl='$instantCardUrl', " +
                "identification='$identification', " +
                "cardMaintain=$cardMaintain, " +
                "darkPreview='$darkPreview'," +
                "materialPreview='$materialPreview', " +
                "materialDarkPreview='$materialDarkPreview', " +
                "distributeType='$distributeType', " +
                "bizPkgName='$maskedBizPackageName', " +  // 脱敏处理
                "extras='$extras', " +
                "priority=$priority"
    }
}
