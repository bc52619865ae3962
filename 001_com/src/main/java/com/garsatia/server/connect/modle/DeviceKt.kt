/*
 * Tests a device against the Device.NULL sentinel, which compares by deviceId only.
 */
@file:JvmName("DeviceKt")

package com.garsatia.server.connect.modle

fun Device.isNull(): Boolean {
    return this == Device.NULL
}
