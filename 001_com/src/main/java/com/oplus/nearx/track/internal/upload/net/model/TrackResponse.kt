/*
 * Holds the result of one upload call: status code, message, headers, raw body bytes, content
 * length and the config map. equals, hashCode and toString are written by hand so the ByteArray
 * body is compared, hashed and printed by its contents rather than by array identity.
 */
package com.oplus.nearx.track.internal.upload.net.model

/**
 * @Description  网络请求响应数据类
 *
 * @param code 响应码
 * @param message 内容消息
 * @param header 响应头
 * @param body  响应体
 * @param contentLength  内容长度
 *
 */
data class TrackResponse(
    val code: Int,
    val message: String,
    val header: Map<String, String>,
    val body: ByteArray,
    val contentLength: Long,
    val configs: Map<String, Any>
) {
    /**
     * Only exactly 200 counts as success; 201, 204 or any other 2xx code returns false.
     */
    fun isSuccess(): Boolean {
        return code == 200
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TrackResponse

        if (code != other.code) return false
        if (message != other.message) return false
        if (header != other.header) return false
        if (!body.contentEquals(other.body)) return false
        if (contentLength != other.contentLength) return false
        if (configs != other.configs) return false

        return true
    }

    override fun hashCode(): Int {
        var result = code
        result = 31 * result + message.hashCode()
        result = 31 * result + header.hashCode()
        // contentHashCode keeps hashing consistent with the contentEquals check in equals, so
        // equal bodies always give equal hashes.
        result = 31 * result + body.contentHashCode()
        result = 31 * result + contentLength.hashCode()
        result = 31 * result + configs.hashCode()
        return result
    }

    override fun toString(): String {
        return "TrackResponse(code=$code, message=$message, header=$header, body=${body.contentToString()}, contentLength=$contentLength, configs=$configs)"
    }


}
