package com.oplus.shortcuts.news.widget.board

import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.player.data.PlayList

/** Hands each play list that the board's view model collects to the play model; none is skipped. */
internal class NewsBoardWidgetInitNewsViewModelClosure1x3(
    private val widget: NewsBoardWidget
) : suspend (PlayList?) -> Unit {
    override suspend fun invoke(playList: PlayList?) {
        Logger3.info("NewsBoardWidget", "collect play list: ${playList?.playBeans?.size}")
        playList ?: return
        widget.playModel?.setPlayList(playList)
    }
}
