// Stand-in for the VAP animation player's view (a video renderer), which can't be had: it decodes
// nothing, so a file handed to it fails at once through its listener and the view stays empty.
package com.tencent.qgame.animplayer

import android.content.Context
import android.util.AttributeSet
import android.view.View
import anim.AnimListener
import java.io.File

open class AnimView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private var listener: AnimListener? = null

    /** The player core; a view that decodes nothing has none. */
    val animPlayer: AnimPlayer? = null

    fun setLoop(playLoop: Int) {
    }

    fun setStopOnLastFrameWhenComplete(stop: Boolean) {
    }

    fun setAnimListener(listener: AnimListener?) {
        this.listener = listener
    }

    fun playFile(file: File) {
        listener?.onFailed(ERROR_NO_RENDERER, "no video renderer here: ${file.name}")
    }

    companion object {
        const val ERROR_NO_RENDERER = -1
    }
}
