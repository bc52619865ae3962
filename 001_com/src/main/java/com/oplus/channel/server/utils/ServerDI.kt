/*
 * Stores definitions in maps keyed by Class: a single is built on its first lookup and cached in
 * instances, while a factory runs on every lookup with that call's parameters passed as a list.
 * Lookups hand back Lazy values, so a definition only needs to be registered before the value is
 * first read, not before the lookup is written.
 */
package com.oplus.channel.server.utils

import java.util.concurrent.ConcurrentHashMap

/**
 * The channel's own small injector: singles by type, and factories that build an instance from
 * parameters.
 */
object ServerDI {
    @PublishedApi
    internal val singles = ConcurrentHashMap<Class<*>, () -> Any?>()

    @PublishedApi
    internal val factories = ConcurrentHashMap<Class<*>, (List<Any?>) -> Any?>()

    @PublishedApi
    internal val instances = ConcurrentHashMap<Class<*>, Any>()

    @PublishedApi
    internal fun single(clazz: Class<*>): Any? {
        instances[clazz]?.let { return it }
        val definition = singles[clazz] ?: return null
        // Checked again under the lock so two threads can't both run the definition; a null result
        // is not cached, so the definition runs again on the next lookup.
        return synchronized(instances) {
            instances[clazz] ?: definition()?.also { instances[clazz] = it }
        }
    }

    inline fun <reified T> injectSingle(): Lazy<T> = lazy {
        single(T::class.java) as? T ?: throw IllegalStateException("no single of ${T::class.java.name}")
    }

    inline fun <reified T> injectNullable(): T? = single(T::class.java) as? T

    @Suppress("UNCHECKED_CAST")
    inline fun <reified T> injectFactory(vararg params: Any?): Lazy<T> = lazy {
        val factory = factories[T::class.java] ?: throw IllegalStateException("no factory of ${T::class.java.name}")
        factory(params.toList()) as T
    }

    fun destroy() {
        singles.clear()
        factories.clear()
        instances.clear()
    }
}

inline fun <reified T> injectSingle(noinline definition: () -> T) {
    // Dropping the cached instance makes a re-registered definition take effect on the next lookup
    // instead of the old object being served.
    ServerDI.instances.remove(T::class.java)
    ServerDI.singles[T::class.java] = definition
}

inline fun <reified T> injectFactory(noinline factory: (List<Any?>) -> T) {
    ServerDI.factories[T::class.java] = factory
}

inline fun <reified T> injectFactory(vararg params: Any?): Lazy<T> = ServerDI.injectFactory<T>(*params)
