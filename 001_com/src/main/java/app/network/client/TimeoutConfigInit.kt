/*
 * On first access to the object, builds a Gson that serializes BriefRequest with
 * BriefRequestSerializer and an OkHttpClient whose connect and write timeouts come from
 * NetworkConfigProvider in seconds. Its read timeout is zero, which OkHttp treats as unlimited.
 */
package app.network.client

import com.google.gson.GsonBuilder
import com.garsatia.teltavel.network.utils.BriefRequestSerializer
import aibrief.config.NetworkConfigProvider
import model.BriefRequest
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * 初始化静态资源
 */
object TimeoutConfigInit {
    init {
        initTimeoutConfig()
    }

    /**
     * Reads the current config anew on each call.
     */
    fun initTimeoutConfig() {
        // 初始化Gson
        val gson = GsonBuilder()
            .registerTypeAdapter(BriefRequest::class.java, BriefRequestSerializer())
            .create()

        // 初始化OkHttpClient
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(NetworkConfigProvider.getCurrentConfig().connectTimeout, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.SECONDS)
            .writeTimeout(NetworkConfigProvider.getCurrentConfig().writeTimeout, TimeUnit.SECONDS)
            .build()
    }
}
