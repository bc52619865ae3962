package com.garsatia.server.connect.message

import java.io.UnsupportedEncodingException

/**
 * 消息解码器，MessageDecoder将负责接收器接收到的原始消息解码为Message的工作
 *
 */
interface MessageDecoder {
    /**
     * 解码raw消息
     *
     * @param rawMessage raw消息
     * @return 具体的消息对象
     */
    @Throws(UnsupportedEncodingException::class)
    fun decode(rawMessage: ByteArray): Message
}
