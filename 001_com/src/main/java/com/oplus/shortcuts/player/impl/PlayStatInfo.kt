/*
 * Holds stat context strings, each defaulting to empty.
 */
package com.oplus.shortcuts.player.impl

data class PlayStatInfo(
    val from: String = "",//来源
    val trigger: String = "",//触发类型
    val instance: String = "",
)
