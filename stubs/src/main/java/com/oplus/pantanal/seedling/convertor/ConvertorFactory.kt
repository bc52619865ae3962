// Stand-in for the host's seedling support SDK converter registry, which can't be had: one converter per class.
package com.oplus.pantanal.seedling.convertor

import java.util.concurrent.ConcurrentHashMap

object ConvertorFactory {
    private val convertors = ConcurrentHashMap<Class<*>, Any>()

    @JvmStatic
    fun get(type: Class<*>): Any = convertors.getOrPut(type) { type.getDeclaredConstructor().newInstance() }
}
