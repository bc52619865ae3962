package com.garsatia.server.connect.message

/***
 * 消息编码器，MessageEncoder将负责发送消息时，其他各种类型Message到数据流的转化
 *
 */
interface MessageEncoder {
    /***
     * 编码Message为raw数据流
     * @param message Message消息
     * @return 字节数组
     */
    fun encode(message: Message) : ByteArray
}
