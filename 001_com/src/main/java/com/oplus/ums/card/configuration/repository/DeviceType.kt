package com.oplus.ums.card.configuration.repository

/**
 * Kind of device a card resource is made for; its token is the part of the asset file name that
 * marks the device.
 */
enum class DeviceType {
    PHONE,
    PAD;

    fun token(): String = name.lowercase()
}
