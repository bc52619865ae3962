/*
 * Hands a proxied interface method's calls to an entity adapter. parseAnnotations asks
 * TangramConfigCtrl for the adapter that matches the method's generic return type and annotations,
 * and pairs it with the method's parameters. Each later invoke passes the config id, those
 * parameters and the call's arguments straight to that one adapter.
 */
package com.heytap.nearx.tangramconfig.proxy

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.api.EntityAdapter
import com.heytap.nearx.tangramconfig.bean.MethodParams
import com.heytap.nearx.tangramconfig.util.methodError
import java.io.IOException
import java.lang.reflect.Method

/**
 * Invokes a service method by handing its arguments to the entity adapter chosen for it.
 */
class ServiceMethodInvoker<ResultT, ReturnT> private constructor(
        private val adapter: EntityAdapter<ResultT, ReturnT>,
        private val methodParams: MethodParams) :
        ServiceMethod<ReturnT>() {

    @Throws(IOException::class)
    override fun invoke(configId: String?, args: Array<Any>): ReturnT? {
        // The result is whatever the adapter returns, so it may be null, and any IOException from
        // the adapter reaches the caller unchanged.
        return adapter.adapt(configId,methodParams, args)
    }

    companion object {
        private fun <ResultT, ReturnT> createCallAdapter(cloudConfig: TangramConfigCtrl, method: Method): EntityAdapter<ResultT, ReturnT> {

            try {
                val returnType = method.genericReturnType
                val annotations = method.annotations
                // Generic types are erased at runtime, so this cast cannot check ResultT or
                // ReturnT; a type mismatch only shows up where the adapted value is used.
                return cloudConfig.entityAdapter(returnType, annotations) as EntityAdapter<ResultT, ReturnT>
            } catch (e: RuntimeException) {
                // A RuntimeException from the adapter lookup is rethrown as the error built by
                // methodError, which gets the method, the cause and the generic return type.
                throw methodError(method, e, "Unable to just call adapter for %s", method.genericReturnType)
            }
        }

        /**
         * Builds an invoker for the given interface method, using the entity adapter that matches
         * the method's return type and annotations.
         */
        fun <ResultT, ReturnT> parseAnnotations(
                ccfit: TangramConfigCtrl,
                method: Method,
                params: MethodParams): ServiceMethodInvoker<ResultT, ReturnT> {
            // The adapter is looked up once, when the invoker is built, and is then reused for
            // every call.
            val adapter: EntityAdapter<ResultT, ReturnT> = createCallAdapter(ccfit, method)
            return ServiceMethodInvoker<ResultT, ReturnT>(adapter, params)
        }
    }
}
