/*
 * Being a fun interface, a lambda taking the new Boolean can serve as this observer.
 */
package garsatia.app.groupcard.scene

import garsatia.foundation.utils.RequiresVersionSdk

/**
 * 场景支持状态变化的回调
 */
fun interface PantaSceneSupportObserver {
    @RequiresVersionSdk(version = 1002010)
    fun onChanged(isSupport: Boolean)
}
