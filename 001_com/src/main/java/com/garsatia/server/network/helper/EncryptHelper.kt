/*
 * Wraps CryptoManager session encryption for request and response bodies. init configures
 * CryptoManager once with one "capability-common" session config and a biz entry chosen by
 * ServiceConfig.isTest, and encrypt2 and decrypt2 each call it first. encrypt2 gets a session,
 * encrypts the data and returns the ciphertext, the session header and the session in an
 * EncryptBean. decrypt2 takes such a session, decrypts with it and then releases it. Encryption
 * and decryption errors are logged and give empty results.
 */
package com.garsatia.server.network.helper

import android.content.Context
import androidx.annotation.Keep
import androidx.window.embedding.ValteVexTaskSupplier
import androidx.window.embedding.PreviewTaskSupplier
import com.allawn.cryptography.EncryptException
import com.allawn.cryptography.entity.EncryptAlgorithmEnum
import com.allawn.cryptography.entity.NegotiationAlgorithmEnum
import com.oplus.pantanal.ums.cardservice.valueobject.policy.DecisionSupplier
import com.oplus.pantanal.ums.cardservice.valueobject.policy.EventSupplier
import com.oplus.ums.card.configuration.data.CardConfigMessageSupplier
import com.oplus.ums.common.logger.LogUtils2
import config.ServiceConfig
import crypto.CryptoManager
import crypto.CryptoSession
import headset.CryptoInitConfig
import headset.SessionConfig
import java.util.HashMap
import java.util.concurrent.CancellationException
import keys.ConfigHolder

object EncryptHelper {
    /**
     * Set only after CryptoManager.init returns without throwing, so a failed init is tried again
     * on the next encrypt2 or decrypt2 call.
     */
    @Volatile
    private var initialized = false

    /**
     * Keep stops code shrinking from removing or renaming the fields; the defaults form the result
     * encrypt2 returns on failure.
     */
    @Keep
    data class EncryptBean(
        var originData: String="" ,
        var encryptedData:String="",
        var encryptedDataHeader:String="",
        var session: CryptoSession?=null
    )

    /**
     * A null session returns encryptedData unchanged. With a session, finally releases it whether
     * decrypt succeeds or throws, so that session is no longer usable afterwards; exceptions other
     * than EncryptException still propagate after release.
     */
    fun decrypt2(context: Context, encryptedData:String, session: CryptoSession?) : String {
        init(context)
        session?.let {
            try{
                LogUtils2.d("EncryptHelper", CardConfigMessageSupplier(encryptedData, 7))
                return session.decrypt(encryptedData)
            }catch (e:EncryptException){
                LogUtils2.e("EncryptHelper", "decrypt exception:$e")
                // On failure an empty string is returned, so callers never receive the ciphertext
                // as if it were plaintext.
                return ""
            } finally {
                try {
                    CryptoManager.releaseSession(session)
                }catch (e:Exception){
                    LogUtils2.w("EncryptHelper","decrypt releaseSession fail: $e")
                }
            }
        }
        return encryptedData
    }

    fun encrypt2(context: Context, data:String) : EncryptBean {
        init(context)
        try {
            LogUtils2.d("EncryptHelper", ValteVexTaskSupplier(4))
            // The session key is picked by the same isTest check as bizKey in init, so it names
            // the biz entry registered there.
            val session = if(ServiceConfig.isTest) CryptoManager.getSession("common") else CryptoManager.getSession("garsatia-servicegov")
            LogUtils2.d("EncryptHelper", DecisionSupplier(data, 3))
            val encryptedData = session.encrypt(data)
            // The header name matches the session config name set in init.
            val encryptedDataHeader = session.getHeader("capability-common")
            val encryptBean = EncryptBean(data, encryptedData, encryptedDataHeader, session)
            LogUtils2.d("EncryptHelper", EventSupplier(encryptedData, 5))
            return encryptBean
        }catch (e: EncryptException){
            LogUtils2.e("EncryptHelper", "encrypt exception: $e")
        }catch (e: NullPointerException){
            LogUtils2.e("EncryptHelper", "encrypt exception: $e")
        }catch (e: CancellationException){
            LogUtils2.debug("EncryptHelper", "cancellation exception: " + e.message)
        }
        // On failure the bean has empty strings and a null session, which callers can test before
        // calling decrypt2.
        return EncryptBean()
    }
    /**
     * Synchronized so concurrent first calls cannot run CryptoManager.init twice.
     */
    @Synchronized
    fun init(context: Context){
        if(initialized){
            LogUtils2.d("EncryptHelper", PreviewTaskSupplier(6))
            return
        }
        val sessionConfig = SessionConfig().apply {
            this.name = "capability-common"
            this.negotiationAlgorithm = NegotiationAlgorithmEnum.EC
            this.encryptAlgorithm = EncryptAlgorithmEnum.AES_CTR_NOPADDING_256
            this.sessionCache = true
            this.keyCache = true
            // 24 * 60 * 60 = 86400 seconds, one day.
            this.ttlSeconds = 24 * 60 * 60
        }
        val sessionConfigs = listOf(sessionConfig)
        val bizMap = HashMap<String, String>()
        val bizKey = if(ServiceConfig.isTest) "common" else "garsatia-servicegov"
        // Maps the biz key to the same base URL ApiService uses for the same isTest value.
        bizMap[bizKey] = if(ServiceConfig.isTest) "https://capability-test.example/servicegov/capability/" else "https://capability.example/servicegov/capability/"
        LogUtils2.w("EncryptHelper", "bizKey :${bizMap[bizKey]}")
        try{
            CryptoManager.init(CryptoInitConfig.Builder(context).run {
                this.appKey = ConfigHolder.publicKey
                this.bizMap = bizMap
                this.configs = sessionConfigs
                CryptoInitConfig(this)
            })
            initialized = true
        }catch (e: Exception){
            LogUtils2.e("EncryptHelper", "init exception: $e")
        }
    }
}
