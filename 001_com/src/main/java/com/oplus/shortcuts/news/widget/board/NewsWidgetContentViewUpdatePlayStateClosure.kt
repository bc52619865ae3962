/*
 * Updates the play control for three states. Playing shows the pause icon and runs the Lottie
 * animation. Loading shows the pause icon and runs the loading animation. Otherwise the play icon
 * and the default listen text are shown. Playing takes priority over loading.
 */
package com.oplus.shortcuts.news.widget.board

import androidx.core.view.isVisible

import com.oplus.pantanal.ums.R

internal class NewsWidgetContentViewUpdatePlayStateClosure(
    private val isPlaying: Boolean,
    private val newsWidgetContentView: NewsWidgetContentView,
    private val isLoading: Boolean
) : () -> Unit {
    override fun invoke() {
        // Each branch hides and stops the other two indicators, so the listen text, loading
        // animation and Lottie view are never visible together.
        if (isPlaying) {
            newsWidgetContentView.playButton.setImageResource(R.drawable.ai_news_icon_pause)
            newsWidgetContentView.defaultListenTextView.isVisible = false
            newsWidgetContentView.loadAnim.isVisible = false
            newsWidgetContentView.loadAnim.stopLoading()
            newsWidgetContentView.lottieView.isVisible = true
            newsWidgetContentView.lottieView.playAnimation()
        } else {
            // The pause icon is shown while loading as well as while playing.
            if (isLoading) {
                newsWidgetContentView.playButton.setImageResource(R.drawable.ai_news_icon_pause)
                newsWidgetContentView.defaultListenTextView.isVisible = false
                newsWidgetContentView.lottieView.cancelAnimation()
                newsWidgetContentView.lottieView.isVisible = false
                newsWidgetContentView.loadAnim.isVisible = true
                newsWidgetContentView.loadAnim.startLoading()
            } else {
                newsWidgetContentView.playButton.setImageResource(R.drawable.ai_news_icon_play)
                newsWidgetContentView.loadAnim.isVisible = false
                newsWidgetContentView.loadAnim.stopLoading()
                newsWidgetContentView.lottieView.cancelAnimation()
                newsWidgetContentView.lottieView.isVisible = false
                newsWidgetContentView.defaultListenTextView.isVisible = true
            }
        }
    }
}
