/*
 * Holds the parsed options in a plain class whose hand-written equals, hashCode and toString cover
 * all fifteen constructor properties, which gives it value semantics like a data class. DataUtils
 * builds instances from JSON, and empty() supplies the fallback when the options object cannot be
 * read. DataUtils never passes focusTimestamp, so the beans it builds keep null there. Several
 * properties are var, so an instance, and its hash, can change after it is created.
 */
package com.oplus.seedling.common.util

import androidx.annotation.Keep

/**
 * 封装数据中option字段内容的数据定义
 *
 * @property isMilestone 是否是里程碑
 * @property importance 重要性
 * @property isHideStatusBar 是否需要隐藏状态栏
 * @property dataSourcePkgName 数据来源包名
 * @property requestShowPanel 是否需要面板能力
 * @property notificationIdList 通知冲突id列表
 * @property showHostMap 管理胶囊显示容器的开关map
 * @property lockScreenShowHostMap 管理胶囊是否在锁屏显示容器的开关map
 * @property cancelPanelActionConfig 取消面板后底部灵动小组件的显示控制
 * @property panelActionConfigMap 底部灵动小组件操作按钮显示控制
 * @property pageId 页面的唯一标识
 * @property remindLevel 灵动态信息分级标识
 * @property shouldFocus 是否需要开启/关闭抢焦功能
 * @property focusTimestamp 焦点相关的时间戳
 * @property extensibleActionMap 扩展字段
 */
class OptionsBean(
    var isMilestone: Boolean,
    var importance: Int,
    var isHideStatusBar: Boolean,
    var dataSourcePkgName: String?,
    var requestShowPanel: Boolean?,
    val notificationIdList: List<Int>? = null,
    val showHostMap: Map<Int, Boolean>? = null,
    val lockScreenShowHostMap: Map<Int, Boolean>? = null,
    val cancelPanelActionConfig: Int? = null,
    val panelActionConfigMap: Map<Int, Int>? = null,
    var pageId: String,
    val remindLevel: Int = 0,
    val shouldFocus: Boolean = false,
    val focusTimestamp: Long? = null,
    var extensibleActionMap: Map<String, Any>? = null
) {
    @Keep
    companion object {
        /**
         * The positional arguments fill the first twelve parameters in order, and shouldFocus and
         * focusTimestamp take their defaults. The result differs from what parseOptions("{}")
         * builds: importance is 0 rather than 1, cancelPanelActionConfig is null rather than -1,
         * and the collections are null rather than empty, so the two beans are not equal.
         */
        @JvmStatic
        fun empty() =
            OptionsBean(
                false,
                0,
                false,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                "",
                0,
                extensibleActionMap = null
            )
    }

    /**
     * Lists and maps are compared with their own equals, so equal entries match, but a null
     * collection never equals an empty one.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OptionsBean) return false

        if (isMilestone != other.isMilestone) return false
        if (importance != other.importance) return false
        if (isHideStatusBar != other.isHideStatusBar) return false
        if (dataSourcePkgName != other.dataSourcePkgName) return false
        if (requestShowPanel != other.requestShowPanel) return false
        if (notificationIdList != other.notificationIdList) return false
        if (showHostMap != other.showHostMap) return false
        if (lockScreenShowHostMap != other.lockScreenShowHostMap) return false
        if (cancelPanelActionConfig != other.cancelPanelActionConfig) return false
        if (panelActionConfigMap != other.panelActionConfigMap) return false
        if (pageId != other.pageId) return false
        if (remindLevel != other.remindLevel) return false
        if (shouldFocus != other.shouldFocus) return false
        if (focusTimestamp != other.focusTimestamp) return false
        if (extensibleActionMap != other.extensibleActionMap) return false

        return true
    }

    /**
     * Mixes the same fields that equals checks, using the factor 31 and counting null as 0, so
     * equal beans hash alike; changing a var of a bean held in a hash set or used as a map key
     * leaves it under a stale hash.
     */
    override fun hashCode(): Int {
        var result = isMilestone.hashCode()
        result = 31 * result + importance.hashCode()
        result = 31 * result + isHideStatusBar.hashCode()
        result = 31 * result + (dataSourcePkgName?.hashCode() ?: 0)
        result = 31 * result + (requestShowPanel?.hashCode() ?: 0)
        result = 31 * result + (notificationIdList?.hashCode() ?: 0)
        result = 31 * result + (showHostMap?.hashCode() ?: 0)
        result = 31 * result + (lockScreenShowHostMap?.hashCode() ?: 0)
        result = 31 * result + (cancelPanelActionConfig?.hashCode() ?: 0)
        result = 31 * result + (panelActionConfigMap?.hashCode() ?: 0)
        result = 31 * result + pageId.hashCode()
        result = 31 * result + remindLevel.hashCode()
        result = 31 * result + shouldFocus.hashCode()
        result = 31 * result + (focusTimestamp?.hashCode() ?: 0)
        result = 31 * result + (extensibleActionMap?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints every property in declaration order, with null shown as the text null.
     */
    override fun toString(): String {
        return "OptionsBean(" +
                "isMilestone=$isMilestone, " +
                "importance=$importance, " +
                "isHideStatusBar=$isHideStatusBar, " +
                "dataSourcePkgName=$dataSourcePkgName, " +
                "requestShowPanel=$requestShowPanel, " +
                "notificationIdList=$notificationIdList, " +
                "showHostMap=$showHostMap, " +
                "lockScreenShowHostMap=$lockScreenShowHostMap, " +
                "cancelPanelActionConfig=$cancelPanelActionConfig, " +
                "panelActionConfigMap=$panelActionConfigMap, " +
                "pageId=$pageId, " +
                "remindLevel=$remindLevel, " +
                "shouldFocus=$shouldFocus, " +
                "focusTimestamp=$focusTimestamp, " +
                "extensibleActionMap=$extensibleActionMap" +
                ")"
    }
}
