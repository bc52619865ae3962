package app.task4

import com.oplus.shortcuts.player.exo.AudioFocusManager

// Runs one of several deferred actions on the target, chosen by kind. Kind 0 (media3's codec adapter countdown on its
// internal fields), kind 2 (the hlog uploader task, which the log SDK's stand-in doesn't hold) and the last kind (a
// calendar data manager's looper release, on members the built manager doesn't hold) are not built: only
// AudioFocusManager makes this, with kind 1.
class DeferredTask(private val target: Any, private val kind: Int) : Runnable {
    
    /**
     * kind selects the cast applied to target; a target of the wrong type throws
     * ClassCastException.
     */
    override fun run() {
        when (kind) {
            else -> {
                val source = target as AudioFocusManager
                val state = source
                state.player.volume = 0.2f
                state.onFocusChange?.invoke(AudioFocusManager.FocusState.LOSS_TRANSIENT_CAN_DUCK)
            }
        }
    }
}
