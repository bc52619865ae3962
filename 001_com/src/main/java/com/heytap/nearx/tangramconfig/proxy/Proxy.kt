// Written from its callers: part of the bundled cloud-config SDK that the tree lacks.
package com.heytap.nearx.tangramconfig.proxy

import com.heytap.common.Logger
import com.heytap.nearx.tangramconfig.Env
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.anotation.AnnotationParser
import com.heytap.nearx.tangramconfig.api.ConfigParser
import com.heytap.nearx.tangramconfig.bean.EntityQueryParams
import com.heytap.nearx.tangramconfig.bean.MethodParams
import com.heytap.nearx.tangramconfig.impl.CountryCodeHandler
import com.heytap.nearx.tangramconfig.impl.FileServiceImpl
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** Puts the value of one annotated query parameter into the query. */
abstract class ParameterHandler<T> {
    /**
     * Called on each call of the service method with the argument at this handler's parameter
     * position; that argument may be null.
     */
    abstract fun apply(params: EntityQueryParams, value: T?)
}

/**
 * This is the cached implementation of one service method. configId is the proxy's own config id,
 * which is empty when the proxy was made without one.
 */
abstract class ServiceMethod<ReturnT> {
    abstract fun invoke(configId: String?, args: Array<Any>): ReturnT?
}

/** Makes the config service interfaces: each call of a service method becomes a query of its config. */
class ProxyManager(private val cloudConfig: TangramConfigCtrl) {
    /**
     * Holds the config id and type per service interface, filled by registerConfigInfo or by
     * configInfo on the first lookup.
     */
    private val configInfos = ConcurrentHashMap<Class<*>, Pair<String, Int>>()
    private val configParsers = ConcurrentHashMap<Class<*>, ConfigParser>()
    /**
     * The list starts with the country-code parser, and parsers are asked in list order, so that
     * one comes before any registered later. addIfAbsent keeps a parser from being listed twice.
     */
    private val annotationParsers = CopyOnWriteArrayList<AnnotationParser>(listOf(CountryCodeHandler.DEFAULT_PARSER))
    private val serviceMethods = ConcurrentHashMap<String, ServiceMethod<*>>()
    /**
     * The file service is built on the first getFileService call.
     */
    private val files by lazy { FileServiceImpl(cloudConfig, cloudConfig.logger) }

    fun getFileService(): FileServiceImpl = files

    fun registerConfigInfo(service: Class<*>, configId: String, configType: Int) {
        configInfos[service] = configId to configType
    }

    /**
     * The lookup tries the cache first, then the service's registered parser, then
     * ConfigParser.DEFAULT. The answer is stored, so later calls skip the parser.
     */
    fun configInfo(service: Class<*>): Pair<String, Int> =
        configInfos[service] ?: (configParsers[service] ?: ConfigParser.DEFAULT).configInfo(service).also {
            configInfos[service] = it
        }

    /**
     * Registering a class again replaces its parser, but a configInfo result already cached for
     * that class is kept.
     */
    fun registerConfigParser(configParser: ConfigParser, apiEnv: Env, logger: Logger, vararg clazz: Class<*>) {
        clazz.forEach {
            configParsers[it] = configParser
            logger.d("ProxyManager", "config parser of ${it.name} registered ($apiEnv)")
        }
    }

    fun registerAnnotationParser(annotationParser: AnnotationParser) {
        annotationParsers.addIfAbsent(annotationParser)
    }

    /**
     * The first parser whose isSupport accepts the annotation builds the handler. The result is
     * null when none accepts it or that parser returns null.
     */
    fun <H> parseParamsHandler(method: Method, p: Int, type: Type, annotations: Array<Annotation>, annotation: Annotation): ParameterHandler<H>? =
        annotationParsers.firstOrNull { it.isSupport(annotation) }
            ?.parseParamAnnotationHandler<H>(cloudConfig, method, p, type, annotations, annotation)

    /**
     * With an empty config id, each method takes its config from configInfo(service) on its first
     * call.
     */
    fun <T> newProxy(service: Class<T>): T = newProxy(service, "", 0)

    @Suppress("UNCHECKED_CAST")
    fun <T> newProxy(service: Class<T>, configId: String, configType: Int): T {
        // java.lang.reflect.Proxy can implement only interfaces.
        require(service.isInterface) { "API declarations must be interfaces." }
        // Object's methods are answered here without any query. equals and hashCode go by
        // identity, and toString is the service name plus "@" and the config id, so an empty id
        // gives e.g. "a.Api@".
        val handler = InvocationHandler { proxy, method, args ->
            if (method.declaringClass == Any::class.java) {
                return@InvocationHandler when (method.name) {
                    "equals" -> proxy === args?.get(0)
                    "hashCode" -> System.identityHashCode(proxy)
                    else -> service.name + "@" + configId
                }
            }
            // The proxy passes null args for a call without arguments, hence the empty array.
            serviceMethod(service, method, configId, configType).invoke(configId, (args ?: emptyArray()) as Array<Any>)
        }
        return Proxy.newProxyInstance(service.classLoader, arrayOf(service), handler) as T
    }

    private fun serviceMethod(service: Class<*>, method: Method, configId: String, configType: Int): ServiceMethod<*> {
        // configId is part of the key because two proxies of one interface with different config
        // ids need separate invokers, e.g. "public abstract java.lang.String a.Api.get()#cfg1".
        val key = method.toGenericString() + "#" + configId
        return serviceMethods.getOrPut(key) {
            val info = if (configId.isNotEmpty()) configId to configType else configInfo(service)
            // There is one entry per parameter: the handler of the first annotation some parser
            // accepts, or null. So the list lines up with the arguments by position.
            val handlers = method.parameterAnnotations.mapIndexed { p, annotations ->
                annotations.firstNotNullOfOrNull { annotation ->
                    parseParamsHandler<Any?>(method, p, method.genericParameterTypes[p], annotations, annotation)
                }
            }
            ServiceMethodInvoker.parseAnnotations<Any?, Any?>(cloudConfig, method, MethodParams(method, info.first, info.second, handlers))
        }
    }

    /**
     * Drops the cached invokers, so the next call rebuilds them from the current parsers;
     * configInfos stay.
     */
    fun clear() {
        serviceMethods.clear()
    }
}
