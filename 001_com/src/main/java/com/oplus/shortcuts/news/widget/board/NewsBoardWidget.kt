/*
 * Hosts the news board widget. It builds one cached content view and wires its buttons and list
 * clicks to playback, the agreement page, detail and list deep links, and settings. It also
 * attaches a NewsWidgetViewModel whose news, play list, view state and preference flows are
 * collected into jobs held here. Playback goes through a NewsBoardPlayModel created in onCreate,
 * and play state changes reach handlePlayState, which updates the playing and loading flags and
 * the view. onDestroy cancels the held jobs, drops the view model and view, and unbinds the play
 * model, so a later getContentView builds a fresh view.
 */
package com.oplus.shortcuts.news.widget.board

import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.oplus.pantanal.ums.R
import com.oplus.shortcuts.common.coroutine.CommonCoroutine
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.common.tools.ExposureTracker
import com.oplus.shortcuts.common.utils.AppUtils2
import com.oplus.shortcuts.common.utils.ProviderUtils
import com.oplus.shortcuts.news.GlobalContext
import com.oplus.shortcuts.news.NewsNetworkUtils
import com.oplus.shortcuts.news.NoIconToast
import com.oplus.shortcuts.news.model.NewsBoardPlayModel
import com.oplus.shortcuts.news.model.NewsDataModel
import com.oplus.shortcuts.news.model.WidgetPlayState
import com.oplus.shortcuts.news.widget.NewsWidgetClient
import com.oplus.shortcuts.news.widget.board.NewsWidgetViewModel.Companion.isAgreed
import com.oplus.shortcuts.news.widget.iface.NewsWidget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class NewsBoardWidget(private val context: Context) : NewsWidget {
  /**
   * Set only once a content view has been built, and cleared again by onDestroy; while it is null,
   * the play button and item clicks fall through to the agreement page.
   */
  private var viewModel: NewsWidgetViewModel? = null
  internal var contentView: NewsWidgetContentView? = null
  internal var playModel: NewsBoardPlayModel? = null
  private var newsJob: Job? = null
  private var playListJob: Job? = null
  private var prefJob: Job? = null
  private var viewStateJob: Job? = null
  private var ttsJob: Job? = null
  /**
   * playing and loading mirror the last state given to handlePlayState, though the play button
   * also flips playing itself.
   */
  private var playing = false
  private var loading = false
  private var needScroll = true
  /**
   * Created on first use; the preference collector flushes it whenever a preference change event
   * arrives.
   */
  private val needScrollToNewsWidget: ExposureTracker by lazy {
    ExposureTracker()
  }

  /**
   * Returns the cached view when one exists, so listeners and collectors are attached only once
   * per view.
   */
  override fun getContentView(): View {
    val currentView = contentView
    if (currentView != null) {
      return currentView
    }
    val view = NewsWidgetContentView(context)
    view.setPlayButtonListener {
      // needAgree stays null without a view model. A value of 1 allows playback outright, and 2
      // allows it only once isAgreed holds; any other result opens the agreement statement.
      val needAgree = viewModel?.let { NewsDataModel.checkPersonalizedRecommendAgreement(false) }
      val viewModel = viewModel
      if (needAgree == 1 || (needAgree == 2 && viewModel != null && viewModel.isAgreed())) {
        // The view gets the state from before the toggle; then playing is flipped, and the new
        // value drives the model: from false it plays, from true it pauses.
        contentView?.updatePlayState(playing)
        playing = !playing
        if (playing) {
          playModel?.play()
        } else {
          playModel?.pause()
        }
      } else {
        NewsWidgetClient.gotoAgreeStatement(request(context))
      }
    }
    view.setOnReloadClickListener {
      // Reloading needs the agreement statement accepted and a network; with no network only a
      // toast is shown and no load starts.
      val checkValue = NewsDataModel.checkAgreeStatement()
      if (checkValue) {
        val isNetworkAvailable = NewsNetworkUtils.isNetworkAvailable(context)
        if (isNetworkAvailable) {
          this.viewModel?.loadTopics()
        } else {
          NoIconToast.showShortToastRes(
            R.string.ai_news_shortcut_no_network_toast,
            context
          )
        }
      } else {
        NewsWidgetClient.gotoAgreeStatement(request(context))
      }
    }
    view.setOnNoPermissionListener {
      NewsWidgetClient.gotoAgreeStatement(request(context))
    }
    view.setListItemClickListener { topicId, taskId ->
      val viewModel = viewModel
      if (viewModel != null && viewModel.isAgreed()) {
        needScroll = false
        // An empty topic id opens nothing and is only logged.
        if (topicId.isNotEmpty()) {
          val builder = Uri.Builder().scheme("shortcuts").authority("ainews").appendPath("detail")
            .appendPath("news_detail")
            .appendQueryParameter("from", GlobalContext.getAppContext().packageName)
          builder.appendQueryParameter("taskId", taskId)
          builder.appendQueryParameter("topicId", topicId)
          AppUtils2.openUri(context, builder.build())
        } else {
          Logger3.error("NewsBoardWidget", "gotoNewsDetailPage: topicId is null")
        }
      } else {
        NewsWidgetClient.gotoAgreeStatement(request(context))
      }
    }
    // Unlike item clicks, opening the list does not check agreement, and a null taskId leaves that
    // parameter out.
    view.setListClickListener { taskId ->
      needScroll = false
      val builder = Uri.Builder().scheme("shortcuts").authority("ainews").appendPath("detail")
        .appendPath("news_list")
        .appendQueryParameter("from", GlobalContext.getAppContext().packageName)
      if (taskId != null) {
        builder.appendQueryParameter("taskId", taskId)
      }
      AppUtils2.openUri(context, builder.build())
    }
    view.setPrefersClickListener {
      needScroll = false
      NewsWidgetClient.gotoAiSettings(request(context))
    }
    // The view is set on this widget before any collector is attached.
    contentView = view
    // Each collector's job is kept so onDestroy can cancel it.
    val model = NewsWidgetViewModel(context).also { model ->
      prefJob = model.collectPreferChangeEvent {
        Logger3.info("NewsBoardWidget", "collect pref change event")
        needScrollToNewsWidget.flush()
      }
      newsJob = model.collectNewsData(NewsBoardWidgetInitNewsViewModelClosure1x2(this))
      playListJob = model.collectPlayList(NewsBoardWidgetInitNewsViewModelClosure1x3(this))
      viewStateJob = model.collectViewState(NewsBoardWidgetInitNewsViewModelClosure1x4(this))
    }
    this.viewModel = model
    return view
  }

  override fun getExtraData(): Bundle {
    val bundle = Bundle()
    val summary = NewsDataModel.summaryFlow.value
    bundle.putString("newsSummary", summary)
    val agreeStatement = NewsDataModel.checkAgreeStatement(false)
    bundle.putBoolean("agreeStatement", agreeStatement)
    // hadSet is true only when the provider replies with a positive setTimestamp; a null reply or
    // a missing key yields null or 0 and so false. hadUse below follows the same rule.
    val setTimestamp = ProviderUtils.call(context, "getHadSet", null, null)?.getLong("setTimestamp", 0L)
    val hadSet = setTimestamp != null && setTimestamp > 0L
    Logger3.error("NewsDataModel", "hadSet value:$hadSet")
    bundle.putBoolean("hadSet", hadSet)
    val useTimestamp = ProviderUtils.call(context, "getHadUse", null, null)?.getLong("useTimestamp", 0L)
    val hadUse = useTimestamp != null && useTimestamp > 0L
    Logger3.error("NewsDataModel", "hadUse value:$hadUse")
    bundle.putBoolean("hadUse", hadUse)
    Logger3.error("NewsBoardWidget", "getExtraData bundle:$bundle")
    return bundle
  }

  override fun onScrollStateChanged(newState: Int) {
    // Without a view, scroll events are ignored; states other than the three listed do nothing.
    val view = contentView ?: return
    when (newState) {
      RecyclerView.SCROLL_STATE_IDLE -> {
        // When scrolling stops, any pending throttled check is cancelled and impressions are
        // checked at once.
        view.job?.cancel()
        view.checkImpressions("recyclerView.onScrollStateChanged 0")
      }

      RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING -> {
        val reason = "recyclerView.onScrollStateChanged $newState"
        // Only start a new impression check once the previous one has finished
        val job = view.job
        if (job == null || job.isCompleted) {
          view.job = CommonCoroutine.scope.launch(
            Dispatchers.Default,
            block = NewsWidgetContentViewThrottleCheckImpressionClosure(view, reason)
          )
        }
      }
    }
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    Logger3.error("NewsBoardWidget", "onConfigurationChanged newConfig:$newConfig")
    // Redraws on the main thread with the current playing flag.
    CommonCoroutine.runOnMain {
      contentView?.refreshUi(playing, false)
    }
  }

  override fun onCreate() {
    // The play model lives apart from the content view; it and the TTS observer job are released
    // only in onDestroy.
    val model = NewsBoardPlayModel()
    playModel = model
    model.setPlayStateListener(context)
    ttsJob = CommonCoroutine.scope.launch(block = NewsBoardWidgetInitTTSObserveClosure(this))
  }

  override fun onPause() {
    Logger3.info("NewsBoardWidget", "view onPause(): $needScroll")
    // Reset on every pause; the click handlers clear it before leaving for another page.
    needScroll = true
  }

  override fun onResume() {
    Logger3.info("NewsBoardWidget", "widget onResume: $needScroll")
  }

  override fun onDestroy() {
    // The view model and collector jobs are released only when a view exists, and otherwise the
    // miss is logged; the TTS job and play model are released either way.
    contentView?.apply {
      viewModel?.apply {
        dataJob.cancel()
        agreementJob.cancel()
        viewStateJob?.cancel()
        preferChangeEventChannel.close(null)
        ProviderUtils.unregisterObserver(appContext, contentObserver)
      }
      // The this@NewsBoardWidget qualifier is needed because the view is the apply receiver here.
      this@NewsBoardWidget.viewModel = null
      newsJob?.cancel()
      this@NewsBoardWidget.newsJob = null
      playListJob?.cancel()
      this@NewsBoardWidget.playListJob = null
      prefJob?.cancel()
      this@NewsBoardWidget.prefJob = null
      this@NewsBoardWidget.viewStateJob?.cancel()
      this@NewsBoardWidget.viewStateJob = null
      contentView = null
    } ?: Logger3.error("NewsBoardWidget", "destroy viewRef is null")
    ttsJob?.cancel()
    ttsJob = null
    playModel?.unbind(context)
    playModel = null
  }

  override fun onHide() {
    Logger3.info("NewsBoardWidget", "widget onHide")
  }

  override fun onShow() {
    Logger3.info("NewsBoardWidget", "widget onShow")
  }

  companion object {
    /**
     * Each branch returns early when there is no content view, leaving the flags untouched.
     * Example: ordinal 4 with playIndex 2 sets playing true and loading false, marks row 2 and
     * shows the playing state, while ordinals 0, 6, 7 and 8 clear the mark with -1.
     */
    internal fun handlePlayState(widget: NewsBoardWidget, e: WidgetPlayState) {
      Logger3.info("NewsBoardWidget", "handlePlayState: $e")
      // Dispatches on the PlayState ordinal; ordinal 1 and unlisted ones are reported as unknown
      when (e.playState.ordinal) {
        0, 6, 7, 8 -> {
          val view = widget.contentView ?: return
          widget.playing = false
          widget.loading = false
          view.setPlay(-1)
          view.updatePlayState(false)
        }

        5 -> {
          val view = widget.contentView ?: return
          widget.playing = false
          widget.loading = false
          view.setPlay(e.playIndex)
          view.updatePlayState(false)
        }

        4 -> {
          Logger3.info("NewsBoardWidget", "setPlay: ${widget.contentView}")
          val view = widget.contentView ?: return
          widget.playing = true
          widget.loading = false
          view.setPlay(e.playIndex)
          view.updatePlayState(true)
        }

        2, 3 -> {
          val view = widget.contentView ?: return
          widget.playing = false
          widget.loading = true
          view.setPlay(e.playIndex)
          // Only this loading branch posts its button update to the main thread, passing playing
          // false and loading true; the other branches update the view directly.
          CommonCoroutine.runOnMain(
            NewsWidgetContentViewUpdatePlayStateClosure(widget.playing, view, widget.loading)
          )
        }

        else -> {
          Logger3.warning("NewsBoardWidget", "onPlayStateChanged#unknown state:${e.playState}")
        }
      }
    }
  }
}
