// Stand-in for the host's seedling SDK bean of a seedling service's config (its name, description, preview, app, entrances and size), which can't be had: the fields that the plug-in fills in.
package com.oplus.seedling.sdk.serviceconfig

data class SeedlingConfig(
    val serviceId: String?,
    val name: String?,
    val des: String?,
    val previewImgUri: String?,
    val packageName: String?,
    val supportEntrance: Int,
    val size: Int,
    val extraData: Map<String, Any?>?,
) {
    var groupTitle: String? = null
}
