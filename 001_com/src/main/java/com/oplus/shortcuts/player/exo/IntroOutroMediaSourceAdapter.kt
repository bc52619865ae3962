/*
 * Turns a PlayList into the flat sequence of MediaSources the player runs: an optional intro TTS,
 * the content items with a transition sound between neighbours, and an optional outro TTS. The
 * intro and outro are joined to the content by a transition only when content exists.
 * getMediaSources records which parts exist, and getMediaSourceIndex relies on those flags to map
 * a content index to its position. So the list must be built before indexes are mapped.
 */
package com.oplus.shortcuts.player.exo

import android.content.Context
import android.net.Uri

import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.source.MediaSource


import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.player.data.PlayList

/**
 * 带片头片尾的适配器
 */
class IntroOutroMediaSourceAdapter(
    context: Context,
    factory : MediaSource.Factory
) : BaseMediaSourceAdapter(context,factory) {

    /**
     * Set on each getMediaSources call and read by getMediaSourceIndex; before the first build
     * they are all false, so no intro offset applies.
     */
    private var hasIntro = false
    private var hasOutro = false
    private var hasContent = false

    override fun getMediaSources(playList: PlayList): MutableList<MediaSource> {
        hasIntro =  !playList.prologueTtsUrl.isNullOrEmpty()
        hasOutro=  !playList.conclusionTtsUrl.isNullOrEmpty()
        hasContent=  playList.isNotEmpty()
        val sources = mutableListOf<MediaSource>()

        if (hasIntro) {
            sources.add(mediaSourceFactory.createMediaSource(MediaItem.fromUri((Uri.parse(playList.prologueTtsUrl)))))
            Logger3.log(TAG, "Added intro: ${playList.prologueTtsUrl}")

            if (hasContent) {
                sources.add(mediaSourceFactory.createMediaSource(transitionSound.value))
                Logger3.log(TAG, "Added transition after intro")
            }
        }

        val contentSources = mutableListOf<MediaSource>()
        for ((index, playItem) in  playList.playBeans.withIndex()) {
            // The content position becomes the media id; intro, outro and transition sources get
            // none.
            contentSources.add(mediaSourceFactory.createMediaSource(  MediaItem.Builder().setUri(Uri.parse(playItem.playUrl)).setMediaId(index.toString()).build()))
            Logger3.log("EmptyTransitionAdapter", "Added content $index: ${playItem.playUrl}")

            // Transitions go only between items, so 3 items yield content, transition, content,
            // transition, content: 5 sources.
            if (index < playList.size - 1) {
                contentSources.add(mediaSourceFactory.createMediaSource(transitionSound.value))
                Logger3.log("EmptyTransitionAdapter", "Added transition sound after content $index")
            }
        }
        sources.addAll(contentSources)


        if (hasOutro) {
            if (hasContent) {
                sources.add(mediaSourceFactory.createMediaSource(transitionSound.value))
                Logger3.log(TAG, "Added transition before outro")
            }

            sources.add(mediaSourceFactory.createMediaSource(MediaItem.fromUri((Uri.parse(playList.conclusionTtsUrl)))))
            Logger3.log(TAG, "Added outro: ${playList.conclusionTtsUrl}")
        }
        Logger3.log(TAG, "Total mediaSources: ${sources.size}, hasIntro=$hasIntro, hasOutro=$hasOutro, hasContent=$hasContent, contentCount=${playList.size}")
        return sources
    }

    override fun getMediaSourceIndex(playItemIndex: Int): Int {
        if (playItemIndex < 0) return 0

        val mediaSourceIndex = if (playItemIndex < 0) {
            0
        } else {
            // Each content item is followed by at most one transition, so items sit at even
            // offsets within the content block.
            val result = playItemIndex*2
            Logger3.log("EmptyTransitionAdapter", "getMediaSourceIndex: playItemIndex=$playItemIndex -> mediaSourceIndex=$result")
            result
        }
        val thisIntroOffset =  (if (hasIntro) {
            // Example: with intro and content, item 1 lands at 2*1+2 = 4, after intro at 0,
            // transition at 1, item 0 at 2 and transition at 3.
            if (hasContent) 2 else 1 // 有intro且有content：intro占1个位置，第一个transition占1个位置
        } else 0)
         val  finalIndex =mediaSourceIndex +thisIntroOffset
        Logger3.log(TAG, "getMediaSourceIndex: playItemIndex=$playItemIndex -> mediaSourceIndex=$finalIndex (introOffset=$thisIntroOffset)")
        return finalIndex
    }

    companion object{
        private   val TAG = "IntroOutroAdapter"
    }
}
