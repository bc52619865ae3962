package com.garsatia.server.connect.message

/***
 * 用于请求同步的消息对象类
 *
 */
class RequestSyncMessage(
    val deviceId: String, // 发送方的deviceId
    val version: String // 发送方的version
) : Message(TYPE_REQUEST_SYNC)
