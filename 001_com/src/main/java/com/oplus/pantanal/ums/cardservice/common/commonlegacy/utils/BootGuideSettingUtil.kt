package com.oplus.pantanal.ums.cardservice.common.commonlegacy.utils

import android.provider.Settings
import com.oplus.ums.card.common.Injector

/**
 * The boot guide's settings that the card service hands to the assistant screen.
 */
object BootGuideSettingUtil {
    private const val LAUNCHER_CONFIG_UPDATE_TIME = "launcher_config_update_time"

    /** When the launcher's card configuration was last updated (ms), as the system setting records it; 0 if never. */
    val getLauncherConfigUpdateTime: Long
        get() = runCatching {
            Settings.System.getLong(Injector.context.contentResolver, LAUNCHER_CONFIG_UPDATE_TIME, 0L)
        }.getOrDefault(0L)
}
