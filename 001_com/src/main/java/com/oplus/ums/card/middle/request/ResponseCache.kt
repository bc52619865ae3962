package com.oplus.ums.card.middle.request

import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import java.io.File
import java.security.MessageDigest

/**
 * The md5 interceptors' response cache: one successful reply per request URL, kept in [directory]
 * as its headers and its body.
 */
class ResponseCache(private val directory: File) {

    /** The stored reply to the request's URL, or null when none is stored. */
    @Synchronized
    fun get(request: Request): Response? {
        val key = key(request)
        val headerFile = File(directory, "$key.headers")
        val bodyFile = File(directory, "$key.body")
        if (!headerFile.isFile || !bodyFile.isFile) {
            return null
        }
        val headers = Headers.Builder().apply {
            headerFile.readLines().filter { it.contains(':') }.forEach { add(it) }
        }.build()
        return Response.Builder()
            .request(request)
            .protocol(Protocol.HTTP_1_1)
            .code(200)
            .message("OK")
            .headers(headers)
            .body(bodyFile.readBytes().toResponseBody(headers["Content-Type"]?.toMediaTypeOrNull()))
            .build()
    }

    /** Stores the reply and returns it with its body read into memory, so the caller can still read it. */
    @Synchronized
    fun put(response: Response): Response {
        val body = response.body ?: return response
        val mediaType = body.contentType()
        val bytes = body.bytes()
        val key = key(response.request)
        directory.mkdirs()
        File(directory, "$key.headers").writeText(
            response.headers.joinToString("\n") { (name, value) -> "$name: $value" },
        )
        File(directory, "$key.body").writeBytes(bytes)
        return response.newBuilder().body(bytes.toResponseBody(mediaType)).build()
    }

    private fun key(request: Request): String =
        MessageDigest.getInstance("MD5").digest(request.url.toString().toByteArray())
            .joinToString("") { "%02x".format(it) }
}
