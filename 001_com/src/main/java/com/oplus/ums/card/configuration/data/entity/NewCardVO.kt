package com.oplus.ums.card.configuration.data.entity

import androidx.annotation.Keep

/**
 * One card of a card group in the cloud response (card group list); fields absent from the
 * response stay null or take their defaults.
 */
@Keep
data class NewCardVO(
    val type: Int = -1,
    val name: String? = "",
    val desc: String? = "",
    val previewImage: String? = "",
    val previewWideScreenImage: String? = "",
    val size: Int = 2,
    val orderInGroup: Int? = 0,
    val packageName: String? = "",
    val componentName: String? = "",
    val category: Int = 2,
    val seedlingEngineVerLimit: String? = "",
    val supportActiveUpdate: Int? = 0,
    val minActiveUpdateInterval: Int? = -1,
    val updatePriority: Int? = 1,
    val maxUpdateFrequency: Int? = 1,
    val operationalIcon: Int? = 1,
    val settingUrl: String? = "",
    val platform: Int? = 0,
    val reserved: Int? = 0,
    val defaultSubscribeFlag: Int? = 0,
    val instantCard: InstantVO? = null,
    val childModel: Int? = 1,
    val cardPriority: Int? = 10,
    val serviceId: String? = "",
    val bizAppLimitDto: AppLimitDto? = null,
    val skeletonPicPath: String? = "",
    val skeletonDarkPicPath: String? = "",
    val loadFailPicPath: String? = "",
    val loadFailDp: String? = "",
    val showTitle: Int? = 0,
    val identification: String? = "",
    val appLimit: AppLimitVO? = null,
    val cardMaintain: CardMaintain? = null,
    val previewDarkImageUrl: String? = "",
    val materialPreImageUrl: String? = "",
    val materialPreDarkImageUrl: String? = "",
    val distributeType: String? = "",
    val extendData: String? = "",
    val cardPreviewConfig: CardPreviewConfig? = null,
)
