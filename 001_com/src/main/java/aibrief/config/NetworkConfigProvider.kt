package aibrief.config

/**
 * Settings of the brief server's client: where it is, its timeouts (seconds), retries, connection pool and the
 * public key that wraps the message key.
 */
data class NetworkConfig(
    val baseUrl: String = "http://localhost/",
    val connectTimeout: Long = 10L,
    val readTimeout: Long = 30L,
    val writeTimeout: Long = 10L,
    val maxRetries: Int = 3,
    val maxIdleConnections: Int = 5,
    val keepAliveDuration: Long = 5L,
    val logEnabled: Boolean = false,
    val publicKey: String = ""
)

/** Holds the brief client's current settings; BriefApiClient.initClients() applies a change. */
object NetworkConfigProvider {
    @Volatile
    private var currentConfig = NetworkConfig()

    fun getCurrentConfig(): NetworkConfig = currentConfig

    fun updateConfig(config: NetworkConfig) {
        currentConfig = config
    }
}
