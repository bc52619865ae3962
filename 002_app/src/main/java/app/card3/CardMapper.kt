/*
 * Maps card protocol objects to app-side types and back. A card action becomes an outgoing
 * CardRequest, the items of a Message become CardConfigInfo objects, and a LayoutInfo becomes
 * CardUiData. Each function is a standalone extension that builds new objects, so they share no
 * state and need no call order.
 */
package app.card3

import com.oplus.seedling.datachannelserver.config.CardConfigInfo
import card.manager.CardAction2 as CardAction
import card.manager.CardUiData
import app.proto.Message2 as Message
import card.proto.CardRequest
import card.proto.LayoutInfo

/**
 * The action's type is stored as the request id, panelId goes into count, and layoutType goes into
 * the request's type field.
 */
fun CardAction.toCardRequest(panelId: Int, index: Int, layoutType: Int): CardRequest {
    return CardRequest().apply {
        id = this@toCardRequest.type
        this.index = index
        type = layoutType
        count = panelId
        val list = mutableListOf<CardRequest.CardParam>()
        // When params is null the request still gets an empty array, not null, because the list is
        // always converted. Entries keep their order and copy key and value unchanged.
        this@toCardRequest.params?.forEach {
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

/**
 * Config fields on the wire (Message2.Item): 1 type, 2 name, 3 group title, 4 level, 5 component,
 * 6 preview, 7 package, 8 mode, 9 flags, 10 loading icon, 11 preview sw480, 12 count, 13 visible,
 * 14 scale, 15 setting url, 16 width, 18 category, 19 group icon, 20 desc, 21 version, 22 weight,
 * 23 order, 24 loading background, 25 service id, 63 enabled.
 */
fun Message.toCardConfigInfos(execution: (CardConfigInfo) -> Unit): List<CardConfigInfo> {
    val list = mutableListOf<CardConfigInfo>()
    // When items is null the result is an empty list and execution is never called.
    this.items.orEmpty().forEach {
        val info = CardConfigInfo(
            it.type,
            it.label,
            it.tag,
            it.order,
            it.level,
            it.name,
            it.description,
            it.url,
            it.alias,
            it.mode,
            it.flags,
            it.host,
            it.path,
            it.count,
            it.visible,
            it.scale,
            it.extra,
            it.width,
            it.note,
            it.hint,
            it.version,
            it.weight,
            it.enabled,
            it.key,
            it.depth,
        )
        // The callback runs once per item, in item order, before that item is added. If it throws,
        // the whole conversion stops and no list is returned.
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
