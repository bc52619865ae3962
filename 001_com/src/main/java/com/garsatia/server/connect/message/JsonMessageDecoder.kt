/*
 * Turns a gzip-compressed byte array into a Message. It inflates the bytes into a buffer and reads
 * them as UTF-8 JSON. It then parses that JSON twice: first as a plain Message to read its type,
 * then again into the subclass that the type selects.
 */
package com.garsatia.server.connect.message

import com.oplus.ums.common.utils.JsonUtils2
import com.oplus.ums.common.logger.LogUtils2

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.nio.charset.StandardCharsets
import java.util.zip.GZIPInputStream

/***
 * MessageDecoder的默认实现，使用Json数据Message
 *
 */
class JsonMessageDecoder : MessageDecoder {
    @Throws(UnsupportedEncodingException::class)
    override fun decode(rawMessage: ByteArray): Message {
        val inputStream = ByteArrayInputStream(rawMessage)
        val outputStream = ByteArrayOutputStream()
        var gzipInputStream: GZIPInputStream? = null
        try {
            // Building the GZIP stream reads the gzip header at once, so input that is not gzip
            // throws IOException here and the copy loop is skipped.
            gzipInputStream = GZIPInputStream(inputStream)
            var int: Int
            val buff = ByteArray(Message.LENGTH_BYTE)
            // Read returns how many bytes it filled, so only buff[0, int) is written; for example,
            // 2500 inflated bytes could arrive as 1024, 1024 and 452 before -1.
            while (gzipInputStream.read(buff).also { int = it } != -1) {
                outputStream.write(buff, 0, int)
            }
            outputStream.flush()
        } catch (e: IOException) {
            // After a failure, any bytes already copied stay in outputStream and are still parsed
            // below.
            LogUtils2.e("unpack error:" + e.message)
        } finally {
            try {
                gzipInputStream?.close()
            } catch (e: IOException) {
                LogUtils2.e("gzipInputStream close error:" + e.message)
            }
            try {
                // Closing a ByteArrayOutputStream has no effect, so toString below still returns
                // its contents.
                outputStream.close()
            } catch (e: IOException) {
                LogUtils2.e("gzipInputStream close error:" + e.message)
            }
        }
        val ms = outputStream.toString(StandardCharsets.UTF_8.toString())
        // This first pass reads only the shared type field to choose the concrete class.
        var jsonMessage: Message = JsonUtils2.fromJson<Message>(ms, Message::class.java) as Message
        jsonMessage = when (jsonMessage.type) {
            Message.TYPE_REQUEST_SYNC ->
                JsonUtils2.fromJson<RequestSyncMessage>(ms, RequestSyncMessage::class.java) as Message
            Message.TYPE_ADD_SYNC,
            Message.TYPE_ALL_SYNC ->
                JsonUtils2.fromJson<SyncMessage>(ms, SyncMessage::class.java) as Message
            // Delete sync decodes into the same SyncMessage class as add and all sync.
            Message.TYPE_DELETE_SYNC ->
                JsonUtils2.fromJson<SyncMessage>(ms, SyncMessage::class.java) as Message
            else -> jsonMessage
        }
        return jsonMessage
    }
}
