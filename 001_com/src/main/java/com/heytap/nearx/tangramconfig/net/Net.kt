// Written from its callers: part of the bundled cloud-config SDK that the tree lacks.
package com.heytap.nearx.tangramconfig.net

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** A request to the config server: a GET, or a POST of the "body" parameter when there is one. */
class IRequest private constructor(
    val url: String,
    val params: Map<String, String>,
    val headers: Map<String, String>,
    val connectTimeout: Int,
    val readTimeout: Int
) {
    /**
     * The builder keeps everything in mutable maps and copies them on build, so it can go on to
     * make further requests without changing ones already built. A later addParams or addHeader
     * with the same key replaces the earlier value.
     */
    class Builder {
        private var url = ""
        private val params = LinkedHashMap<String, String>()
        private val headers = LinkedHashMap<String, String>()
        /**
         * Both timeouts default to ten seconds, in milliseconds, as HttpURLConnection takes them.
         * There, 0 means waiting without limit.
         */
        private var connectTimeout = 10_000
        private var readTimeout = 10_000

        fun url(url: String) = apply { this.url = url }
        fun addParams(key: String, value: String) = apply { params[key] = value }
        fun addHeader(key: String, value: String) = apply { headers[key] = value }

        /** Timeouts in ms; the write timeout (no such setting for a URL connection) is not used. */
        fun setTimeOut(connect: Int, read: Int, write: Int) = apply {
            connectTimeout = connect
            readTimeout = read
        }

        /**
         * toMap makes read-only snapshots in the LinkedHashMaps' insertion order, so headers are
         * set on the connection in the order they were added.
         */
        fun build() = IRequest(url, params.toMap(), headers.toMap(), connectTimeout, readTimeout)
    }
}

class IResponse(
    val code: Int,
    val message: String?,
    val header: Map<String, String>,
    private val body: ByteArray?,
    private val exception: Throwable? = null
) {
    /**
     * Only a 2xx code counts: 204 is a success, while 304, or the -1 that sendRequest gives for a
     * transport failure, is not.
     */
    val isSuccess: Boolean get() = code in 200..299

    /** The request failed before the server answered. */
    val isException: Boolean get() = exception != null

    fun body(): ByteArray? = body
}

interface ICloudHttpClient {
    fun sendRequest(request: IRequest): IResponse

    companion object {
        /** Sends the request over HttpURLConnection. */
        val DEFAULT: ICloudHttpClient = object : ICloudHttpClient {
            // Only the "body" parameter is sent: it goes out UTF-8 encoded as a POST, and without
            // it the request is a GET. An IOException becomes an IResponse with code -1 and the
            // exception instead of being thrown.
            override fun sendRequest(request: IRequest): IResponse {
                val connection = try {
                    URL(request.url).openConnection() as HttpURLConnection
                } catch (e: IOException) {
                    // A malformed URL fails here as MalformedURLException, a subclass of
                    // IOException, so it too becomes a -1 response, with no connection to close.
                    return IResponse(-1, e.message, emptyMap(), null, e)
                }
                return try {
                    connection.connectTimeout = request.connectTimeout
                    connection.readTimeout = request.readTimeout
                    request.headers.forEach { (k, v) -> connection.setRequestProperty(k, v) }
                    request.params["body"]?.let { body ->
                        connection.requestMethod = "POST"
                        connection.doOutput = true
                        // Writing the output stream starts the connection, so the headers, the
                        // method and doOutput must all be set before it.
                        connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                    }
                    val code = connection.responseCode
                    // For codes outside 2xx the server's error body is read from errorStream. That
                    // may be null, and then the body is null.
                    val stream = if (code in 200..299) connection.inputStream else connection.errorStream
                    val bytes = stream?.use { it.readBytes() }
                    // HttpURLConnection lists the status line under a null key, which is dropped
                    // here. Repeated headers are joined, so two values "a" and "b" become one
                    // entry "a,b".
                    val headers = connection.headerFields.filterKeys { it != null }
                        .mapValues { it.value.joinToString(",") }
                    IResponse(code, connection.responseMessage, headers, bytes)
                } catch (e: IOException) {
                    IResponse(-1, e.message, emptyMap(), null, e)
                } finally {
                    // disconnect runs after success and failure alike, once the body has been read
                    // fully into memory.
                    connection.disconnect()
                }
            }
        }
    }
}
