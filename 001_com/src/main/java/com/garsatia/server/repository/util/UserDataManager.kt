/*
 * Keeps three in-memory caches of plain-text values, chosen by type 1 (result), 2 (system) and 3
 * (scene), and fills entity fields from them or by decrypting stored values with a key held in the
 * Android keystore. initialize loads the key and starts coroutines that clear a cache each time
 * its observed table emits, so cached values last only until that table next changes. The two
 * filter methods build per-field keys with the create*Key methods, use cached values when present,
 * decrypt fields marked with encryptMark 1, and set encryptMark to -1 on some of the rest.
 * decryptValue and getDecryptedCachedValue share privateKey and are synchronized on the object.
 */
package com.garsatia.server.repository.util

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.repository.db.service_govern_db.dao.SafeSceneResultDao
import com.garsatia.server.repository.db.service_govern_db.dao.ServiceIntentMappingDaoSafe
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity
import com.garsatia.server.repository.db.service_govern_db.entity.SystemResultEntity
import cloud.CloudEntityManager
import executor.ExecutorProvider
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import app.seedling.Mapping

object UserDataManager {

    /**
     * Set by initialize, and loaded again by the synchronized methods while still null. If
     * loadPrivateKey fails it stays null, and those methods then return their input unchanged.
     */
    @JvmField
    var privateKey: PrivateKey? = null

    @JvmField
    val keyStore: KeyStore = KeyStore.getInstance("AndroidKeyStore")

    /**
     * Type 1 cache, keyed by createResultKey strings with useTimestamp true. After initialize it
     * is cleared whenever resultDao().observeAll() emits.
     */
    @JvmField
    val resultCache = ConcurrentHashMap<String, CacheEntry>()

    /**
     * Type 2 cache, used for result keys built with useTimestamp false. After initialize it is
     * cleared whenever observeSystemResults() emits.
     */
    @JvmField
    val systemCache = ConcurrentHashMap<String, CacheEntry>()

    /**
     * Type 3 cache, keyed by createSceneKey strings and cleared whenever the scene table's
     * observeAll() emits.
     */
    @JvmField
    val sceneCache = ConcurrentHashMap<String, CacheEntry>()

    /**
     * Created on first use in filterResultEntities.
     */
    @JvmField
    val mappingDao: Lazy<ServiceIntentMappingDaoSafe> = lazy { ServiceIntentMappingDaoSafe() }

    init {
        keyStore.load(null)
    }

    @JvmStatic
    fun initialize() {
        LogUtils2.info("UserDataManager", "init encrypt key.")
        privateKey = loadPrivateKey()
        CloudEntityManager.getInstance()
        // Each call starts a collector that is never cancelled here, so calling initialize again
        // adds another collector per table.
        deleteSystemMap(CloudEntityManager.systemResultDao().observeSystemResults())
        CloudEntityManager.getInstance()
        deleteResultMap(CloudEntityManager.resultDao().observeAll())
        CloudEntityManager.getInstance()
        deleteSceneMap(SafeSceneResultDao().observeAll())
    }

    // Drops the cached values whenever the observed table changes.
    private fun deleteSystemMap(flow: Flow<List<SystemResultEntity>>) {
        // The collector ignores the emitted rows and only uses the emission as a signal to empty
        // the whole cache.
        CoroutineScope(ExecutorProvider.workDispatcher()).launch {
            flow.collect { systemCache.clear() }
        }
    }

    private fun deleteResultMap(flow: Flow<List<ResultEntity>>) {
        CoroutineScope(ExecutorProvider.workDispatcher()).launch {
            flow.collect { resultCache.clear() }
        }
    }

    private fun deleteSceneMap(flow: Flow<List<SceneResultEntity>>) {
        // The scene collector runs on sceneDispatcher, while the other two run on workDispatcher.
        CoroutineScope(ExecutorProvider.sceneDispatcher()).launch {
            flow.collect { sceneCache.clear() }
        }
    }

    @JvmStatic
    fun containsCachedKey(type: Int, key: String): Boolean{
        // An unknown type gives false, so callers go on to decryption.
        return when(type){
            1 -> resultCache.containsKey(key)

            2 -> systemCache.containsKey(key)

            3 -> sceneCache.containsKey(key)

            else -> false
        }
    }

    @JvmStatic
    fun getCachedValue(type: Int, key: String): String? {
        LogUtils2.logLazy("UserDataManager") { "key=$key from cache." }
        // A missing key gives null, while an unknown type gives an empty string.
        return when(type){
            1 -> resultCache[key]?.data

            2 -> systemCache[key]?.data

            3 -> sceneCache[key]?.data

            else -> ""
        }
    }

