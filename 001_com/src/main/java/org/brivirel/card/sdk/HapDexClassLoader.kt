// Written from its callers: part of the bundled quick-app card SDK that the tree lacks.
package org.brivirel.card.sdk

import dalvik.system.DexClassLoader
import org.json.JSONObject

/**
 * Loads the card engine's classes from its APK. The API the app and the engine share (and the
 * class-name prefixes the engine's rules list under "parent") comes from the app's loader, so
 * both sides see one class; the engine's own classes come from its APK first.
 */
class HapDexClassLoader(info: CardPluginInfo, rules: JSONObject, private val host: ClassLoader?) :
    DexClassLoader(info.sourceDir, info.optimizedDir, info.nativeLibraryDir, host) {

    private val parentFirst: List<String> = SHARED + (rules.optJSONArray("parent")?.let { list ->
        (0 until list.length()).map { list.optString(it) }.filter { it.isNotEmpty() }
    } ?: emptyList())

    override fun loadClass(name: String, resolve: Boolean): Class<*> {
        if (parentFirst.any { name.startsWith(it) }) return super.loadClass(name, resolve)
        synchronized(getClassLoadingLock(name)) {
            val own = findLoadedClass(name) ?: try {
                findClass(name)
            } catch (e: ClassNotFoundException) {
                null
            }
            return own ?: super.loadClass(name, resolve)
        }
    }

    private companion object {
        val SHARED = listOf("java.", "javax.", "android.", "androidx.", "kotlin.", "org.json.", "dalvik.",
            "org.brivirel.card.api.", "com.nearme.instant.xcard.")
    }
}
