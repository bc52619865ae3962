/*
 * Builds and holds the single Retrofit service used for brief requests. It combines a Gson
 * instance that serializes BriefRequest with BriefRequestSerializer, an OkHttpClient configured
 * from NetworkConfigProvider, and a Retrofit built on both. Construction runs once, when the
 * object is first touched. initClients can be called again to rebuild everything from the current
 * configuration.
 */
package app.network.client

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.garsatia.teltavel.network.utils.BriefRequestSerializer
import app.network.interceptor.BriefHeaderInterceptor
import app.network.interceptor.LoggingInterceptor
import app.network.interceptor.RetryInterceptor
import aibrief.config.NetworkConfigProvider
import com.oplus.ums.common.env.UmsEnv
import api.BriefApiService
import model.BriefRequest
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object BriefApiClient {
    private lateinit var okHttpClient: OkHttpClient
    private lateinit var retrofit: Retrofit
    private lateinit var gson: Gson
    lateinit var apiService: BriefApiService

    /**
     * A null application context makes requireNotNull throw here, which fails the object's
     * initialization, so later accesses to BriefApiClient fail as well.
     */
    init {
        initClients()
    }

    fun initClients() {
        // 初始化Gson
        gson = GsonBuilder()
            .registerTypeAdapter(BriefRequest::class.java, BriefRequestSerializer())
            .create()

        // 初始化OkHttpClient，要求应用上下文可用
        requireNotNull(UmsEnv.getApplicationContext())

        // Application interceptors run in the order added, so the header interceptor wraps
        // logging, which wraps retry. Timeouts are in seconds, while the pool keep-alive is in
        // minutes.
        val builder = OkHttpClient.Builder()
            .addInterceptor(BriefHeaderInterceptor())
            .addInterceptor(LoggingInterceptor(NetworkConfigProvider.getCurrentConfig().logEnabled))
            .addInterceptor(RetryInterceptor(NetworkConfigProvider.getCurrentConfig().maxRetries))
            .connectTimeout(NetworkConfigProvider.getCurrentConfig().connectTimeout, TimeUnit.SECONDS)
            .readTimeout(NetworkConfigProvider.getCurrentConfig().readTimeout, TimeUnit.SECONDS)
            .writeTimeout(NetworkConfigProvider.getCurrentConfig().writeTimeout, TimeUnit.SECONDS)
            .connectionPool(ConnectionPool(NetworkConfigProvider.getCurrentConfig().maxIdleConnections, NetworkConfigProvider.getCurrentConfig().keepAliveDuration, TimeUnit.MINUTES))
            .retryOnConnectionFailure(true)

        okHttpClient = builder.build()

        // 初始化Retrofit
        retrofit = Retrofit.Builder()
            .baseUrl(NetworkConfigProvider.getCurrentConfig().baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        // Reassigned on every initClients call; callers holding an earlier apiService keep using
        // the old client.
        apiService = retrofit.create(BriefApiService::class.java)
    }
}
