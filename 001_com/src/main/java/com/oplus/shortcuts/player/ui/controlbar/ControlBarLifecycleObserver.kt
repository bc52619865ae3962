/*
 * Detaches the play control bar when its host lifecycle is destroyed, so the bar does not outlive
 * its host.
 */
package com.oplus.shortcuts.player.ui.controlbar

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.oplus.shortcuts.common.log.Logger3

internal class ControlBarLifecycleObserver(private val controlBar: PlayControlBar) : DefaultLifecycleObserver {

    /**
     * Only onDestroy is overridden, and the other lifecycle callbacks keep the interface's empty
     * defaults.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        Logger3.log("ControlBar", "Host destroyed, detach ControlBar")
        controlBar.detach()
    }
}
