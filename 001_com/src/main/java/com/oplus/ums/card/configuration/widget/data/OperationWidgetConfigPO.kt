package com.oplus.ums.card.configuration.widget.data

import androidx.annotation.Keep
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.data.vo.CardMaintainVo
import org.json.JSONObject

/**
 * One row of `operation_widget_cloud_config_v2`: an operation widget card from the cloud
 * configuration. The constructor order is the column order that the DAO reads and binds.
 */
@Keep
data class OperationWidgetConfigPO(
    val groupId: Int = -1,
    val groupTitle: String = "",
    val groupIcon: String = "",
    val groupOrder: Int = -1,
    val type: Int = -1,
    val name: String = "",
    val desc: String = "",
    val preview: String = "",
    val previewSw480: String = "",
    val size: Int = 2,
    val orderInGroup: Int = 0,
    val packageName: String = "",
    val componentName: String = "",
    val category: Int = 2,
    val resizable: Boolean = false,
    val operatingIcon: Int = 1,
    val displayArea: Int = 0,
    val minWidth: Int = 0,
    val minHeight: Int = 0,
    val loadingIcon: String = "",
    val loadingBgIcon: String = "",
    val reservedFlag: Int = 0,
    val defaultSubscribed: Int = 0,
    val protocol: Int = 1,
    val serviceId: String = "",
    val skeletonPicPath: String = "",
    val skeletonDarkPicPath: String = "",
    val loadFailPicPath: String = "",
    val loadFailDp: String = "",
    val showTitle: Int = 0,
    val extras: String = "",
    val cardCfgType: Int = 0,
    val preShowPkgName: String = "",
    val preShowPkgMinVersion: String = "",
    val priority: Int = 10,
    val cardMaintain: CardMaintainVo? = null,
) {
    /** The key that matches a widget provider: "packageName:componentName". */
    val configKey: String
        get() = "$packageName:$componentName"

    /** The widget provider class: the component name of the card. */
    val className: String
        get() = componentName

    /** Bit flags of the screens whose shortcut settings hide the widget, from [extras]. */
    val supportShortcutSetting: Int
        get() = extraInt("supportShortcutSetting")

    /** The screens the widget is offered on (0 all), from [extras]. */
    val modelSettings: Int
        get() = extraInt("modelSettings")

    /** The same card as a card config, with the fields that both forms hold. */
    fun asRawPO(): RawCardConfigPO = RawCardConfigPO(
        groupId = groupId, groupTitle = groupTitle, groupIcon = groupIcon, groupOrder = groupOrder,
        type = type, name = name, desc = desc, preview = preview, previewSw480 = previewSw480,
        size = size, orderInGroup = orderInGroup, packageName = packageName,
        componentName = componentName, category = category, resizable = resizable,
        operatingIcon = operatingIcon, displayArea = displayArea, minWidth = minWidth,
        minHeight = minHeight, loadingIcon = loadingIcon, loadingBgIcon = loadingBgIcon,
        reservedFlag = reservedFlag, defaultSubscribed = defaultSubscribed, protocol = protocol,
        priority = priority, serviceId = serviceId, skeletonPicPath = skeletonPicPath,
        skeletonDarkPicPath = skeletonDarkPicPath, loadFailPicPath = loadFailPicPath,
        loadFailDp = loadFailDp, showTitle = showTitle, cardMaintain = cardMaintain,
        extras = extras, cardCfgType = cardCfgType, preShowPkgName = preShowPkgName,
        preShowPkgMinVersion = preShowPkgMinVersion
    )

    private fun extraInt(key: String): Int =
        runCatching { JSONObject(extras).optInt(key, 0) }.getOrDefault(0)
}
