package com.oplus.shortcuts.player.exo

import android.app.Application
import android.media.AudioManager
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SimplePlayerAudioFocusTest {

    @Test
    fun theNewsPlayerAsksForFocusToPlayDucksForAShortSoundAndPausesWhenAnotherAppTakesIt() {
        val app = RuntimeEnvironment.getApplication()
        val player = SimplePlayer(app, false)
        val states = ArrayList<AudioFocusManager.FocusState>()
        player.audioFocusManager.onFocusChange = { states.add(it) }

        player.resume()
        val request = shadowOf(app.getSystemService(AudioManager::class.java)).lastAudioFocusRequest
        assertTrue(player.exoPlayer.playWhenReady)

        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0.2f, player.exoPlayer.volume)

        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(player.exoPlayer.playWhenReady)
        assertEquals(listOf(AudioFocusManager.FocusState.LOSS_TRANSIENT_CAN_DUCK, AudioFocusManager.FocusState.LOSS), states)
        player.exoPlayer.release()
    }
}
