package com.oplus.ums.card.configuration.data.po

import androidx.annotation.Keep
import com.oplus.ums.card.configuration.data.entity.AppLimitVO

/**
 * One card of the preset card config asset (parsed by Gson), converted with [convertPresetCard].
 * [minColorOSVer] -1 and [deviceLimitOperation] 0 mean no limit.
 */
@Keep
data class PresetCardConfigPO(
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
    val minUiEngineVer: Int = -1,
    val supportActiveUpdate: Boolean = false,
    val minActiveUpdateInterval: Int = -1,
    val updatePriority: Int = 1,
    val maxUpdateFrequency: Int = 1,
    val operatingIcon: Int = 1,
    val settingUrl: String = "",
    val displayArea: Int = 0,
    val minWidth: Int = 0,
    val minHeight: Int = 0,
    val loadingIcon: String = "",
    val loadingBgIcon: String = "",
    val reservedFlag: Int = 0,
    val defaultSubscribed: Int = 0,
    val protocol: Int = 1,
    val dragonflyType: Int = 0,
    val dragonflySecure: Boolean = false,
    val dragonflyService: String = "",
    val instantCardUrl: String = "",
    val instantId: Int = -1,
    val instantUrl: String = "",
    val instantAccountBindUrl: String = "",
    val instantProviderId: Int = -1,
    val instantProviderName: String = "",
    val childModel: Int = 1,
    val instantMinEngineVer: Int = 0,
    val priority: Int = 10,
    val serviceId: String = "",
    val appVersionLimitOperation: Int = 1,
    val appVersionLimitList: List<String>? = null,
    val appLimit: AppLimitVO? = null,
    val minColorOSVer: Int = -1,
    val deviceLimitOperation: Int = 0,
    val deviceLimitList: List<String> = emptyList(),
)
