/*
 * Reacts to content changes by reading the global folding-mode setting. When it differs from the
 * value last stored on the card view, it resets the card's pager and page indicator to the first
 * page.
 */
package app.music

import android.content.Context
import android.database.ContentObserver
import android.provider.Settings
import app.card.Logger2

class FoldModeObserver(private val context: Context, private val musicCardView: MusicCardView) : ContentObserver(null) {

    override fun onChange(selfChange: Boolean) {
        val foldMode: Int =
            Settings.Global.getInt(context.contentResolver, "oplus_system_folding_mode", -1)
        // -1 means no mode has been recorded yet, and a missing setting also reads as -1, so the
        // reset then repeats on every change.
        if (musicCardView.currentPosition == -1 || musicCardView.currentPosition != foldMode) {
            Logger2.debug(musicCardView.logTag()) { "foldMode change:$foldMode" }
            // The observer was built with a null handler, so onChange runs off the UI thread, and
            // post moves the view update onto the view's thread.
            musicCardView.post { refreshFoldLayout(musicCardView) }
        }
        // This is stored every time, so the next change is compared against this reading.
        musicCardView.currentPosition = foldMode
    }

    // Jumps back to the first page after the fold mode changed.
    private fun refreshFoldLayout(musicCardView: MusicCardView) {
        musicCardView.viewPager?.setCurrentItem(0, false)
        musicCardView.pageIndicator.onPageScrolled(0, 0.0f, 0)
    }
}
