package com.garsatia.server.content.upkmanage.entity

/**
 * A UPK's config.json: the card template its cards use, "desktop" or "notification" (the values
 * that the service infos name too).
 */
data class UpkConfig(val useTemplate: String? = null) {
    companion object {
        /** The entity's use_template: 1 for the desktop template, 2 for the notification one, -1 for none. */
        @JvmStatic
        fun toUseTemplate(config: UpkConfig?): Int = when (config?.useTemplate) {
            "desktop" -> 1
            "notification" -> 2
            else -> -1
        }
    }
}
