// Written from its callers: part of the bundled cloud-config SDK that the tree lacks.
package com.heytap.nearx.tangramconfig.api

import android.content.Context
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.bean.CheckupdateInfo
import com.heytap.nearx.tangramconfig.bean.ConfigData
import com.heytap.nearx.tangramconfig.bean.ConfigTrace
import com.heytap.nearx.tangramconfig.bean.ConfigVersionInfo
import com.heytap.nearx.tangramconfig.bean.CoreEntity
import com.heytap.nearx.tangramconfig.bean.EntityQueryParams
import com.heytap.nearx.tangramconfig.bean.MethodParams
import com.heytap.nearx.tangramconfig.impl.EntityDBProvider
import com.heytap.nearx.tangramconfig.impl.EntityFileProvider
import com.heytap.nearx.tangramconfig.impl.EntityPluginFileProvider
import com.heytap.nearx.tangramconfig.impl.FileServiceImpl
import com.heytap.nearx.tangramconfig.impl.FixedAreaCodeHost
import com.heytap.nearx.tangramconfig.anotation.Config
import com.heytap.nearx.tangramconfig.observable.Observable
import java.io.File
import java.lang.reflect.Type

/**
 * Network-type string used when the type is not known.
 */
const val NETWORK_UNKNOWN = "UNKNOWN"

/** The server that answers a product's check-update requests. */
interface AreaHost {
    /**
     * DynamicAreaHost answers with its initial value until onAttach has picked the area's host.
     */
    val configUpdateUrl: String
    /**
     * Called with the owning config instance; the default does nothing, so fixed hosts need no
     * setup.
     */
    fun onAttach(cloudConfig: TangramConfigCtrl) {}
}

/**
 * The regions a product can be served from. The host of each is a setting (the system property
 * tangramconfig.host.<region>); unset, the region has no server and configs stay local.
 */
enum class AreaCode {
    CN, SEA, SA, EU;

    /**
     * The property name uses the lower-case enum name, so SEA reads tangramconfig.host.sea; each
     * call makes a new FixedAreaCodeHost.
     */
    fun areaHost(): AreaHost = FixedAreaCodeHost(System.getProperty("tangramconfig.host." + name.lowercase(), ""))
}

/**
 * Delivers an asynchronous result: the value goes to onResult, an error to onFailure.
 */
interface Callback<T> {
    fun onResult(result: T)
    fun onFailure(t: Throwable)
}

enum class CheckUpdateStatus { StartImmediately, StartDiscretely }

/** Finds the config code and type of a config service interface. */
interface ConfigParser {
    /**
     * Returns the config code first and the config type second.
     */
    fun configInfo(service: Class<*>): Pair<String, Int>

    companion object {
        val DEFAULT: ConfigParser = object : ConfigParser {
            override fun configInfo(service: Class<*>): Pair<String, Int> {
                // The default reads @Config from the interface itself and throws
                // IllegalArgumentException when it is absent; a @Config without a type yields type
                // 1.
                val config = service.getAnnotation(Config::class.java)
                    ?: throw IllegalArgumentException("make sure you have set annotation @Config with ${service.name}")
                return config.configCode to config.type
            }
        }
    }
}

interface StatisticHandler {
    fun recordCustomEvent(context: Context, appId: Int, categoryId: String, eventId: String, map: Map<String, String>)
}

/** Hands a config's statistics event to the log (the vendor's statistics SDK can't be had). */
class DefaultStatisticHandler(private val context: Context, private val logger: com.heytap.common.Logger) : StatisticHandler {
    /**
     * Nothing is sent anywhere: the event is only written to the logger at debug level, with the
     * appId, category, event id and map.
     */
    override fun recordCustomEvent(context: Context, appId: Int, categoryId: String, eventId: String, map: Map<String, String>) {
        logger.d("Statistics", "appId=$appId category=$categoryId event=$eventId $map")
    }
}

interface ExceptionHandler {
    fun onUnexpectedException(msg: String, throwable: Throwable)
}

interface EntityAdapter<ResultT, ReturnT> {
    /**
     * Turns a query on configId into the value the service method returns, and may return null.
     */
    fun adapt(configId: String?, methodParams: MethodParams, args: Array<Any>?): ReturnT?

    interface Factory {
        // A null result means this factory gives no adapter for that return type and those
        // annotations.
        fun get(returnType: Type, annotations: Array<out Annotation>, cloudConfig: TangramConfigCtrl): EntityAdapter<*, *>?
    }
}

interface EntityConverter<In, Out> {
    fun convert(value: In): Out?

    abstract class Factory {
        // Returns a converter from stored CoreEntity rows to T, or null when this factory does not
        // handle the type.
        abstract fun <T> entityConverter(type: Type, annotations: Array<Annotation>, retrofit: TangramConfigCtrl): EntityConverter<CoreEntity, T>?
    }

    abstract class ConverterFactory {
        /**
         * The default returns null, so a subclass overrides only the conversions it supports.
         */
        open fun <In, Out> createConverter(retrofit: TangramConfigCtrl, inType: Type, outType: Type): EntityConverter<In, Out>? = null
    }
}

