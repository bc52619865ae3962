package app.card3

import com.oplus.seedling.datachannelserver.config.CardConfigInfo
import card.manager.CardAction
import card.manager.CardUiData
import app.proto.Message
import card.proto.CardRequest
import card.proto.LayoutInfo

fun CardAction.toCardRequest(panelId: Int, index: Int, layoutType: Int): CardRequest {
    return CardRequest().apply {
        id = this@toCardRequest.id
        this.index = index
        type = layoutType
        // The panel id goes into the count field, not a panel field, so a receiver reading count
        // gets the panel id here.
        count = panelId
        val list = mutableListOf<CardRequest.CardParam>()
        // Null extras produce an empty params array rather than a null one.
        this@toCardRequest.extras?.forEach {
            list.add(
                CardRequest.CardParam().apply {
                    key = it.key
                    value = it.value
                }
            )
        }
        params = list.toTypedArray()
    }
}

fun Message.toCardConfigInfos(execution: (CardConfigInfo) -> Unit): List<CardConfigInfo> {
    val list = mutableListOf<CardConfigInfo>()
    this.list.forEach {
        val info = CardConfigInfo(
            it.type,
            it.groupTitle,
            it.groupIcon,
            it.order,
            it.level,
            it.name,
            it.desc,
            it.preview,
            it.previewSw480,
            it.mode,
            it.flags,
            it.packageName,
            it.componentName,
            it.count,
            it.visible,
            it.scale,
            it.settingUrl,
            it.width,
            it.loadingIcon,
            it.loadingBgIcon,
            it.version,
            it.weight,
            it.enabled,
            it.serviceId
        )
        // The callback sees each info before it is added, so the returned list holds what the
        // callback left in it, in source order.
        execution(info)
        list.add(info)
    }
    return list
}

fun LayoutInfo.toCardLayout(layout: Int): CardUiData {
    return CardUiData(
        this.data, layout, this.idMaps?.takeIf { it.isNotEmpty() }?.associateTo(HashMap()) {
            it.key to it.value
        }, title, timestamp, flags, extra, visible, layoutName
    )
}
