package com.oplus.ums.card.configuration.data.entity

import com.oplus.ums.card.common.trimOrNull

/**
 * Seedling卡片配置数据类，用于保存从本地配置读取的Seedling卡片配置信息。
 *
 * @property groupTitle 分组标题
 * @property groupIcon 分组图标
 * @property name 卡片名称
 * @property desc 卡片描述
 * @property preview 预览图
 * @property size 卡片尺寸
 * @property packageName 应用包名
 * @property componentName 组件名
 * @property displayArea 显示区域
 * @property loadingIcon 加载时显示的图标
 * @property loadingBgIcon 加载时显示的背景图标
 * @property supportActiveUpdate 是否支持主动更新
 * @property minActiveUpdateInterval 最小主动更新间隔（分钟）
 * @property serviceId 服务ID
 * @property loadFailImage 加载失败时显示的图片
 * @property loadFailDp 加载失败时使用的dp
 * @property skeletonDarkImage 骨架屏暗黑模式图片
 * @property skeletonImage 骨架屏图片
 * @property settingUrl 设置页面URL
 * @property darkPreview 暗黑模式预览图
 */
data class SeedlingLocalCardConfig(
    val groupTitle: String = "",
    val groupIcon: String = "",
    val name: String = "",
    val desc: String = "",
    val preview: String = "",
    val size: Int = 0,
    val packageName: String = "",
    val componentName: String = "",
    val displayArea: Int = 0,
    val loadingIcon: String = "",
    val loadingBgIcon: String = "",
    val supportActiveUpdate: Boolean = false,
    //0: 代表每次读取
    //>0: 代表最小间隔多少分钟
    //- 1: 代表到当天0点
    val minActiveUpdateInterval: Int = -1,
    val serviceId: String = "",
    val loadFailImage: String = "",
    val loadFailDp: String = "",
    val skeletonDarkImage: String = "",
    val skeletonImage: String = "",
    val settingUrl: String = "",
    val darkPreview: String = ""
) {
    override fun toString(): String {
        return "SeedlingLocalCardConfig(groupTitle=$groupTitle, groupIcon=$groupIcon, name='$name', desc='$desc', preview=$preview, " +
                "size=$size, packageName='${packageName.trimOrNull()}', componentName='${componentName.trimOrNull()}', displayArea=$displayArea, loadingIcon=$loadingIcon, " +
                "loadingBgIcon=$loadingBgIcon, supportActiveUpdate=$supportActiveUpdate, minActiveUpdateInterval=$minActiveUpdateInterval," +
                "serviceId='$serviceId', loadFailImage='$loadFailImage', loadFailDp='$loadFailDp', skeletonDarkImage='$skeletonDarkImage', skeletonImage='$skeletonImage', " +
                "settingUrl='$settingUrl', darkPreview='$darkPreview')"
    }
}
