package com.oplus.shortcuts.player.ui.controlbar

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.player.impl.PlayStation

/**
 * The news player's control bar over a host activity: a [ControlBarView] at the bottom of the
 * activity's content, shown while the shared [PlayStation] plays, and detached with its host.
 */
class PlayControlBar(private val activity: Activity, val showMode: ShowMode) {

    enum class ShowMode { WHEN_PLAYING }

    private val playStation: PlayStation by lazy(PlayControlBarPlayStationClosure2)
    private var controlBarView: ControlBarView? = null
    private val lifecycleObserver = ControlBarLifecycleObserver(this)

    /** Adds the bar to [host]'s content; false when the host has no content view to hold it. */
    fun attach(host: Activity): Boolean {
        if (controlBarView != null) return true
        val content = host.findViewById<ViewGroup>(android.R.id.content) ?: return false
        // Shown only while playing: hidden until the station reports a running play state.
        val view = ControlBarView(host).apply {
            visibility = if (showMode == ShowMode.WHEN_PLAYING && !playStation.isPlaying()) View.GONE else View.VISIBLE
        }
        content.addView(
            view,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
        )
        (host as? LifecycleOwner)?.lifecycle?.addObserver(lifecycleObserver)
        controlBarView = view
        Logger3.info(TAG, "attach to ${host::class.java.simpleName}, showMode=$showMode")
        return true
    }

    fun detach() {
        val view = controlBarView ?: return
        (activity as? LifecycleOwner)?.lifecycle?.removeObserver(lifecycleObserver)
        (view.parent as? ViewGroup)?.removeView(view)
        controlBarView = null
        Logger3.info(TAG, "detach from ${activity::class.java.simpleName}")
    }

    private companion object {
        const val TAG = "PlayControlBar"
    }
}
