/*
 * Builds raw card configs from cloud card entries of a group, or checks which group a config
 * belongs to, through one function object whose mode picks the path. In mode 0, flatGroupCards
 * calls it once per card with the group order as extra, and the result copies group and card
 * fields, with a fixed default for each null. In other modes extra must be a Ref.ObjectRef.
 * Repeated calls on the same mapper share that ref, which keeps the group order of the first
 * matching config.
 */
package com.oplus.ums.card.configuration.data.entity

import android.text.TextUtils

import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.data.vo.CardMaintainVo
import com.oplus.ums.card.middle.utils.TimeUtils

import java.io.Serializable

import kotlin.jvm.internal.Ref

/**
 * Mode 0 maps a card of [group] to a [RawCardConfigPO], with [extra] as the group order.
 * Any other mode tests whether a config belongs to [group] and stores the first matching
 * group order in the [Ref.ObjectRef] passed as [extra].
 */
class GroupCardMapper(
    val group: NewCardGroupVO,
    val extra: Serializable?,
    val mode: Int
) : Function1<Any?, Any?> {
    override fun invoke(obj: Any?): Any? {
        // Starts true and is cleared only by a group id mismatch, so a non-zero-mode call returns
        // true exactly when the ids match.
        var ok = true
        return when (this.mode) {
            0 -> {
                // Mode 0 needs extra to be an Int or null and obj to be a NewCardVO, or the casts
                // throw ClassCastException; a null order gives groupOrder 0.
                val vo = extra as Int?
                val card = obj as NewCardVO
                // Null fields get the defaults written here: -1 for missing ids, intervals and
                // engine version, empty strings for text, and 0, 1 or 10 for flags and counts; a
                // seedlingEngineVerLimit of "abc" gives minUiEngineVer -1 through toIntOrNull, and
                // resizable is always false.
                val data = RawCardConfigPO(
                    groupId = group.id ?: -1,
                    groupTitle = group.name ?: "",
                    groupIcon = group.iconUrl ?: "",
                    groupOrder = vo ?: 0,
                    type = card.type,
                    name = card.name ?: "",
                    desc = card.desc ?: "",
                    preview = card.previewImage ?: "",
                    previewSw480 = card.previewWideScreenImage ?: "",
                    size = card.size,
                    orderInGroup = card.orderInGroup ?: 0,
                    packageName = card.packageName ?: "",
                    componentName = card.componentName ?: "",
                    category = card.category,
                    resizable = false,
                    minUiEngineVer = card.seedlingEngineVerLimit?.toIntOrNull() ?: -1,
                    supportActiveUpdate = card.supportActiveUpdate == 1,
                    minActiveUpdateInterval = card.minActiveUpdateInterval ?: -1,
                    updatePriority = card.updatePriority ?: 1,
                    maxUpdateFrequency = card.maxUpdateFrequency ?: 1,
                    operatingIcon = card.operationalIcon ?: 1,
                    settingUrl = card.settingUrl ?: "",
                    displayArea = card.platform ?: 0,
                    reservedFlag = card.reserved ?: 0,
                    defaultSubscribed = card.defaultSubscribeFlag ?: 0,
                    instantCardUrl = card.instantCard?.instantCardUrl ?: "",
                    instantId = card.instantCard?.instantId ?: -1,
                    instantUrl = card.instantCard?.instantUrl ?: "",
                    instantAccountBindUrl = card.instantCard?.instantAccountBindUrl ?: "",
                    instantProviderId = card.instantCard?.instantProviderId ?: -1,
                    instantProviderName = card.instantCard?.instantProviderName ?: "",
                    childModel = card.childModel ?: 1,
                    instantMinEngineVer = (card.instantCard?.instantMinEngineVer ?: "0").let { version ->
                        if (TextUtils.isEmpty(version)) {
                            // A null instantCard or version has already become "0" above, and an
                            // empty version also gives 0.
                            0
                        } else {
                            // A non-numeric version such as "1.2" throws NumberFormatException
                            // here, and the catch turns it into 0 so the mapping still completes.
                            try {
                                version.toInt()
                            } catch (e: NumberFormatException) {
                                0
                            }
                        }
                    },
                    priority = card.cardPriority ?: 10,
                    serviceId = card.serviceId ?: "",
                    appVersionLimitOperation = card.bizAppLimitDto?.op ?: 1,
                    appVersionLimitList = card.bizAppLimitDto?.list ?: listOf(),
                    skeletonPicPath = card.skeletonPicPath ?: "",
                    skeletonDarkPicPath = card.skeletonDarkPicPath ?: "",
                    loadFailPicPath = card.loadFailPicPath ?: "",
                    loadFailDp = card.loadFailDp ?: "",
                    showTitle = card.showTitle ?: 0,
                    identification = card.identification ?: "",
                    appLimit = card.appLimit,
                    cardMaintain = card.cardMaintain?.also { maintain ->
                        CardLogger.debugLazy("CloudCardConfigStore") {
                            "[card: ${card.name}] card maintain: $maintain"
                        }
                    }?.run {
                        // Start and end times are turned into milliseconds by
                        // TimeUtils.parseToMillis; a null cardMaintain skips both the debug log
                        // and this block and stays null.
                        CardMaintainVo(
                            style,
                            description,
                            TimeUtils.parseToMillis(startTime),
                            TimeUtils.parseToMillis(endTime)
                        )
                    },
                    darkPreview = card.previewDarkImageUrl ?: "",
                    materialPreview = card.materialPreImageUrl ?: "",
                    materialDarkPreview = card.materialPreDarkImageUrl ?: "",
                    distributeType = card.distributeType ?: "",
                    bizPkgName = group.pkgName ?: "",
                    extras = card.extendData ?: "",
                    preShowPkgName = card.cardPreviewConfig?.packageName ?: "",
                    preShowPkgMinVersion = card.cardPreviewConfig?.minVersion ?: ""
                )
                data
            }

            else -> {
                // Other modes need extra to be a Ref.ObjectRef and obj to be a RawCardConfigPO;
                // other types make the casts throw.
                val objRef = extra as Ref.ObjectRef<Any?>
                val data = obj as RawCardConfigPO
                if (group.id != data.groupId) ok = false
                // Only the first match writes the order, so matching configs with groupOrder 2 and
                // then 3 leave element at 2.
                if (objRef.element == null && ok) objRef.element = data.groupOrder
                ok
            }
        }
    }
}
