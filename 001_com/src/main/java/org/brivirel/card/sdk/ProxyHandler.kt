// Written from its callers: part of the bundled quick-app card SDK that the tree lacks.
package org.brivirel.card.sdk

import android.util.Log
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * Calls the engine's object: a method that an older engine lacks answers its type's default (0,
 * false, null) instead of failing; an exception of the engine's own is thrown on.
 */
class ProxyHandler(private val target: Any) : InvocationHandler {
    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? = try {
        method.invoke(target, *(args ?: emptyArray()))
    } catch (e: InvocationTargetException) {
        val cause = e.targetException
        if (cause is AbstractMethodError || cause is NoSuchMethodError) {
            Log.w(TAG, "engine lacks ${method.name}", cause)
            defaultValue(method.returnType)
        } else {
            throw cause
        }
    } catch (e: IllegalArgumentException) {
        Log.w(TAG, "engine can't take ${method.name}", e)
        defaultValue(method.returnType)
    }

    private fun defaultValue(type: Class<*>): Any? = when (type) {
        java.lang.Boolean.TYPE -> false
        Integer.TYPE -> 0
        java.lang.Long.TYPE -> 0L
        java.lang.Float.TYPE -> 0f
        java.lang.Double.TYPE -> 0.0
        java.lang.Short.TYPE -> 0.toShort()
        java.lang.Byte.TYPE -> 0.toByte()
        Character.TYPE -> '\u0000'
        else -> null
    }

    private companion object {
        const val TAG = "ProxyHandler"
    }
}
