package com.garsatia.server.connect.api

import com.garsatia.server.connect.message.Message

/***
 * 设备连接成功后的消息回调
 *
 */
interface IMessageCallback {
    /***
     * 接收消息
     * @param deviceId 发送消息的设备Id
     * @param message 消息内容
     */
    fun receiveMessage(deviceId: String, message: Message)
}