    @JvmStatic
    @Synchronized
    fun decryptValue(encryptMark: Int, type: Int, key: String, value: String?): String? {
        val currentTime = System.currentTimeMillis()
        // Null or blank input is returned as it is, without looking at the cache.
        if(value.isNullOrBlank()){
            LogUtils2.logLazy("UserDataManager") { "key=$key is null or empty." }
            return value
        }

        val cachedValue = getCachedValue(type, key)
        // A cache hit wins over value, even when the cached text is empty, since putCachedValue
        // stores null as an empty string.
        if (containsCachedKey(type, key)) {
            LogUtils2.info("UserDataManager", "key=$key from cache.")
            return cachedValue
        }

        if(privateKey == null){
            privateKey = loadPrivateKey()
        }
        // Without a key, the stored value is returned unchanged.
        val privateKeyTemp = privateKey ?: return value

        // Only encryptMark 1 is decrypted, and the key text passed to AesUtils is privateKey's
        // toString(). A null result falls back to value, and nothing is written to a cache here.
        return if (encryptMark == 1) {
            AesUtils.decrypt(value, privateKeyTemp.toString()) ?: value
        } else {
            value
        }
    }

    /**
     * The key has the form encryptKey_serviceId_serviceInstanceId_stamp, for example
     * "intentSrc_svc_7_12345". The stamp is timestamp when useTimestamp is true and createTime
     * otherwise. A null entity gives an empty string.
     */
    @JvmStatic
    fun createResultKey(encryptKey: String, entity: ResultEntity?, useTimestamp: Boolean): String{
        if(entity == null){
            LogUtils2.warn("UserDataManager", "createSystemResultKey input systemResult is null.")
            return ""
        }
        return StringBuffer().append(encryptKey)
            .append("_")
            .append(entity.serviceId)
            .append("_")
            .append(entity.serviceInstanceId)
            .append("_")
            .append(if(useTimestamp) entity.timestamp else entity.createTime)
            .toString()
    }

    /**
     * Same layout as createResultKey, but always ends with timestamp.
     */
    @JvmStatic
    fun createSystemResultKey(encryptKey: String, entity: SystemResultEntity?): String{
        if(entity == null){
            LogUtils2.warn("UserDataManager", "createSystemResultKey input systemResult is null.")
            return ""
        }
        return StringBuffer().append(encryptKey)
            .append("_")
            .append(entity.serviceId)
            .append("_")
            .append(entity.serviceInstanceId)
            .append("_")
            .append(entity.timestamp)
            .toString()
    }

    /**
     * The parameter order is entity first, and the key adds sceneId after the prefix, for example
     * "businessData_s1_svc_7_12345".
     */
    @JvmStatic
    fun createSceneKey(entity: SceneResultEntity?, encryptKey: String): String {
        if(entity == null){
            LogUtils2.warn("UserDataManager", "getSceneEntityKey input serviceResult is null.")
            return ""
        }
        return StringBuffer().append(encryptKey)
            .append("_")
            .append(entity.sceneId)
            .append("_")
            .append(entity.serviceId)
            .append("_")
            .append(entity.serviceInstanceId)
            .append("_")
            .append(entity.createTime)
            .toString()
    }

    /**
     * Ensures an RSA key pair exists under a fixed alias and then returns its private key. Every
     * failure is logged and ends in null rather than an exception.
     */
    @JvmStatic
    fun loadPrivateKey(): PrivateKey? {
        val alias = "ums_encrypt_key_alias"
        // If the alias check throws, it counts as no key, so generation is attempted.
        val hasKey: Boolean = try {
            keyStore.containsAlias(alias)
        } catch (t: Throwable) {
            LogUtils2.warn("UserDataManager", "hasKey error: " + t.message)
            false
        }
        if(!hasKey){
            // A generation failure is only logged, and the lookup below then finds no private key
            // entry and returns null.
            try {
                val keyPairGenerator = KeyPairGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore"
                )
                // The key is for encryption and decryption, with SHA-256 or SHA-512 digests and
                // PKCS#1 padding.
                val spec = KeyGenParameterSpec.Builder(
                    alias,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                )
                    .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .build()
                keyPairGenerator.initialize(spec)

                keyPairGenerator.generateKeyPair()
            } catch (t: Throwable) {
                LogUtils2.warn("UserDataManager", "createKey error: " + t.message)
            }
        }

