/*
 * Builds one shared Retrofit client on first access of ApiService, backed by an OkHttp client
 * whose application interceptors run in the order added (switch, device info, sign, encrypt, HTTP
 * exception) before its network interceptors for logging and cloud version checking. Bodies pass
 * through GsonConverterFactory2. It sends String request values unchanged, serializes other values
 * to UTF-8 JSON with Gson, and parses responses with Gson, yielding null when parsing throws.
 * createSeedlingApi builds service proxies from that one client. Base URL, log level and limits
 * are fixed at init, so later changes to ServiceConfig.isTest or the debug config have no effect.
 */
package com.garsatia.server.network

import context.AppContextHolder
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonIOException
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.connect.ploy.http.SeedlingApi
import com.garsatia.server.lifemanager.cloudconfig.TangramConfigManager
import netconfig.MediaTypes
import config.ServiceConfig
import java.io.IOException
import java.io.OutputStreamWriter
import java.lang.reflect.Type
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import network.interceptor.CloudVersionCheckerInterceptor
import network.interceptor.DeviceInfoInterceptor
import network.interceptor.EncryptInterceptor
import network.interceptor.EnhancedSwitchInterceptor
import network.interceptor.HttpExceptionInterceptor
import network.interceptor.HttpLoggerAdapter
import network.interceptor.SignInterceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import okio.Buffer
import retrofit2.Converter
import retrofit2.Retrofit

object ApiService {

    /**
     * Assigned once in init; every proxy from createSeedlingApi shares it, and with it one
     * connection pool and dispatcher.
     */
    val retrofit: Retrofit
    private val okHttpClient: OkHttpClient
    /**
     * Charset used by GsonRequestBodyConverter when writing JSON text into its buffer.
     */
    val charset: Charset = Charset.forName("UTF-8")

    init {
        // Gson with InnerTypeAdapter registered for Map
        val gson1 = GsonBuilder()
            .registerTypeAdapter(MutableMap::class.java, InnerTypeAdapter<Any>())
            .create()
        val appDataService = AppContextHolder
        val config = appDataService.getAppConfig()
        // The debug flag is read only here, once per process, so toggling it later does not change
        // logging.
        val level = if (config.debug) {
            HttpLoggingInterceptor.Level.BODY // Debug打印完整log
        } else {
            HttpLoggingInterceptor.Level.BASIC // Release包只打印关键字段
        }
        // Network interceptors run after all application interceptors, so the logger sees each
        // request after DeviceInfo, Sign and Encrypt interceptors have handled it. Only HTTP/1.1
        // is offered, so concurrent calls use separate connections rather than one multiplexed
        // one.
        okHttpClient =
            OkHttpClient.Builder().addInterceptor(EnhancedSwitchInterceptor())
                .addInterceptor(DeviceInfoInterceptor())
                .addInterceptor(SignInterceptor())
                .addInterceptor(
                    EncryptInterceptor(appDataService.getContext())
                )
                .addInterceptor(HttpExceptionInterceptor())
                .addNetworkInterceptor(
                    HttpLoggingInterceptor(HttpLoggerAdapter()).setLevel(level)
                )
                .addNetworkInterceptor(CloudVersionCheckerInterceptor(TangramConfigManager.configCtrl))
                .connectTimeout(3, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS) // 连接后读取数据的最长时间
                .protocols(listOf(Protocol.HTTP_1_1))
                .build()

        // set the dispatcher's request limit to 12
        okHttpClient.dispatcher.maxRequests = 12
        // Retrofit requires the base URL to end with a slash; relative paths in SeedlingApi
        // resolve beneath the capability segment.
        val build = Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(
                if (ServiceConfig.isTest) "https://capability-test.example/servicegov/capability/"
                else
                    "https://capability.example/servicegov/capability/"
            )
            .addConverterFactory(GsonConverterFactory2(Gson()))
            .build()

        retrofit = build
    }

    /**
     * Each call returns a new proxy, but all of them use the same retrofit and okHttpClient.
     */
    fun createSeedlingApi(): SeedlingApi {
        return retrofit.create(SeedlingApi::class.java)
    }

