/*
 * Adjusts area-host query results before the superclass wraps them. wrap reads the config code,
 * country code and base host from the query's extInfo. For each queried AreaHostEntity that has an
 * area but no host, it builds a regional host with spliceAreaHost. When nothing matched, it
 * splices from the client or default country code instead. The companion factory builds an adapter
 * for AreaHostEntity, a List of it, or an Observable of either; only the Observable form is async.
 */
package com.heytap.nearx.tangramconfig.impl

import android.net.Uri
import com.heytap.nearx.tangramconfig.AreaHostEntity
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.api.EntityAdapter
import com.heytap.nearx.tangramconfig.bean.EntityQueryParams
import com.heytap.nearx.tangramconfig.observable.Observable
import com.heytap.nearx.tangramconfig.util.getParameterUpperBound
import com.heytap.nearx.tangramconfig.util.getRawType
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.net.InetAddress

class AreaHostAdapter<T, R : Any?> internal constructor(
    val cloudConfig: TangramConfigCtrl,
    returnType: Type,
    entityType: Type,
    async: Boolean
) : EntitiesAdapterImpl<T, R>(cloudConfig, returnType, entityType, async) {

    private val logger = cloudConfig.logger

    private fun logDebug(msg: String, configCode: String = "") =
        logger.d("DynamicAreaHost[$configCode]", msg)

    private fun logInfo(msg: String, configCode: String = "") =
        logger.i("DynamicAreaHost[$configCode]", msg)

    private val URL_REGEX = Regex("((http|ftp|https):\\/\\/)?[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&:/~\\+#]*[\\w\\-\\@?^=%&/~\\+#])?") // url匹配
    private val HOST_REGEX = Regex("[0-9a-zA-Z]([-.\\\\w]*[0-9a-zA-Z])*(:(0-9)*)*") // 域名匹配

    private fun spliceAreaHost(
        configCode: String,
        area: String,
        originHost: String?,
        tag: String = ""
    ): List<T>? {
        // Without a network no spliced host is built, and the caller gets an empty list rather
        // than null.
        if (!cloudConfig.isNetworkAvailable()) {
            logDebug("②>> 降级拼接域名失败，无可用网络", configCode)
            return emptyList()
        }
        return if (originHost.isNullOrEmpty() || !URL_REGEX.containsMatchIn(originHost)) {
            logDebug("②>> 降级拼接域名失败，未知的域名: $originHost", configCode)
            emptyList()
        } else {
            // 截取url中的domain
            val match = HOST_REGEX.find(originHost)
            // A URL with a scheme gives its URI host; a bare host falls back to the host pattern's
            // match. If neither yields a domain, the method returns null instead of an empty list.
            val domain = Uri.parse(originHost).host ?: match?.groupValues?.get(0)
            domain?.let {
                // 拼接地区码生成新的 域名
                val domainHead = it.split('.')[0]
                val newDomain = it.replaceFirst(domainHead, "$domainHead-${area.lowercase()}", false)

                // 检测新域名可用性
                val isAvailable = try {
                    // This is a DNS lookup on the calling thread. Any exception, including an
                    // unknown host, counts as unavailable.
                    InetAddress.getAllByName(newDomain)
                } catch (throws: Exception) {
                    emptyArray<InetAddress>()
                }.isNotEmpty()

                (if (isAvailable) {
                    logDebug("②>> 使用域名降级策略, 尝试拼接域名: $newDomain", configCode)
                    // Only the domain itself is swapped for newDomain; the path and query are
                    // kept as they are.
                    val newUrl = originHost.replaceFirst(it, newDomain) // 替换后的新 Url
                    // A spliced entity gets state 2, while entities taken from the query get state
                    // 1 in wrap.
                    listOf(AreaHostEntity(area, newUrl, area, tag, 2))
                } else {
                    logDebug("②>> 降级拼接域名失败，未知的域名: $newDomain", configCode)
                    emptyList<T>() // 域名不可用
                }) as List<T>
            }
        }
    }


    override fun <ResultT : Any?, ReturnT : Any?> wrap(
        queryParams: EntityQueryParams,
        queryList: List<ResultT>?
    ): ReturnT {
        val localEntity = queryParams.defaultValue
        val entityInfo = queryParams.extInfo

        // All three values come from the query's extInfo map. A missing config code becomes an
        // empty string, which is used only for log tags.
        val configCode = entityInfo["config_code"]?.toString() ?: ""
        val clientCountryCode = entityInfo["countryCode"]?.toString()
        val entityAreaHost = entityInfo["areaHost"]?.toString()
        // This country code from the default entity is used only when extInfo has no
        // "countryCode".
        val defaultAreaCode = if (localEntity is AreaHostEntity) localEntity.countryCode ?: "" else ""

        val areaHostList: List<T?>?
        if (!queryList.isNullOrEmpty()) {
            areaHostList = queryList.let { it ->
                val resultList = mutableListOf<T?>()
                it.forEach { item: ResultT ->
                    val entity =
                        if (item is AreaHostEntity) {
                            // The state is set on the queried item itself, so the queryList logged
                            // below already shows state 1.
                            item.state = 1
                            if (item.host.isNullOrEmpty()) { // area 可获取时拼接域名
                                if (item.area.isNotEmpty()) {
                                    // If splicing fails, firstOrNull gives null, and a null
                                    // element takes the place of this host-less entity in the
                                    // list.
                                    spliceAreaHost(configCode, item.area, entityAreaHost, item.tag)
                                        ?.firstOrNull()
                                } else item
                            } else item
                        } else item

                    resultList.add(entity as T?)
                }
                logDebug("①>> 查询匹配的国家或地区码和对应域名为： $queryList", configCode)
                resultList
            }
        } else {
            logDebug("①>> 未查询到匹配的国家或地区码和对应域名", configCode)
            // This result may be empty or null, and either one is passed on to super.wrap
            // unchanged.
            areaHostList = spliceAreaHost(configCode, clientCountryCode ?: defaultAreaCode, entityAreaHost)
        }

        // The adapted list replaces queryList, so the superclass only sees the spliced or marked
        // entities.
        return super.wrap(queryParams, areaHostList)
    }

    companion object {

        val FACTORY: EntityAdapter.Factory = object : EntityAdapter.Factory {

            // For a List type, this gives the raw type of its first type argument. Any other type
            // is returned as it is.
            fun entityType(returnType: Type, entityType: Type): Type {
                return when (entityType) {
                    List::class.java -> getParameterUpperBound(0, returnType as ParameterizedType)
                        .getRawType()
                    else -> entityType
                }
            }

            override fun get(
                returnType: Type,
                annotations: Array<out Annotation>,
                cloudConfig: TangramConfigCtrl
            ): EntityAdapter<*, *>? {
                val rawType = returnType.getRawType()
                // The return type is AreaHostEntity or a List of it, so the adapter is synchronous
                // and rawType is passed as the entity type.
                if (entityType(returnType, rawType) == AreaHostEntity::class.java) {
                    return AreaHostAdapter<AreaHostEntity, Any?>(
                        cloudConfig, returnType, rawType, false
                    )
                } else if (returnType !is ParameterizedType) {
                    // A non-generic type that is not an area-host type gets no adapter.
                    return null
                }
                val rawParameterType = getParameterUpperBound(0, returnType)
                val rawParameterType2 = rawParameterType.getRawType()
                // An Observable whose argument resolves to AreaHostEntity gets an async adapter,
                // and that argument's raw type is used as the entity type.
                return if (rawType == Observable::class.java
                    && entityType(rawParameterType, rawParameterType2) == AreaHostEntity::class.java
                ) {
                    AreaHostAdapter<AreaHostEntity, Any?>(
                        cloudConfig, returnType, rawParameterType2, true
                    )
                } else {
                    null
                }
            }
        }
    }
}
