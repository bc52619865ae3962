package com.oplus.shortcuts.player.exo

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.player.data.PlayList

/**
 * Plays one [PlayList] at a time on an ExoPlayer: the list's intro, items and outro as one queue
 * (see [IntroOutroMediaSourceAdapter]). Player state changes go to the [PlayerListener]. Must be
 * used on the thread whose looper created it.
 */
class SimplePlayer(context: Context, playWhenReadyOnPrepare: Boolean) {
    fun interface PlayerListener {
        /** [state] is one of the Player.STATE_* values; [duration] is the current item's, in ms. */
        fun onPlayerStateChanged(playWhenReady: Boolean, state: Int, duration: Long)

        /** The list has no item [playItem] was asked for: it has been played to its end. */
        fun onPlayListEnd() {}
    }

    var playListener: PlayerListener? = null

    /** Told the media id of each item that the player moves to. */
    var mediaIdCallback: ((String?) -> Unit)? = null

    private val adapter = IntroOutroMediaSourceAdapter(context, DefaultMediaSourceFactory(context))

    val exoPlayer: ExoPlayer = ExoPlayer.Builder(context).build().apply {
        playWhenReady = playWhenReadyOnPrepare
        addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) = report()

            // A stop or the end is told once, when the player reaches it: a pause after it is no new state.
            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) report()
            }

            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                mediaIdCallback?.invoke(mediaItem?.mediaId)
            }

            override fun onPlayerError(error: PlaybackException) {
                Logger3.e(TAG, "onPlayerError: ${error.message}")
            }
        })
    }

    /** Asked for audio focus before each play, given back at the list's end and on stop. */
    val audioFocusManager = AudioFocusManager(context, exoPlayer)

    /** Length of the item being played, in ms; 0 while unknown. */
    val duration: Long
        get() = exoPlayer.duration.coerceAtLeast(0L)

    /** Position in the item being played, in ms. */
    val progress: Long
        get() = exoPlayer.currentPosition

    fun setListener(listener: PlayerListener?) {
        playListener = listener
    }

    private fun report() {
        playListener?.onPlayerStateChanged(exoPlayer.playWhenReady, exoPlayer.playbackState, duration)
    }

    fun getCurrentPosition(): Long = exoPlayer.currentPosition

    /** Queues [playList] and readies it at the item [startIndex]. */
    fun prepare(playList: PlayList, startIndex: Int) {
        val sources = adapter.getMediaSources(playList)
        exoPlayer.setMediaSources(sources, adapter.getMediaSourceIndex(startIndex), 0L)
        exoPlayer.prepare()
    }

    /** Plays the list's item [index] from its start. */
    fun playItem(index: Int) {
        val sourceIndex = adapter.getMediaSourceIndex(index)
        if (sourceIndex >= exoPlayer.mediaItemCount) {
            Logger3.i(TAG, "playItem: $index is past the end")
            audioFocusManager.release()
            playListener?.onPlayListEnd()
            return
        }
        exoPlayer.seekTo(sourceIndex, 0L)
        if (exoPlayer.playbackState == Player.STATE_IDLE) {
            exoPlayer.prepare()
        }
        audioFocusManager.request()
        exoPlayer.play()
    }

    fun resume() {
        audioFocusManager.request()
        exoPlayer.play()
    }

    fun pause() {
        exoPlayer.pause()
    }

    fun stop() {
        exoPlayer.stop()
        audioFocusManager.release()
    }

    fun setPlaybackSpeed(speed: Float) {
        exoPlayer.setPlaybackSpeed(speed)
    }

    private companion object {
        const val TAG = "SimplePlayer"
    }
}
