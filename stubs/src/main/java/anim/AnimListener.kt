// Stand-in for the VAP animation player's listener, which can't be had: what the player view tells
// of a video's config, start, frames, end and failure.
package anim

import com.tencent.qgame.animplayer.AnimConfig

interface AnimListener {
    fun onVideoConfigReady(config: AnimConfig): Boolean

    fun onVideoStart()

    fun onVideoRender(frameIndex: Int, config: AnimConfig?)

    fun onVideoComplete()

    fun onVideoDestroy()

    fun onFailed(errorType: Int, errorMsg: String?)
}
