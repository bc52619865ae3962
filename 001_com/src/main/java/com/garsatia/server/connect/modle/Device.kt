/*
 * Describes a peer device whose identity is its deviceId alone. Equals and hashCode ignore
 * account, name, IP and type. A device therefore stays equal to itself, and stays findable in hash
 * sets, when those mutable fields change.
 */
package com.garsatia.server.connect.modle

import java.util.Objects

/***
 * 设备的描述对象
 *
 */
data class Device(
    /***设备ID*/
    val deviceId: String,
    /***设备对应的用户ID*/
    var accountId: String? = null,
    /***设备名字*/
    var deviceName: String? = null,
    /***设备IP*/
    var deviceIp: String? = null,
    /***设备类型*/
    var type: DeviceType = DeviceType.UNDEFINED
) {
    companion object {
        /**
         * Sentinel device; any device whose deviceId is the string "null" compares equal to it.
         */
        val NULL: Device = Device("null")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return if (other == null || Device::class.java != other.javaClass) {
            false
        } else {
            val paramDevice = other as Device
            deviceId == paramDevice.deviceId
        }
    }

    override fun hashCode(): Int {
        return Objects.hash(deviceId)
    }

    override fun toString(): String {
        return "Device(deviceId=$deviceId, " +
                "accountId=$accountId, deviceName=$deviceName, " +
                "deviceIp=$deviceIp, type=$type)"
    }
}
