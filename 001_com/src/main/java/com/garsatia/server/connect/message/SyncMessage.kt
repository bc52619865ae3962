package com.garsatia.server.connect.message

import app.service.entity.ServiceEntity

/***
 * 用于增量同步或全量同步的消息对象类
 *
 */
class SyncMessage(
    var list: List<ServiceEntity> = emptyList(),
    var entity: ServiceEntity? = null,
    var version: String = "0",
    messageType: Int = 0,
    var replyDeviceId: String? = null,
) : Message(messageType)