/** Reads the rows (or the file) of one config from local storage. */
interface EntityProvider<T> {
    /**
     * Tells the provider that configId is now at the given version under configPath.
     */
    fun onConfigChanged(configId: String, version: Int, configPath: String)
    fun hasInit(): Boolean
    fun queryEntities(queryParams: EntityQueryParams): List<T>

    interface Factory<T : Any> {
        fun newEntityProvider(context: Context, configTrace: ConfigTrace): EntityProvider<T>
    }

    companion object {
        /** A provider by the config's type: 1 database rows, 2 a file, 3 a plug-in directory. */
        val DEFALUT: Factory<Any> = object : Factory<Any> {
            // The chosen provider is cast to EntityProvider<Any> without a check on its element
            // type.
            @Suppress("UNCHECKED_CAST")
            override fun newEntityProvider(context: Context, configTrace: ConfigTrace): EntityProvider<Any> =
                when (configTrace.configType) {
                    // Any type other than 1 or 3, including 0 and unknown values, falls to the
                    // else branch and gets EntityFileProvider.
                    1 -> EntityDBProvider(context, configTrace)
                    3 -> EntityPluginFileProvider(configTrace)
                    else -> EntityFileProvider(configTrace)
                } as EntityProvider<Any>
        }
    }
}

interface FileService {
    /**
     * May return null; ErrorHelper also treats a returned file that does not exist as missing.
     */
    fun file(configId: String): File?
    fun listFiles(): List<File>
    fun observeFile(configId: String): Observable<File>
}

interface ICloudConfigCtrl {
    fun <T> create(service: Class<T>): T
    fun recordCustomEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>)
    fun <T> getComponent(clazz: Class<T>): T?
    fun <T> regComponent(clazz: Class<T>, impl: T)
    fun fileService(): FileServiceImpl
    fun checkUpdate(): Boolean
    fun destroy()
    fun notifyProductUpdated(newVersion: Int)
    fun notifyConditionDimenChanged(conditionDimen: Int)
}

interface ICloudConfig {
    fun productVersion(): Pair<String, Int>
    fun configCodeVersion(configCode: String): Pair<String, Int>
    fun conditions(): Map<String, String>
    fun debuggable(): Boolean
    fun onConfigItemChecked(checkType: Int, configId: String, version: Int)
    fun onUnexpectedException(msg: String, throwable: Throwable)
}

interface ICloudStepTask<In, Out> {
    fun configId(): String
    fun process(): Out
}

/** The life of each config: checked, new version, loading, loaded, failed. */
interface IConfigStateListener {
    /**
     * Every method has an empty default, so a listener overrides only the events it needs.
     */
    fun addConfigStateListener(stateListener: IConfigStateListener) {}
    fun onCacheConfigLoaded(configList: List<ConfigData>) {}
    fun onConfigBuild(configIdList: List<String>) {}
    fun onConfigLoadFailed(configType: Int, configId: String, step: Int, throwable: Throwable?) {}
    fun onConfigLoading(configType: Int, configId: String, step: Int) {}
    fun onConfigNewVersion(configType: Int, configId: String, configVersion: Int) {}
    fun onConfigVersionChecking(configId: String) {}
    /**
     * There are two overloads, one with type, id, version and path and one with a ConfigData and
     * path; each defaults to nothing, so overriding one does not cover calls to the other.
     */
    fun onConfigUpdated(configType: Int, configId: String, configVersion: Int, configPath: String) {}
    fun onConfigUpdated(configData: ConfigData, path: String) {}
    fun onHardCodeLoaded(configList: List<ConfigData>) {}
    fun onNetStateChanged(networkType: String) {}
}

interface IConfigUpdateListener {
    fun addConfigUpdateListener(updateListener: IConfigUpdateListener) {}
    fun onCheckUpdateStatus(status: CheckUpdateStatus) {}
    fun onConfigUpdateAfter(state: ConfigVersionInfo) {}
    fun onConfigUpdateFailed(state: ConfigVersionInfo) {}
    fun onConfigUpdateProgress(checkupdateInfo: CheckupdateInfo, configVersionInfo: ConfigVersionInfo) {}

    companion object {
        /**
         * Overrides nothing, so every callback is a no-op; it fits where a listener is required
         * but update events are ignored.
         */
        val DEFAULT: IConfigUpdateListener = object : IConfigUpdateListener {}
    }
}

interface IFilePath {
    /**
     * configType defaults to 0 and endfix to an empty suffix, so callers may pass only the id and
     * version.
     */
    fun filePath(configId: String, configVersion: Int, configType: Int = 0, endfix: String = ""): String
}

interface IHardcodeSources {
    fun sourceBytes(): ByteArray
}

/** The device ids a check-update request carries; none by default. */
interface IIdProvider {
    val imei: String? get() = null
    val duid: String? get() = null
    val ouid: String? get() = null
    val guid: String? get() = null

    companion object {
        /**
         * Overrides no id, so all four stay null.
         */
        val DEFAULT: IIdProvider = object : IIdProvider {}
    }
}

interface QueryConverter {
    fun convertQuery(source: Any?): Map<String, String>?
}
