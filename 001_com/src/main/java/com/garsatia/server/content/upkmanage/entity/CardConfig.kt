package com.garsatia.server.content.upkmanage.entity

import com.google.gson.JsonElement

/**
 * A upk's assets/card-config.json: the card's click actions, the host that shows it and the events
 * the host lets through, kept on the installed row as JSON text. Written from its callers.
 */
class CardConfig(
    val clicks: JsonElement? = null,
    val host: Host? = null,
    val eventWhiteList: JsonElement? = null
) {
    class Host(val packageName: String? = null, val componentName: String? = null)
}
