/*
 * Supplies a new, empty concurrent map from build keys to weakly held controllers each time it is
 * invoked.
 */
package com.heytap.nearx.tangramconfig

import com.heytap.nearx.tangramconfig.device.BuildKey
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

internal object TangramConfigCtrlCompanionCcMapClosure2 : () -> ConcurrentHashMap<BuildKey, WeakReference<TangramConfigCtrl>> {
    override fun invoke() = ConcurrentHashMap<BuildKey, WeakReference<TangramConfigCtrl>>()
}
