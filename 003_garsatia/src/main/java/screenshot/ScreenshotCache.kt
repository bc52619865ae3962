package screenshot

import android.graphics.Bitmap
import java.util.concurrent.ConcurrentHashMap

/**
 * Pictures of the child cards, taken before an animation so the cards can be drawn still while
 * they move: kept per group card (by its creation time), scene and position.
 */
object ScreenshotCache {

    private data class Key(val groupCardTimestamp: Long, val sceneKey: String?, val layoutGravity: Int)

    private val shots = ConcurrentHashMap<Key, Bitmap>()
    private val groupCards = ConcurrentHashMap.newKeySet<Long>()

    @Volatile
    private var latest: Bitmap? = null

    /** The pictures of one scene of a group card. */
    object store {
        fun remove(groupCardTimestamp: Long, sceneKey: String?) {
            shots.keys.removeAll { it.groupCardTimestamp == groupCardTimestamp && it.sceneKey == sceneKey }
        }
    }

    fun register(groupCardTimestamp: Long) {
        groupCards.add(groupCardTimestamp)
    }

    fun unregister(groupCardTimestamp: Long) {
        groupCards.remove(groupCardTimestamp)
        shots.keys.removeAll { it.groupCardTimestamp == groupCardTimestamp }
        if (groupCards.isEmpty()) latest = null
    }

    fun putScreenshot(groupCardTimestamp: Long, sceneKey: String?, layoutGravity: Int, bitmap: Bitmap) {
        shots[Key(groupCardTimestamp, sceneKey, layoutGravity)] = bitmap
        latest = bitmap
    }

    fun getScreenshot(groupCardTimestamp: Long, sceneKey: String?, layoutGravity: Int): Bitmap? =
        shots[Key(groupCardTimestamp, sceneKey, layoutGravity)]

    /** The picture taken last, of whichever card. */
    fun getScreenshot(): Bitmap? = latest
}