        return try {
            val entry = keyStore.getEntry(alias, null)
            // Any entry under the alias that is not a private key entry gives null.
            if (entry is KeyStore.PrivateKeyEntry) {
                entry.privateKey
            } else {
                null
            }
        } catch (t: Throwable) {
            LogUtils2.warn("UserDataManager", "encrypt error: " + t.message)
            null
        }
    }

    @JvmStatic
    @Synchronized
    fun getDecryptedCachedValue(type: Int, key: String): String? {
        // Missing or empty cache entries are returned as they are, before any key is loaded.
        val cachedValue = getCachedValue(type, key)
        if(cachedValue.isNullOrEmpty()){
            LogUtils2.logLazy("UserDataManager") { "key=$key is null or empty." }
            return cachedValue
        }

        if(privateKey == null){
            privateKey = loadPrivateKey()
        }

        val privateKeyTemp = privateKey ?: return cachedValue
        // Despite the method name, the cached plain value goes through AesUtils.encrypt with
        // privateKey's toString(). An empty result falls back to the cached plain value.
        val encryptValue: String = AesUtils.encrypt(cachedValue, privateKeyTemp.toString())
        return encryptValue.ifEmpty { cachedValue }
    }

    @JvmStatic
    fun putCachedValue(type: Int, key: String, value: String?){
        when(type){
            1 -> {
                resultCache[key] = CacheEntry(System.currentTimeMillis(), value ?: "")

            }

            2 -> {
                systemCache[key] = CacheEntry(System.currentTimeMillis(), value ?: "")
            }

            3 -> {
                sceneCache[key] = CacheEntry(System.currentTimeMillis(), value ?: "")
            }

            else -> {}
        }
    }

    @JvmStatic
    fun filterResultEntities(list: List<ResultEntity>, useTimestamp: Boolean){
        // useTimestamp chooses the result cache (type 1) or the system cache (type 2). Entities
        // are changed in place, and the list itself is not filtered.
        val type = if(useTimestamp) 1 else 2
        // Mappings are read once per call, not once per entity.
        val mappingList = mappingDao.value.findAll()
        list.forEach { resultEntity ->
            val intentKey = createResultKey("intentSrc", resultEntity, useTimestamp)
            val businessKey = createResultKey("businessData", resultEntity, useTimestamp)
            // A hit on just one field's key still copies both fields, so the field without an
            // entry becomes null.
            if(containsCachedKey(type, intentKey) || containsCachedKey(type, businessKey)){
                resultEntity.intentSrc = getCachedValue(type, intentKey)
                resultEntity.businessData = getCachedValue(type, businessKey)
                return@forEach
            }
            // Decrypted values are not cached here, so each later call decrypts again unless a
            // caller uses putCachedValue.
            if (resultEntity.encryptMark == 1) {
                resultEntity.intentSrc = decryptValue(resultEntity.encryptMark, type, intentKey, resultEntity.intentSrc)
                resultEntity.businessData = decryptValue(resultEntity.encryptMark, type, businessKey, resultEntity.businessData)
            } else if (!isBottomCard(resultEntity.serviceId, mappingList)) {
                resultEntity.encryptMark = -1
                LogUtils2.info("UserDataManager", "filterResultEntityData: remove serviceId=" + resultEntity.serviceId)
            }
        }
    }

    /**
     * Deletes the stored decision results and drops their cached plain values, keyed as
     * [filterResultEntities] keys them; the number of rows deleted.
     */
    @JvmStatic
    fun deleteDecisionResults(list: List<ResultEntity>, useTimestamp: Boolean): Int {
        // This choice must match filterResultEntities: true means resultCache (type 1) and false
        // means systemCache (type 2). Otherwise stale plain values would stay cached.
        val cache = if (useTimestamp) resultCache else systemCache
        list.forEach { resultEntity ->
            cache.remove(createResultKey("intentSrc", resultEntity, useTimestamp))
            cache.remove(createResultKey("businessData", resultEntity, useTimestamp))
        }
        // Rows are deleted through resultDao whichever cache was cleared.
        return CloudEntityManager.resultDao().deleteEntities(list)
    }

    @JvmStatic
    fun filterSceneEntities(list: List<SceneResultEntity>) {
        val type = 3
        list.forEach { sceneResultEntity ->
            val intentKey = createSceneKey(sceneResultEntity, "intentSrc")
            val businessKey = createSceneKey(sceneResultEntity, "businessData")
            if(containsCachedKey(type, intentKey) || containsCachedKey(type, businessKey)){
                sceneResultEntity.intentSrc = getCachedValue(type, intentKey)
                sceneResultEntity.businessData = getCachedValue(type, businessKey)
                return@forEach
            }
            if (sceneResultEntity.encryptMark == 1) {
                sceneResultEntity.intentSrc = decryptValue(sceneResultEntity.encryptMark, type, intentKey, sceneResultEntity.intentSrc)
                sceneResultEntity.businessData = decryptValue(sceneResultEntity.encryptMark, type, businessKey, sceneResultEntity.businessData)
            } else {
                sceneResultEntity.encryptMark = -1
                LogUtils2.info("UserDataManager", "filterSceneEntityData: remove serviceId=" + sceneResultEntity.serviceId)
            }
        }
        list.filter { it.encryptMark != -1 }
    }


    /**
     * Entry for the three caches. Equality and hash cover both timestamp and data, so the same
     * data stored at different times is unequal. Within this object, timestamp is read only by
     * equals, hashCode and toString.
     */
    class CacheEntry(@JvmField val timestamp: Long, @JvmField val data: String) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CacheEntry) return false
            if (timestamp != other.timestamp) return false
            if (data != other.data) return false
            return true
        }

        override fun hashCode(): Int {
            var result = timestamp.hashCode()
            result = 31 * result + data.hashCode()
            return result
        }

        override fun toString(): String {
            return "CacheData(time=$timestamp, data=$data)"
        }
    }

    @JvmStatic
    fun isBottomCard(serviceId: String?, list: List<Mapping?>?): Boolean {
        if (list?.firstOrNull {
                it?.serviceId == serviceId
            } != null
        ) {
            LogUtils2.info("UserDataManager", "serviceId=$serviceId is bottom card.")
            return true
        }
        return false
    }
}
