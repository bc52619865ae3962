// Stand-in for the host's seedling SDK bean of one node of a card's parsed page (its type, id, attributes and children), which can't be had: the fields that the card framework fills in.
package com.oplus.seedling.sdk.seedling

data class EngineTreeNodeData(
    val type: String?,
    val id: String?,
    val attributes: Map<String, String>,
    val children: List<EngineTreeNodeData>,
)
