package com.oplus.account.netrequest.utils

import android.content.Context
import okhttp3.Request
import retrofit2.Invocation

object ContextHolder {
    /**
     * 全局Context对象
     */
    @JvmField
    var context: Context? = null;

    /**
     * 返回全局Context对象
     */
    @JvmStatic
    fun getContext() = context

    @JvmStatic
    fun <T : Annotation> findAnnotation(
        request: Request?,
        annotationClass: Class<T>
    ): T? {
        if (request == null) {
            return null
        }
        // A request that carries no Invocation tag, such as one not built by Retrofit,
        // yields null.
        val method = request.tag(Invocation::class.java)?.method()
            ?: return null
        method.declaredAnnotations.forEach { annotation ->
            if (annotation.annotationClass.java == annotationClass) {
                @Suppress("UNCHECKED_CAST")
                return annotation as? T
            }

        }
        return null
    }
}
