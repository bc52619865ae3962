/*
 * Builds a CardConfigInfo from the card service's protobuf message, copying each field across one
 * to one.
 */
@file:JvmName("CardConfigInfoKt")

package garsatia.app.bean

import garsatia.content.nano.CardConfigInfoListProto

private const val BASE_ENTRY_ONE = 1

/** A card config as the card service publishes it. */
fun CardConfigInfo.Companion.fromProto(
    proto: CardConfigInfoListProto.CardConfigInfoProto
): CardConfigInfo = CardConfigInfo(
    type = proto.type,
    name = proto.name,
    desc = proto.desc,
    size = proto.size,
    packageName = proto.packageName,
    componentName = proto.componentName,
    category = proto.category,
    settingUrl = proto.settingUrl,
    serviceId = proto.serviceId,
).apply {
    // These three fields are not constructor parameters, so apply assigns them right after
    // construction.
    instantCardUrl = proto.instantCardUrl
    preview = proto.preview
    supportSuperChannel = proto.supportSuperChannel
}
