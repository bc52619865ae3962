/*
 * Relays a player's foreground request to the service: the callback logs, then launches a
 * coroutine on the main dispatcher that calls moveToForeground.
 */
package com.oplus.shortcuts.news.player

import com.oplus.shortcuts.common.coroutine.CommonCoroutine
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.player.api.PlayerEventListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NewsPlayerServiceInitPlayServerClosure2(val service: NewsPlayerService) : PlayerEventListener {
    override fun onStartForGround() {
        Logger3.debug("NewsListPlayService", "onStartForGround: enter")
        CommonCoroutine.scope().launch(Dispatchers.Main) {
            service.moveToForeground()
        }
    }
}
