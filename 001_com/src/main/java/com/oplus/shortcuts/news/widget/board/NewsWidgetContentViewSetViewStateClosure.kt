/*
 * Applies one numeric view state to the news content view. Each branch hides the state views
 * through hideStateViews and then makes one layout visible: the normal layout for 40, loading for
 * 20, error for 100 and 102, loading or error for 101 depending on network access, and the
 * no-permission layout for any other value. Loading also arms a delayed callback on the view, so a
 * later run of the view's helper can replace a loading screen that never received items.
 */
package com.oplus.shortcuts.news.widget.board

import androidx.core.view.isVisible

import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.news.NewsNetworkUtils

internal class NewsWidgetContentViewSetViewStateClosure(
    private val state: Int,
    private val newsWidgetContentView: NewsWidgetContentView,
) : () -> Unit {
    override fun invoke() {
        when (state) {
            40 -> {
                Logger3.log("NewsWidgetContentView", "setViewState: NORMAL")
                newsWidgetContentView.hideStateViews()
                newsWidgetContentView.normalLayout.isVisible = true
            }

            20 -> {
                Logger3.log("NewsWidgetContentView", "setViewState: STATE_LOADING")
                // The layouts are switched and the animation restarted only if loading is not
                // already showing, so repeated loading calls do not restart it.
                if (!newsWidgetContentView.loadingLayout.isVisible) {
                    newsWidgetContentView.hideStateViews()
                    newsWidgetContentView.loadingLayout.isVisible = true
                    newsWidgetContentView.gradientLoadingView.startAnimation()
                }
                // Falls back to the error view if loading is still shown after 10 seconds
                Logger3.log("NewsWidgetContentView", "show error view after loading 10000")
                // Removing the pending helper first means each loading call restarts the 10 second
                // timer instead of queuing a second check.
                newsWidgetContentView.removeCallbacks(newsWidgetContentView.helper)
                newsWidgetContentView.postDelayed(newsWidgetContentView.helper, 10000L)
            }

            100, 102 -> {
                Logger3.log("NewsWidgetContentView", "setViewState: NETWORK_ERROR")
                newsWidgetContentView.hideStateViews()
                newsWidgetContentView.errorLayout.isVisible = true
            }

            101 -> {
                Logger3.log("NewsWidgetContentView", "setViewState: NO_DATA")
                // With a network connection, no data is shown as loading rather than as an error;
                // without one, the error layout is shown.
                if (NewsNetworkUtils.isNetworkAvailable(newsWidgetContentView.context)) {
                    newsWidgetContentView.hideStateViews()
                    newsWidgetContentView.loadingLayout.isVisible = true
                    newsWidgetContentView.gradientLoadingView.startAnimation()
                } else {
                    Logger3.log("NewsWidgetContentView", "setViewState: NETWORK_ERROR")
                    newsWidgetContentView.hideStateViews()
                    newsWidgetContentView.errorLayout.isVisible = true
                }
            }

            else -> {
                Logger3.log("NewsWidgetContentView", "setViewState: not defined ($state)")
                // Any unrecognised state, for example 7, ends on the no-permission layout.
                newsWidgetContentView.hideStateViews()
                newsWidgetContentView.noPermissionLayout.isVisible = true
            }
        }
    }
}
