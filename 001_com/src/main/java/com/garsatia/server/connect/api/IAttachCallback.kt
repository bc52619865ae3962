package com.garsatia.server.connect.api

import com.garsatia.server.connect.modle.Device

/**
 * Set up connect server callback
 *
 */
interface IAttachCallback {
    /***
     * 设备连接绑定回调
     * @param device 设备信息
     */
    fun onDeviceAttached(device: Device)

    /***
     * 设备断开连接解绑的回调
     * @param device 设备信息
     */
    fun onDeviceDetached(device: Device)
}
