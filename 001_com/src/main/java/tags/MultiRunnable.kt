package tags

import com.oplus.shortcuts.player.exo.AudioFocusManager

// Kinds 0 (a state observer's weak listener), 1 (a TTS cloud closure) and the last (the hlog uploader task), on classes
// that exist nowhere, are not built: only AudioFocusManager makes this, with kind 2.
class MultiRunnable(val target: Any?, val method: Int) : Runnable {

    override fun run() {
        when (method) {
            else -> (target as AudioFocusManager).let {
                val player = it.player
                player.playWhenReady = false
                // The listener is told about focus loss only after the player calls above have
                // run.
                it.onFocusChange?.invoke(AudioFocusManager.FocusState.LOSS)
            }
        }
    }
}
