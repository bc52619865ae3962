// Written from its callers: part of the bundled cloud-config SDK that the tree lacks.
package com.heytap.nearx.tangramconfig.bean

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.datasource.DirConfig
import com.heytap.nearx.tangramconfig.util.getRawType
import java.lang.reflect.Method
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** A config stored on the device: its code, type (1 database, 2 file, 3 plug-in), version and inline content. */
data class ConfigData(
    val configId: String,
    val configType: Int = 0,
    val configVersion: Int = 0,
    val configMaxVersion: Int = 0,
    val content: String? = null
)

/** What a config update listener is told about one config (or about the product, with code "noneedupdate"/"updatefinish"). */
data class ConfigVersionInfo(
    val configCodes: String = "",
    val type: Int = -1,
    val version: Int = 0,
    val maxVersion: Int = 0,
    val productVersion: Int = 0,
    val errorMessage: String = "",
    val isSuccess: Boolean = errorMessage.isEmpty()
) {
    constructor(isSuccess: Boolean, errorMessage: String) : this("", -1, 0, 0, 0, errorMessage, isSuccess)
    constructor(configCodes: String, errorMessage: String) : this(configCodes, -1, 0, 0, 0, errorMessage, false)
}

/** The progress (0..100) of one check-update run over the product's config codes. */
data class CheckupdateInfo(
    val productVersion: Int = 0,
    val productId: String = "",
    val configCodes: List<String> = emptyList(),
    val updateCodes: List<String> = emptyList(),
    val progress: Int = 0
) {
    constructor(progress: Int) : this(0, "", emptyList(), emptyList(), progress)
    constructor(configCodes: List<String>, progress: Int) : this(0, "", configCodes, emptyList(), progress)
}

/** States of a config's trace. */
internal const val STATE_EXIST = 1
internal const val STATE_CHECKING = 10
internal const val STATE_NEW_VERSION = 20
internal const val STATE_LOADING = 40
internal const val STATE_UPDATED = 101
internal const val STATE_FAILED = 200

/** The config is on the device: loaded from the cache or just updated. */
fun isExist(state: Int): Boolean = state == STATE_EXIST || state == STATE_UPDATED

fun isSuccess(state: Int): Boolean = state == STATE_UPDATED

fun isFailed(state: Int): Boolean = state == STATE_FAILED

@JvmName("isExistState")
fun Int.isExist(): Boolean = isExist(this)

@JvmName("isSuccessState")
fun Int.isSuccess(): Boolean = isSuccess(this)

@JvmName("isFailedState")
fun Int.isFailed(): Boolean = isFailed(this)

/** The state of one config code, which its observers (providers, query executors) follow. */
class ConfigTrace internal constructor(
    private val dirConfig: DirConfig,
    val configId: String,
    var configType: Int = 0,
    var configVersion: Int = -1,
    var hardcode: Boolean = false,
    var preload: Boolean = false
) {
    var configPath: String = ""
    var currStep: Int = 0

    @Volatile
    var state: Int = 0
        private set

    private val observers = CopyOnWriteArrayList<(Int) -> Unit>()

    fun changeState(state: Int) {
        this.state = state
        observers.forEach { it(state) }
    }

    fun registerObserver(observer: (Int) -> Unit) {
        observers.addIfAbsent(observer)
    }

    fun unregisterObserver(observer: (Int) -> Unit) {
        observers.remove(observer)
    }

    /** Asked for at build time and not on the device yet. */
    fun needPreload(): Boolean = preload && !isExist(state)

    /** A config that the server has withdrawn or that is unknown to it. */
    fun isException(code: Int): Boolean = code < 0

    fun errorInfo(withStep: Boolean = false): String =
        "Trace[$configId] state=$state type=$configType version=$configVersion" + if (withStep) " step=$currStep" else ""

    override fun toString(): String = errorInfo(true) + " path=$configPath"
}

/** The parameters of one query against a config: its code, the values to match and the default. */
class EntityQueryParams(
    val configCode: String,
    private val returnType: Type,
    val entityType: Type
) {
    val queryLike: MutableMap<String, String> = ConcurrentHashMap()
    val extInfo: MutableMap<String, Any?> = ConcurrentHashMap()
    var defaultValue: Any? = null

    fun extParam(key: String, value: Any?) {
        if (value != null) extInfo[key] = value
    }

    /** The raw class the query answers with (List for a list, else the entity class). */
    fun resultType(): Class<*> = returnType.getRawType()
}

/** A config service method: its config code and type, and the handler of each annotated parameter. */
class MethodParams(
    val method: Method,
    val configCode: String,
    val configType: Int,
    val paramsHandlers: List<com.heytap.nearx.tangramconfig.proxy.ParameterHandler<Any?>?>
)

/** Starts a query of [configCode] on [cloudConfig]. */
class QueryBuilder private constructor(val cloudConfig: TangramConfigCtrl, val configCode: String) {
    companion object {
        fun from(cloudConfig: TangramConfigCtrl, configCode: String): QueryBuilder = QueryBuilder(cloudConfig, configCode)
    }
}
