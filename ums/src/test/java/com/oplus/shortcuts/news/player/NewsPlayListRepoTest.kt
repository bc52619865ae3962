/*
 * Checks how NewsPlayListRepo keeps one play list per tag. The first updatePlayList allocates a
 * play id that carries the given type. Later updates under the same tag reuse that id, and only a
 * change of content is reported as a list update. The test reads each returned result for its play
 * id and update flag, then reads the stored list back through getPlayList.
 */
package com.oplus.shortcuts.news.player

import android.app.Application
import com.oplus.shortcuts.player.data.PlayItem
import com.oplus.shortcuts.player.data.PlayList
import com.oplus.shortcuts.player.impl.PlayIdGenerator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The store behind the player service's play-source message (30): what a client sends is kept under one play id. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NewsPlayListRepoTest {
    /**
     * Builds a list named news with one item per string, titled by it and with a URL made from it,
     * so equal strings give equal items.
     */
    private fun list(vararg urls: String) =
        PlayList(name = "news", playBeans = urls.map { PlayItem(title = it, playUrl = "https://example.invalid/$it.mp3", duration = 30) })

    @Test
    fun sameTagKeepsItsPlayIdAndOnlyNewContentCountsAsUpdate() {
        val repo = NewsPlayListRepo()
        val first = repo.updatePlayList(list("a", "b"), 17, "topic-1")
        assertTrue(first.isListUpdate())
        // The type 17 that was passed in can be read back out of the allocated play id.
        assertEquals(17, PlayIdGenerator.extractType(first.playId))
        assertEquals(first.playId, repo.getPlayList(first.playId)?.playId)

        // Same tag and same items: the id stays the same and no update is reported.
        val same = repo.updatePlayList(list("a", "b"), 17, "topic-1")
        assertEquals(first.playId, same.playId)
        assertFalse(same.isListUpdate())

        // Swapping b for c under the same tag keeps the id but counts as an update. The stored
        // list is replaced rather than appended to, so its last title is c and its size stays 2.
        val changed = repo.updatePlayList(list("a", "c"), 17, "topic-1")
        assertEquals(first.playId, changed.playId)
        assertTrue(changed.isListUpdate())
        assertEquals("c", repo.getPlayList(first.playId)?.playBeans?.last()?.title)
        assertEquals(2, repo.getPlayList(first.playId)?.size)
    }
}
