/*
 * Shows the shared PlayStation's current item and play state as a bar with cover, title and
 * buttons, and sends play, pause, next and stop commands back to it. On attach it starts two
 * coroutines in the view tree's lifecycle scope: one checks on the IO dispatcher whether the
 * playlist button should be visible, the other runs the PlayStation subscription closure.
 * handlePlayStateChanged redraws the title, cover and buttons, then fades the bar in with
 * showPlaying or out with hideAll. The isPlaying, isPaused and isRunning flags it records are read
 * later by the click listeners. Detaching cancels both jobs and any running fade.
 */
package com.oplus.shortcuts.player.ui.controlbar

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.util.AttributeSet
import android.view.ViewPropertyAnimator
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.garberex.appcompat.imageview.COUIRoundImageView
import com.garberex.appcompat.textview.COUITextView
import com.oplus.pantanal.ums.R
import com.oplus.shortcuts.common.coroutine.CommonCoroutine
import com.oplus.shortcuts.common.log.Logger3
import com.oplus.shortcuts.player.common.PlayState
import com.oplus.shortcuts.player.impl.PlayIdGenerator
import com.oplus.shortcuts.player.impl.PlayStation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ControlBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RelativeLayout(context, attrs, 0) {

    companion object {
        private const val TAG = "ControlBarView"
    }

    private lateinit var flContainer: FrameLayout
    internal lateinit var ivCover: COUIRoundImageView
    private lateinit var tvTitle: COUITextView
    private lateinit var btnPlayList: ImageView
    private lateinit var btnPlayPause: ImageView
    private lateinit var btnNext: ImageView
    private var animator: ViewPropertyAnimator? = null

    private var isPaused: Boolean = false
    private var isPlaying: Boolean = false
    private var isRunning: Boolean = false
    private var isLastItem: Boolean = false
    /**
     * Identity hash of this instance, used as the key when reporting window visibility to
     * PlayStation so each bar's foreground state is tracked separately.
     */
    private val entryId: Int = System.identityHashCode(this)

    private var attachedPlayStationJob: Job? = null
    private var playListJob: Job? = null

    internal val playStation: PlayStation by lazy { PlayStation.getInstance() }

    /**
     * The layout must be inflated before requireViewById, and every lateinit view must be assigned
     * before setupClickListeners reads them.
     */
    init {
        inflate(context, R.layout.news_control_bar_content, this)
        flContainer = requireViewById<FrameLayout>(R.id.control_bar_container)
        ivCover = requireViewById<COUIRoundImageView>(R.id.control_bar_cover)
        tvTitle = requireViewById<COUITextView>(R.id.control_bar_title)
        btnPlayList = requireViewById<ImageView>(R.id.control_bar_play_list)
        btnPlayPause = requireViewById<ImageView>(R.id.control_bar_play_pause)
        btnNext = requireViewById<ImageView>(R.id.control_bar_next)
        ivCover.setOnClickListener(CoverClickListener(this))
        tvTitle.setOnClickListener(TitleClickListener(this))
        btnPlayList.setOnClickListener(PlaylistClickListener(this))
        setupClickListeners()
    }

    /**
     * Measures window width minus system-bar insets, whether or not the bars are shown, and
     * converts it to dp. Below 640 screenWidthDp the side padding is 16dp; otherwise it is
     * (widthDp - 48) / 6. For example, at 1000dp: 952 / 6 = 158dp, which at density 2.0 becomes
     * 316px per side. Top and bottom padding are kept. It is called from onConfigurationChanged.
     */
    private fun updateLayoutPadding() {
        val context = context
        // The !! throws if the WindowManager service cannot be obtained.
        val windowManager = context.getSystemService(WindowManager::class.java)!!
        val metrics = windowManager.currentWindowMetrics
        val insets = metrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
        val displayWidth = metrics.bounds.width() - insets.left - insets.right
        Logger3.info(TAG, "getScreenWidth: $displayWidth")
        val displayWidthDp = displayWidth / context.resources.displayMetrics.density
        Logger3.info(TAG, "setLayoutPadding size : $displayWidthDp")
        val padding = if (context.resources.configuration.screenWidthDp < 640) 16 else (displayWidthDp.toInt() - 48) / 6
        Logger3.info(TAG, "setLayoutPadding padding : $padding")
        setPadding((padding * context.resources.displayMetrics.density).toInt(), paddingTop, (padding * context.resources.displayMetrics.density).toInt(), paddingBottom)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        updateLayoutPadding()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Logger3.info(TAG, "onAttachedToWindow")

        // Jobs are started only when no subscription is active, so repeated attaches do not stack
        // collectors. Detach cancels the jobs, so the next attach starts fresh ones.
        if (attachedPlayStationJob?.isActive != true) {
            // 取消之前的任务（如果有）
            attachedPlayStationJob?.cancel()
            playListJob?.cancel()

            val lifecycleOwner: LifecycleOwner? = findViewTreeLifecycleOwner()
            // Returning here leaves both jobs cancelled or null, so the guard above lets a later
            // attach try again.
            if (lifecycleOwner == null) {
                Logger3.error(TAG, "LifecycleOwner not found, will retry on attach")
                return
            }

            // 检查 playList 页面是否可用
            playListJob = lifecycleOwner.lifecycleScope.launch {
                // The availability check runs on the IO dispatcher. The visibility change after it
                // runs back in the lifecycle scope, which uses the main thread.
                val available = withContext(Dispatchers.IO) {
                    playStation.isPlayListPageAvailable(context)
                }
                btnPlayList.visibility = if (available) VISIBLE else GONE
                Logger3.info(TAG, "playListPage available: $available")
            }

            // 监听 PlayStation 状态
            attachedPlayStationJob = lifecycleOwner.lifecycleScope.launch(
                block = ControlBarViewSubscribePlayStationClosure2(this)
            )
        }
    }

    /**
     * Cancelling here stops state updates and fades from touching a detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        Logger3.info(TAG, "onDetachedFromWindow")
        attachedPlayStationJob?.cancel()
        playListJob?.cancel()
        animator?.cancel()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // Only VISIBLE counts as foreground; INVISIBLE and GONE both report false.
        val isVisible = visibility == VISIBLE
        Logger3.info(TAG, "onWindowVisibilityChanged: visible=$isVisible, entryId=$entryId")
        PlayStation.getInstance().setForeground(entryId, isVisible)
    }

    /**
     * isRunning comes from playStation.isPlaying(), not from the state argument. Without a running
     * player or a current item, the bar hides and nothing else is updated.
     */
    internal fun handlePlayStateChanged(state: PlayState) {
        val currentItem = playStation.getCurrentPlayItem()
        isRunning = playStation.isPlaying()
        Logger3.info(TAG, "handlePlayStateChanged: state=$state, isRunning=$isRunning, currentItem=$currentItem")

        if (!isRunning || currentItem == null) {
            hideAll()
            return
        }

        isPlaying = state == PlayState.PLAY_STATE_PLAYING
        isPaused = state == PlayState.PLAY_STATE_PAUSED

        // Requires playStateFlow to have replayed at least one value, because first() throws on an
        // empty cache. With no playlist, size and playId fall back to 0.
        val currentIndex = playStation.playStateFlow.replayCache.first().index
        val size = playStation.playListFlow.value?.size ?: 0
        val playId = playStation.playListFlow.value?.playId ?: 0
        // 类型为 34 的列表在标题后拼接条目标题
        val title = if (PlayIdGenerator.extractType(playId) == 34) {
            "${currentItem.listTitle} ${currentItem.title}"
        } else {
            currentItem.listTitle
        }
        tvTitle.text = title
        val coverUrl = currentItem.poster
        Logger3.info(TAG, "playing.listTitle: ${currentItem.listTitle}, coverUrl: $coverUrl")
        // The cover comes from the poster URL through Glide, with the default art as placeholder.
        // With no URL and an empty listTitle, the default art is set. Otherwise the update closure
        // is launched on the main scope.
        if (!coverUrl.isNullOrEmpty()) {
            Glide.with(context).load(coverUrl).diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate().placeholder(R.drawable.ai_news_icon_art_default)
                .into(ivCover)
        } else {
            if (currentItem.listTitle.isEmpty()) {
                ivCover.setImageResource(R.drawable.ai_news_icon_art_default)
            } else {
                CommonCoroutine.mainScope.launch(
                    block = ControlBarViewUpdatePlayingUIClosure(currentItem, this)
                )
            }
        }

        // 更新按钮状态
        btnPlayPause.setImageResource(if (isPaused || !isRunning) R.drawable.icon_play else R.drawable.icon_pause)
        updateButtonState(btnPlayPause, true)

        // Example: with 5 items at index 4, 4 >= 4 makes this the last item, so next is disabled
        // while playing. With size 0, any index of -1 or more counts as last.
        isLastItem = currentIndex >= size - 1
        // While paused, the next button turns into an always-enabled close button, matching the
        // stop() branch of its click listener.
        if (isPaused || !isRunning) {
            btnNext.setImageResource(R.drawable.icon_close)
            updateButtonState(btnNext, true)
        } else {
            btnNext.setImageResource(R.drawable.icon_next)
            updateButtonState(btnNext, !isLastItem)
        }

        showPlaying()
    }

    /**
     * Enabled buttons use the themed colour and disabled ones a fixed grey. Clearing isEnabled
     * also blocks their clicks.
     */
    private fun updateButtonState(button: ImageView, enabled: Boolean) {
        val tintColor = if (enabled) context.getColor(R.color.black_with_night) else Color.parseColor("#686868")
        button.imageTintList = ColorStateList.valueOf(tintColor)
        button.isEnabled = enabled
    }

    private fun showPlaying() {
        Logger3.info(TAG, "showPlaying, isShown:${isShown}, alpha:$alpha")
        visibility = VISIBLE
        // Cancelling first stops a pending hide from later setting GONE. A cancelled
        // ViewPropertyAnimator does not run its end action.
        animator?.cancel()
        // A hidden bar fades from 0 to 1 over 320 ms and is brought to front at the end. An
        // already shown bar snaps to full alpha at once.
        if (!isShown) {
            alpha = 0f
            animator = this.animate()
                .alpha(1f).setDuration(320)
                .withEndAction { bringToFront() }
            animator?.start()
        } else {
            alpha = 1f
            bringToFront()
        }
    }

    private fun hideAll() {
        // Cover and title are cleared at once. Only the bar's own visibility waits for the 320 ms
        // fade, and GONE is set only if that fade finishes uncancelled.
        ivCover.setImageResource(R.drawable.ai_news_icon_art_default)
        tvTitle.text = ""
        Logger3.info(TAG, "hideAll, isShown:$isShown, alpha${alpha}")
        animator?.cancel()
        if (isShown) {
            animator = this.animate()
                .alpha(0f).setDuration(320)
                .withEndAction {
                    visibility = GONE
                    alpha = 0f
                }
            animator?.start()
        } else {
            visibility = GONE
            alpha = 0f
        }
    }

    private fun setupClickListeners() {
        flContainer.setOnClickListener {
            Logger3.info(TAG, "controllerCard clicked")
        }
        // The choice uses the isPlaying flag from the last state update. Any state other than
        // playing, including paused, sends play(-1). Every command first sets source to this
        // view's tag.
        btnPlayPause.setOnClickListener {
            Logger3.info(TAG, "Play/Pause button clicked, isPlaying=$isPlaying")
            playStation.source = TAG
            if (isPlaying) {
                playStation.pause()
            } else {
                playStation.play(-1)
            }
        }
        btnNext.setOnClickListener {
            Logger3.info(TAG, "Next/Close button clicked")
            playStation.source = TAG
            // Uses the same condition as the icon choice in handlePlayStateChanged, so a tap on
            // the close icon stops playback and a tap on the next icon advances.
            if (isPaused || !isRunning) {
                playStation.stop()
            } else {
                playStation.next()
            }
        }
    }
}
