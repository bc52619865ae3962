// Stand-in for the vendor crypto SDK's manager, which can't be had (the SDK's renamed package): it keeps the init
// options and hands out a session for a business; with the session cache on, a business's session is reused until
// its ttl ends.
package crypto

import com.allawn.cryptography.EncryptException
import headset.CryptoInitConfig
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

object CryptoManager {
    @Volatile
    private var config: CryptoInitConfig? = null
    private var serverKey: PublicKey? = null
    private val sessions = ConcurrentHashMap<String, CryptoSession>()

    @Synchronized
    fun init(initConfig: CryptoInitConfig) {
        val appKey = initConfig.appKey
        if (appKey.isNullOrEmpty()) throw EncryptException("no app key")
        if (initConfig.configs.isEmpty()) throw EncryptException("no session config")
        serverKey = KeyFactory.getInstance(initConfig.configs[0].negotiationAlgorithm.keyAlgorithm)
            .generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(appKey)))
        sessions.clear()
        config = initConfig
    }

    fun getSession(biz: String): CryptoSession {
        val init = config ?: throw EncryptException("not initialized")
        val url = init.bizMap[biz] ?: throw EncryptException("unknown business $biz")
        val sessionConfig = init.configs[0]
        sessions[biz]?.let {
            if (System.currentTimeMillis() - it.createdAt < sessionConfig.ttlSeconds * 1000L) return it
            sessions.remove(biz, it)
        }
        val session = CryptoSession(biz, url, sessionConfig, serverKey!!)
        if (sessionConfig.sessionCache) sessions[biz] = session
        return session
    }

    /** Drops a session that the cache doesn't keep. */
    fun releaseSession(session: CryptoSession) {
        if (!session.config.sessionCache) sessions.remove(session.biz, session)
    }
}
