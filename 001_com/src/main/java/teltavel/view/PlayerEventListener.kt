/*
 * Logs the animation player's lifecycle callbacks under the HeaderSummaryAdapter tag. On failure
 * it also asks the view model to refresh its list. Each log call sits behind a shouldPrint check
 * for its level and tag, and frame renders are ignored.
 */
package teltavel.view

import android.util.Log
import com.garsatia.teltavel.main.TeltaVelViewModel
import com.garsatia.teltavel.main.view.IPAnimView
import com.tencent.qgame.animplayer.AnimConfig

import app.log.AppLogger
import anim.AnimListener

class PlayerEventListener(
    private val player: IPAnimView,
    private val viewModel: TeltaVelViewModel
) : AnimListener {
    override fun onVideoComplete() {
        if (AppLogger.logFilter.shouldPrint(Log.DEBUG, "HeaderSummaryAdapter", "")) {
            AppLogger.debug("HeaderSummaryAdapter", "setupPlayer onVideoComplete", false, "", false, 1, false, null)
        }
    }

    override fun onVideoDestroy() {
        if (AppLogger.logFilter.shouldPrint(Log.DEBUG, "HeaderSummaryAdapter", "")) {
            AppLogger.debug("HeaderSummaryAdapter", "setupPlayer onVideoDestroy", false, "", false, 1, false, null)
        }
    }

    override fun onVideoStart() {
        if (AppLogger.logFilter.shouldPrint(Log.DEBUG, "HeaderSummaryAdapter", "")) {
            AppLogger.debug("HeaderSummaryAdapter", "setupPlayer onVideoStart", false, "", false, 1, false, null)
        }
    }

    override fun onVideoRender(frameIndex: Int, config: AnimConfig?) {
    }

    override fun onVideoConfigReady(config: AnimConfig): Boolean {
        // The check comes first, so the config's toString in the template is evaluated only when
        // INFO output for this tag passes the filter.
        if (AppLogger.logFilter.shouldPrint(Log.INFO, "HeaderSummaryAdapter", "")) {
            AppLogger.info(
                "HeaderSummaryAdapter",
                "setupPlayer onVideoConfigReady, config: $config",
                false,
                "",
                false,
                1,
                false,
                null
            )
        }
        // Returns true after logging, whatever the config.
        return true
    }

    override fun onFailed(errorType: Int, errorMsg: String?) {
        if (AppLogger.logFilter.shouldPrint(Log.ERROR, "HeaderSummaryAdapter", "")) {
            AppLogger.error(
                "HeaderSummaryAdapter",
                "setupPlayer onFailed, errorType: $errorType, errorMsg: $errorMsg",
                false,
                "",
                false,
                1,
                false,
                null
            )
        }
        // The refresh waits 200 ms and runs on the player view's message queue. View.postDelayed
        // keeps it queued until attach if the view is not attached.
        player.postDelayed({ viewModel.updateList() }, 200)
    }
}
