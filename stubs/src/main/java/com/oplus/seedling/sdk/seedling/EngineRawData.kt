// Stand-in for the host's seedling SDK bean of a raw resource that a card's engine parsed (an image's type, source and bytes), which can't be had: the fields that the card framework fills in.
package com.oplus.seedling.sdk.seedling

data class EngineRawData(val type: String, val path: String, val data: ByteArray?)
