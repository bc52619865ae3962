/*
 * Reads two booleans that the card service package declares in its application meta-data: scene
 * support, which defaults to true, and multi-instance support, which defaults to false. Each
 * register call reads the current value and installs a package broadcast receiver. Whenever that
 * package is added or replaced, the receiver reads the value again and passes only real changes on
 * to the observer.
 */
package garsatia.app.groupcard.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import garsatia.app.groupcard.scene.PantaSceneSupportObserver
import garsatia.app.groupcard.scene.SceneMultiInstanceSupportObserver

/**
 * What the card service declares it supports for the group card, read from its application
 * meta-data ("isSupportSceneAbility", "isUmsSupportMultiInstance"). The observers are told when an
 * update of the card service changes a declaration.
 */
object GroupCardTools {

    private const val UMS_PACKAGE = "com.oplus.garsatia.ums"
    private const val KEY_SCENE_ABILITY = "isSupportSceneAbility"
    private const val KEY_MULTI_INSTANCE = "isUmsSupportMultiInstance"

    /**
     * Gives default when context is null, the package is not installed, it has no meta-data or the
     * key is absent; a present key is read as a boolean.
     */
    private fun readFlag(context: Context?, key: String, default: Boolean): Boolean = try {
        val metaData = context?.packageManager
            ?.getApplicationInfo(UMS_PACKAGE, PackageManager.GET_META_DATA)?.metaData
        if (metaData != null && metaData.containsKey(key)) metaData.getBoolean(key) else default
    } catch (e: PackageManager.NameNotFoundException) {
        default
    }

    /** Scenes are supported unless the card service says otherwise. */
    fun isSupportSceneAbility(context: Context?, entranceType: Int): Boolean =
        readFlag(context, KEY_SCENE_ABILITY, true)

    fun isSupportMultiInstance(context: Context?, entranceType: Int): Boolean =
        readFlag(context, KEY_MULTI_INSTANCE, false)

    fun registerSceneSupportObserver(entranceType: Int, context: Context, observer: PantaSceneSupportObserver) {
        watch(context, KEY_SCENE_ABILITY, isSupportSceneAbility(context, entranceType)) { observer.onChanged(it) }
    }

    fun registerMultiInstanceSupportObserver(
        entranceType: Int, context: Context, observer: SceneMultiInstanceSupportObserver
    ) {
        watch(context, KEY_MULTI_INSTANCE, isSupportMultiInstance(context, entranceType)) { observer.onChanged(it) }
    }

    /**
     * The receiver keeps its own last value, starting at the value read when registering, and
     * calls onChanged only when a fresh read differs from it.
     */
    private fun watch(context: Context, key: String, initial: Boolean, onChanged: (Boolean) -> Unit) {
        val receiver = object : BroadcastReceiver() {
            private var last = initial

            override fun onReceive(context: Context, intent: Intent) {
                // Package broadcasts carry the package name as the scheme-specific part of a
                // "package:" URI, so updates of any other app are ignored.
                if (intent.data?.schemeSpecificPart != UMS_PACKAGE) return
                // If the flag can no longer be read, the value from registration is used as the
                // fallback.
                val now = readFlag(context, key, initial)
                if (now != last) {
                    last = now
                    onChanged(now)
                }
            }
        }
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_PACKAGE_REPLACED)
            addAction(Intent.ACTION_PACKAGE_ADDED)
            addDataScheme("package")
        }
        // A failure to register is dropped silently, and the observer then hears of no changes.
        runCatching { context.applicationContext.registerReceiver(receiver, filter) }
    }
}