    /**
     * Neither method checks the type or annotations, so this factory accepts every body type and
     * any converter factory added after it would never be consulted.
     */
    class GsonConverterFactory2(private val gson: Gson) : Converter.Factory() {

        override fun requestBodyConverter(
            type: Type,
            parameterAnnotations: Array<Annotation>,
            methodAnnotations: Array<Annotation>,
            retrofit: Retrofit
        ): Converter<*, RequestBody> {
            // The adapter comes from the declared parameter type, not from the runtime class of
            // the value being sent.
            val typeToken = TypeToken.get(type)
            val typeAdapter = gson.getAdapter(typeToken)
            return GsonRequestBodyConverter(gson, typeAdapter)
        }

        override fun responseBodyConverter(
            type: Type,
            annotations: Array<Annotation>,
            retrofit: Retrofit
        ): Converter<ResponseBody, *> {
            val typeToken: TypeToken<*> = TypeToken.get(type)
            val typeAdapter = gson.getAdapter(typeToken)
            return GsonResponseBodyConverter(gson, typeAdapter)
        }
    }

    /**
     * Writes Int, Long, String and MutableMap as JSON strings of their toString text, e.g. Long 42
     * becomes "42"; null becomes JSON null.
     */
    class InnerTypeAdapter<T> : TypeAdapter<T?>() {

        override fun write(out: JsonWriter, value: T?) {
            value?.run {
                when (value) {
                    is Int, is Long, is String, is MutableMap<*, *> ->
                        out.value(value.toString())

                    else -> {
                        LogUtils2.w("ApiService", "InnerTypeAdapter value unsupport type")
                    }
                }
            } ?: run {
                LogUtils2.w("ApiService", "InnerTypeAdapter value is null")
                out.nullValue()
            }
        }

        override fun read(jsonReader: JsonReader?): T? {
            return null
        }
    }

    internal class GsonRequestBodyConverter<T> constructor(
        private val gson: Gson,
        private val adapter: TypeAdapter<T>
    ) : Converter<T, RequestBody> {

        @Throws(IOException::class)
        override fun convert(value: T): RequestBody? {
            // 对于String直接返回body
            if (value is String) {
                return value.toRequestBody(MediaTypes.JSON)
            }

            // 其他情况，返回body的字节串
            return Buffer()
                .let { buffer ->
                    val writer =
                        OutputStreamWriter(buffer.outputStream(), charset)
                    // newJsonWriter applies this Gson instance's settings such as null
                    // serialization and HTML escaping.
                    val jsonWriter = gson.newJsonWriter(writer)
                    adapter.write(jsonWriter, value)
                    // Closing flushes the OutputStreamWriter into the buffer; reading the buffer
                    // before this could miss buffered characters.
                    jsonWriter.close()
                    // Drains the whole buffer into an immutable byte string for the request body.
                    buffer.readByteString(buffer.size).toRequestBody(MediaTypes.JSON)
                }
        }
    }

    internal class GsonResponseBodyConverter<T> constructor(
        private val gson: Gson,
        private val adapter: TypeAdapter<T>
    ) : Converter<ResponseBody, T?> {

        @Throws(IOException::class)
        override fun convert(value: ResponseBody): T? {
            // charStream picks the charset from the response Content-Type, defaulting to UTF-8.
            val jsonReader = gson.newJsonReader(value.charStream())
            return value.use {
                // Any exception while parsing is logged and convert returns null, so the caller
                // gets a null body instead of an error; use still closes the response body on that
                // early return.
                val result = try {
                    adapter.read(jsonReader)
                } catch (e: Exception) {
                    LogUtils2.e("ApiService", "InnerResponseBodyConverter exception:$e")
                    return null
                }
                // Trailing content after one complete value, e.g. {"a":1}{"b":2}, throws
                // JsonIOException, which is not caught here, unlike parse failures.
                if (jsonReader.peek() !== JsonToken.END_DOCUMENT) {
                    throw JsonIOException("JSON document was not fully consumed.")
                }
                result
            }
        }
    }
}
