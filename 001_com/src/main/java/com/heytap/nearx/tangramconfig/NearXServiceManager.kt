// Written from its callers: part of the bundled cloud-config SDK that the tree lacks.
package com.heytap.nearx.tangramconfig

import android.content.Context
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/** The components registered on a config instance, by their type. */
class NearXServiceManager {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T> getService(clazz: Class<T>): T? = services[clazz] as T?

    fun <T> registerService(clazz: Class<T>, impl: T) {
        if (impl != null) services[clazz] = impl
    }
}

/** Turns the file of a config into the answer of a file callback: (0, file), or (the failed step, null). */
class ErrorHelper(private val cloudConfig: TangramConfigCtrl, private val dirConfig: com.heytap.nearx.tangramconfig.datasource.DirConfig) {
    fun errorCode(configCode: String, file: File?): Pair<Int, File?> =
        if (file != null && file.exists()) 0 to file else (cloudConfig.trace(configCode).currStep.takeIf { it != 0 } ?: -1) to null
}

/** The instances that follow the config kit's data changes (there is no kit here, see KitSdk). */
class CallbackManager private constructor() {
    private val controllers = ConcurrentHashMap<String, TangramConfigCtrl>()

    fun register(context: Context, productId: String, controller: TangramConfigCtrl) {
        controllers[productId] = controller
    }

    companion object {
        private val INSTANCE = CallbackManager()

        @JvmStatic
        fun getInstance(): CallbackManager = INSTANCE
    }
}
