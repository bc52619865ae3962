package com.oplus.shortcuts.player.exo

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.datasource.RawResourceDataSource
import androidx.media3.exoplayer.source.MediaSource
import com.oplus.pantanal.ums.R
import com.oplus.shortcuts.player.data.PlayList

/**
 * Turns a [PlayList] into the media sources that [SimplePlayer] plays, and maps an item's index in
 * the list to its source's index.
 */
abstract class BaseMediaSourceAdapter(context: Context, val mediaSourceFactory: MediaSource.Factory) {
    /** The short sound played between two pieces of a list. */
    val transitionSound: Lazy<MediaItem> = lazy {
        MediaItem.fromUri(RawResourceDataSource.buildRawResourceUri(R.raw.news_player_transition))
    }

    abstract fun getMediaSources(playList: PlayList): MutableList<MediaSource>

    abstract fun getMediaSourceIndex(playItemIndex: Int): Int
}
