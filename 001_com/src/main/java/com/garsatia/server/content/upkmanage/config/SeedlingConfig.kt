package com.garsatia.server.content.upkmanage.config

/** A card of an installed seedling service as the content SDK offers it to hosts: its name, picture, app, entrances and size. */
data class SeedlingConfig(
    val serviceId: String,
    val name: String?,
    val des: String?,
    val previewImgUri: String?,
    val packageName: String?,
    val supportEntrance: Int,
    val size: Int,
    val extraData: Map<String, Any?>?,
    val groupTitle: String?,
)
