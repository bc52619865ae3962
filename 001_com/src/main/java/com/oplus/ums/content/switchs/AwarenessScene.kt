package com.oplus.ums.content.switchs

/**
 * What made a [SettingsSynchronizer] sync: a change of the settings' packages.
 */
enum class AwarenessScene {
    SETTING
}
